package com.bradalor.android.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A stop of a plan day. A candidate stop is a choice beside the route, not on it.
 */
public class DestinationPlanNote {

	@Expose
	@SerializedName("position")
	private int position;
	/**
	 * lat and lng read 0.0 when missing, which is a real point and not an absent location.
	 */
	@Expose
	@SerializedName("lat")
	private double lat;
	@Expose
	@SerializedName("lng")
	private double lng;
	/**
	 * True marks a choice beside the route, so the stop is not on the route line.
	 */
	@Expose
	@SerializedName("candidate")
	private boolean candidate;
	@Expose
	@SerializedName("image_url")
	private String imageUrl;
	@Expose
	@SerializedName("tips")
	private String tips;
	/**
	 * Reads 0 when missing.
	 */
	@Expose
	@SerializedName("entry_id")
	private long entryId;
	/**
	 * A raw string; list rows and map stops carry the kind as DestinationPOIType.
	 */
	@Expose
	@SerializedName("entry_type")
	private String entryType;
	@Expose
	@SerializedName("attraction_type")
	private String attractionType;
	@Expose
	@SerializedName("entry_name")
	private String entryName;
	@Expose
	@SerializedName("distance")
	private double distance;
	@Expose
	@SerializedName("user_entry")
	private boolean userEntry;
	/**
	 * A whole Destination nested in each stop; null when absent.
	 */
	@Expose
	@SerializedName("destination")
	private Destination destination;

	public int getPosition() {
		return position;
	}

	public double getLat() {
		return lat;
	}

	public double getLng() {
		return lng;
	}

	public boolean isCandidate() {
		return candidate;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public String getTips() {
		return tips;
	}

	public long getEntryId() {
		return entryId;
	}

	public String getEntryType() {
		return entryType;
	}

	public String getAttractionType() {
		return attractionType;
	}

	public String getEntryName() {
		return entryName;
	}

	public double getDistance() {
		return distance;
	}

	public boolean isUserEntry() {
		return userEntry;
	}

	public Destination getDestination() {
		return destination;
	}
}
