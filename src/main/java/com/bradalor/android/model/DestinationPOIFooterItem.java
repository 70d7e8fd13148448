/*
 * Holds one point of interest read from JSON through Gson's field annotations and passed between
 * Android components as a Parcelable. writeToParcel and CREATOR must handle the fields in the same
 * order: id, image URL, name, score, distance. The nested enum maps loose type strings to a
 * category and a category back to a plural string.
 */
package com.bradalor.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class DestinationPOIFooterItem implements Parcelable {

	@Expose
	@SerializedName("id")
	private long id;

	@Expose
	@SerializedName("image_url")
	private String imageUrl;

	@Expose
	@SerializedName("name_zh_cn")
	private String name;

	@Expose
	@SerializedName("user_score")
	private String userScore;

	@Expose
	@SerializedName("distance")
	private double distance;
    
	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUserScore() {
		return userScore;
	}

	public void setUserScore(String userScore) {
		this.userScore = userScore;
	}

	/**
	 * The pattern keeps one decimal and at least one integer digit. For example, 3.16 formats as
	 * "3.2" and 0.04 as "0.0". Each instance builds its own formatter, with a fixed locale so the
	 * text parses back.
	 */
	DecimalFormat df = new DecimalFormat("######0.0", new DecimalFormatSymbols(Locale.US));

	// Distance rounded to one decimal place; 0.0 if the formatted value cannot be parsed.
	public double getDistance() {
		double d = 0.0;
		try {
			// DecimalFormat rounds half-even by default, so an exact 0.25 formats as "0.2" while
			// 0.35 becomes "0.4" or "0.3" depending on its binary value.
			d = Double.parseDouble(df.format(distance));
		} catch (Exception e) {

		}

		return d;
	}

	public void setDistance(double distance) {
		this.distance = distance;
	}

	@Override
	public boolean equals(Object o) {
		if (o instanceof DestinationPOIFooterItem) {
			// An item with id 0 never equals any item, itself included; otherwise two items match
			// on a nonzero id alone, whatever their other fields.
			return this.id == 0 ? false : this.id == ((DestinationPOIFooterItem) o).id;
		} else {
			// Object.equals compares identity, so this gives false for null or any other type.
			return super.equals(o);
		}

	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This write order is the wire format that createFromParcel reads back.
		dest.writeLong(id);
		dest.writeString(imageUrl);
		dest.writeString(name);
		dest.writeString(userScore);
		dest.writeDouble(distance);
	}

	/**
	 * Android looks up this static field by the name CREATOR to rebuild instances.
	 */
	public static final Parcelable.Creator<DestinationPOIFooterItem> CREATOR = new Parcelable.Creator<DestinationPOIFooterItem>() {

		@Override
		public DestinationPOIFooterItem createFromParcel(Parcel source) {
			DestinationPOIFooterItem poi = new DestinationPOIFooterItem();
			poi.setId(source.readLong());
			poi.setImageUrl(source.readString());
			poi.setName(source.readString());
			poi.setUserScore(source.readString());
			// The raw distance is restored; rounding happens only in getDistance.
			poi.setDistance(source.readDouble());
			return poi;
		}

		@Override
		public DestinationPOIFooterItem[] newArray(int size) {
			return new DestinationPOIFooterItem[size];
		}

	};
	
	public enum DestinationPOIType {
		Attraction {
			public String toString() {
				return "Attraction";
			}
		},
		Restaurant {
			public String toString() {
				return "Restaurant";
			}
		},
		Activity {
			public String toString() {
				return "Activity";
			}
		},
		Hotel {
			public String toString() {
				return "Hotel";
			}
		};
		
		public static DestinationPOIType getDefaultType() {
			return Attraction;
		}
		
		public static DestinationPOIType getEnumFromString(String stringValue) {

			// Null or empty input falls back to Attraction.
			if (stringValue == null || stringValue.length() == 0)
				return getDefaultType();

			String value = stringValue.toLowerCase();
			if ("attraction".equals(value) || "attractions".equals(value))
				return Attraction;
			if ("restaurant".equals(value)|| "restaurants".equals(value))
				return Restaurant;
			if ("activity".equals(value) || "activities".equals(value))
				return Activity;

			// Any unrecognised text, for example "museum", maps to Hotel rather than the default
			// type.
			return Hotel;
		}
		
		public static  String getUrlTypeString(DestinationPOIType poiType)
		{
			// A null poiType throws NullPointerException at this switch.
			switch (poiType) {
			case Attraction :
				return "attractions";
			case Restaurant:
				return "restaurants";
			case Activity:
				return "activities";
			case Hotel:
				return "hotels";
			}
			return "";
		}
	}
}
