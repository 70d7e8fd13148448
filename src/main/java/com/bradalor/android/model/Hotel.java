package com.bradalor.android.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A hotel found by the place search when a trip node is placed.
 */
public class Hotel {

	@Expose
	@SerializedName("id")
	private long id;
	@Expose
	@SerializedName("name_zh_cn")
	private String nameZhCn;
	/**
	 * Missing coordinates stay 0.0, which is a real point on the map rather than an absent one.
	 */
	@Expose
	@SerializedName("lat")
	private double lat;
	@Expose
	@SerializedName("lng")
	private double lng;

	public long getId() {
		return id;
	}

	public String getNameZhCn() {
		return nameZhCn;
	}

	public double getLat() {
		return lat;
	}

	public double getLng() {
		return lng;
	}
}
