package com.bradalor.android.model.wiki;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A wiki page linked from a section as related content.
 */
public class PageObject implements Serializable {

	@Expose
	@SerializedName("id")
	private long id;
	@Expose
	@SerializedName("title")
	private String title;
	/**
	 * Zero when the JSON omits it, as for any unset long.
	 */
	@Expose
	@SerializedName("destination_id")
	private long destinationId;

	public long getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public long getDestinationId() {
		return destinationId;
	}
}
