package com.bradalor.android.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A tag of an attraction's trip notes and the trip contents under it.
 */
public class DestinationTripTag {

	@Expose
	@SerializedName("name")
	private String name;
	@Expose
	@SerializedName("contents")
	private List<DestinationTripContent> contents;

	public String getName() {
		return name;
	}

	/**
	 * Null when the JSON has no "contents" key, because Gson leaves the field unset.
	 */
	public List<DestinationTripContent> getContents() {
		return contents;
	}
}
