package com.bradalor.android.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * An attraction an article section names.
 */
public class DestinationFeatureAttraction {

	@Expose
	@SerializedName("id")
	private long id;
	/**
	 * Filled from name_zh_cn only; no other name key is read.
	 */
	@Expose
	@SerializedName("name_zh_cn")
	private String name;
	@Expose
	@SerializedName("image_url")
	private String imageUrl;

	public long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getImageUrl() {
		return imageUrl;
	}
}
