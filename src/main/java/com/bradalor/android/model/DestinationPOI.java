/*
 * Groups a destination's attractions, restaurants and activities as decoded by Gson, each as a
 * list of DestinationPOIItem, together with the raw guide type string. The string is turned into a
 * category only when read.
 */
package com.bradalor.android.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DestinationPOI {
	
	@Expose
	@SerializedName("attractions")
	private List<DestinationPOIItem> attractions;
	
	@Expose
	@SerializedName("guide_type")
	private String guideType;
	
	@Expose
	@SerializedName("restaurants")
	private List<DestinationPOIItem> restaurants;
	
	@Expose
	@SerializedName("activities")
	private List<DestinationPOIItem> activities;

	public List<DestinationPOIItem> getAttractions() {
		return attractions;
	}

	public void setAttractions(List<DestinationPOIItem> attractions) {
		this.attractions = attractions;
	}

	/**
	 * Converts on each call. Null or empty gives Attraction, "activities" gives Activity, and any
	 * unrecognised string gives Hotel.
	 */
	public DestinationPOIFooterItem.DestinationPOIType getGuideType() {
		return DestinationPOIFooterItem.DestinationPOIType.getEnumFromString(guideType);
	}

	public void setGuideType(String guideType) {
		this.guideType = guideType;
	}

	public List<DestinationPOIItem> getRestaurants() {
		return restaurants;
	}

	public void setRestaurants(List<DestinationPOIItem> restaurants) {
		this.restaurants = restaurants;
	}

	public List<DestinationPOIItem> getActivities() {
		return activities;
	}

	public void setActivities(List<DestinationPOIItem> activities) {
		this.activities = activities;
	}
	
}
