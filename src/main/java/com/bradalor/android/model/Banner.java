package com.bradalor.android.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * An advert of the featured lists: advert_type (Article, Url, Plan, Trip...) says what content
 * holds, position which slot (1 to 4) it fills, rotation that it runs in the rotating header.
 */
public class Banner {

	@Expose
	@SerializedName("advert_type")
	private String advertType;
	@Expose
	@SerializedName("content")
	private String content;
	@Expose
	@SerializedName("image_url")
	private String imageUrl;
	/**
	 * position is a string, not a number, so callers must compare or parse it themselves.
	 */
	@Expose
	@SerializedName("position")
	private String position;
	/**
	 * rotation reads false when the answer leaves it out.
	 */
	@Expose
	@SerializedName("rotation")
	private boolean rotation;

	public String getAdvertType() {
		return advertType;
	}

	public String getContent() {
		return content;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public String getPosition() {
		return position;
	}

	public boolean isRotation() {
		return rotation;
	}
}
