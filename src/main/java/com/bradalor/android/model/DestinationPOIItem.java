package com.bradalor.android.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A place of a destination's POI lists (attractions, restaurants, activities). Its kind is
 * DestinationPOIFooterItem.DestinationPOIType.
 */
public class DestinationPOIItem {

	@Expose
	@SerializedName("id")
	private long id;
	/**
	 * Filled from name_zh_cn.
	 */
	@Expose
	@SerializedName("name_zh_cn")
	private String name;
	@Expose
	@SerializedName("description_summary")
	private String descriptionsSummary;
	@Expose
	@SerializedName("image_url")
	private String imageUrl;
	/**
	 * Reads 0.0 when the answer omits it, the same as a real zero distance.
	 */
	@Expose
	@SerializedName("distance")
	private double distance;
	@Expose
	@SerializedName("attraction_trips_count")
	private int attractionTripsCount;
	/**
	 * The score comes as a string and is not parsed here.
	 */
	@Expose
	@SerializedName("user_score")
	private String userScore;

	public long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getDescriptionsSummary() {
		return descriptionsSummary;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public double getDistance() {
		return distance;
	}

	public int getAttractionTripsCount() {
		return attractionTripsCount;
	}

	public String getUserScore() {
		return userScore;
	}
}
