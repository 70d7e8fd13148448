package com.bradalor.sqlitedistance.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * An attraction of the local POI database, as the POI update sends it and the place picker lists it.
 */
public class Attraction {

	/**
	 * SerializedName fixes the JSON key, so a field can be renamed without changing the wire
	 * format. Expose matters only to a Gson built to skip unannotated fields.
	 */
	@Expose
	@SerializedName("id")
	private long id;
	@Expose
	@SerializedName("name_zh_cn")
	private String nameZhCn;
	@Expose
	@SerializedName("lat")
	private double lat;
	@Expose
	@SerializedName("lng")
	private double lng;
	@Expose
	@SerializedName("attraction_type")
	private String attractionType;

	/**
	 * Gson uses this constructor to create the object, then fills the fields from the keys named
	 * above.
	 */
	public Attraction() {
	}

	public Attraction(long id, String nameZhCn, double lat, double lng, String attractionType) {
		this.id = id;
		this.nameZhCn = nameZhCn;
		this.lat = lat;
		this.lng = lng;
		this.attractionType = attractionType;
	}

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

	public String getAttractionType() {
		return attractionType;
	}
}
