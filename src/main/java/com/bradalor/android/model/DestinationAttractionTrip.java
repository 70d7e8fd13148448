package com.bradalor.android.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One page of the trips that passed an attraction, and how many there are in all.
 */
public class DestinationAttractionTrip {

	/**
	 * The total over all pages; trips holds only this page, so its size can be smaller.
	 */
	@Expose
	@SerializedName("trips_count")
	private int tripsCount;
	@Expose
	@SerializedName("trips")
	private List<DestinationTripContent> trips;

	public int getTripsCount() {
		return tripsCount;
	}

	public List<DestinationTripContent> getTrips() {
		return trips;
	}
}
