package com.bradalor.android.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A group of destinations of the destination list; category is its kind ("999", "99", "1", "2",
 * "3").
 */
public class DestinationCategory {

	/**
	 * The kind is a string such as "999", so compare it with equals, not as a number.
	 */
	@Expose
	@SerializedName("category")
	private String category;
	@Expose
	@SerializedName("destinations")
	private List<Destination> destinations;

	public String getCategory() {
		return category;
	}

	public List<Destination> getDestinations() {
		return destinations;
	}
}
