package com.bradalor.android.model.wiki;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A photo shown in a wiki section, with the trip and note it was taken from.
 */
public class Photo implements Serializable {

	@Expose
	@SerializedName("image_url")
	private String imageUrl;
	/**
	 * The size is zero when absent from the JSON, so check it before working out an aspect ratio.
	 */
	@Expose
	@SerializedName("image_width")
	private int imageWidth;
	@Expose
	@SerializedName("image_height")
	private int imageHeight;
	@Expose
	@SerializedName("description")
	private String description;
	/**
	 * The trip and note ids are zero when the JSON leaves them out.
	 */
	@Expose
	@SerializedName("trip_id")
	private long tripId;
	@Expose
	@SerializedName("note_id")
	private long noteId;

	public String getImageUrl() {
		return imageUrl;
	}

	public int getImageWidth() {
		return imageWidth;
	}

	public int getImageHeight() {
		return imageHeight;
	}

	public String getDescription() {
		return description;
	}

	public long getTripId() {
		return tripId;
	}

	public long getNoteId() {
		return noteId;
	}
}
