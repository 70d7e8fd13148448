package com.bradalor.android.model.wiki;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A hotel named in a wiki section. On the map it takes the marker of the attraction type
 * getDefaultType names.
 */
public class Hotel implements MapObjectInterface, Serializable {

	@Expose
	@SerializedName("id")
	private long id;
	@Expose
	@SerializedName("name_zh_cn")
	private String name;
	@Expose
	@SerializedName("lat")
	private String lat;
	@Expose
	@SerializedName("lng")
	private String lng;

	/**
	 * An instance method returning the text "hotel", unlike Attraction's static
	 * DestinationPOIType.
	 */
	public String getDefaultType() {
		return "hotel";
	}

	@Override
	public long getId() {
		return id;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public String getLat() {
		return lat;
	}

	@Override
	public String getLng() {
		return lng;
	}
}
