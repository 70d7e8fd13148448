package com.bradalor.android.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A photo of a destination's album.
 */
public class DestinationPhoto implements GeneralMediaItemInterface {

	@Expose
	@SerializedName("image_url")
	private String imageUrl;
	@Expose
	@SerializedName("image_width")
	private int imageWidth;
	@Expose
	@SerializedName("image_height")
	private int imageHeight;
	/**
	 * Filled from the JSON key description.
	 */
	@Expose
	@SerializedName("description")
	private String desc;

	public String getImageUrl() {
		return imageUrl;
	}

	public int getImageWidth() {
		return imageWidth;
	}

	public int getImageHeight() {
		return imageHeight;
	}

	public String getDesc() {
		return desc;
	}

	/**
	 * A photo has no video, likes or comments, so all of these return null and callers of
	 * GeneralMediaItemInterface must check for null.
	 */
	@Override
	public String getVideoUrl() {
		return null;
	}

	@Override
	public Long getLikeableId() {
		return null;
	}

	@Override
	public Integer getLikesCount() {
		return null;
	}

	@Override
	public Boolean getCurrentUserLike() {
		return null;
	}

	@Override
	public Long getCommentableId() {
		return null;
	}

	@Override
	public Integer getCommentsCount() {
		return null;
	}

	@Override
	public Boolean getCurrentUserComment() {
		return null;
	}
}
