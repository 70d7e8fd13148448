package com.bradalor.android.model.wiki;

import com.bradalor.android.model.DestinationPOIFooterItem.DestinationPOIType;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * An attraction named in a wiki section.
 */
public class Attraction implements MapObjectInterface, Serializable {

	@Expose
	@SerializedName("id")
	private long id;
	/**
	 * The name is read only from name_zh_cn.
	 */
	@Expose
	@SerializedName("name_zh_cn")
	private String name;
	@Expose
	@SerializedName("lat")
	private String lat;
	@Expose
	@SerializedName("lng")
	private String lng;
	@Expose
	@SerializedName("attraction_type")
	private String attractioType;

	/**
	 * This is static and returns a DestinationPOIType, unlike Hotel's instance method that returns
	 * text.
	 */
	public static DestinationPOIType getDefaultType() {
		return DestinationPOIType.Attraction;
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

	public String getAttractioType() {
		return attractioType;
	}
}
