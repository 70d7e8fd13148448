package com.bradalor.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The trip a trip note or a plan comes from, with its writer.
 */
public class DestinationTripTagTrip implements Parcelable {

	@Expose
	@SerializedName("id")
	private long id;
	@Expose
	@SerializedName("name")
	private String name;
	@Expose
	@SerializedName("cover_image_url")
	private String coverImageUrl;
	/**
	 * Kept as the raw JSON string and never parsed to a Date here.
	 */
	@Expose
	@SerializedName("start_date")
	private String startDate;
	@Expose
	@SerializedName("days")
	private int days;
	@Expose
	@SerializedName("photos_count")
	private int photosCount;
	@Expose
	@SerializedName("user")
	private User user;

	public long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getCoverImageUrl() {
		return coverImageUrl;
	}

	public String getStartDate() {
		return startDate;
	}

	public int getDays() {
		return days;
	}

	public int getPhotosCount() {
		return photosCount;
	}

	public User getUser() {
		return user;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Written in the same order createFromParcel reads. A new field must go in at the same spot on
	 * both sides.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(id);
		dest.writeString(name);
		dest.writeString(coverImageUrl);
		dest.writeString(startDate);
		dest.writeInt(days);
		dest.writeInt(photosCount);
		// A null user is allowed: writeParcelable writes a null marker and readParcelable returns
		// null.
		dest.writeParcelable(user, flags);
	}

	public static final Parcelable.Creator<DestinationTripTagTrip> CREATOR = new Parcelable.Creator<DestinationTripTagTrip>() {

		@Override
		public DestinationTripTagTrip createFromParcel(Parcel source) {
			DestinationTripTagTrip trip = new DestinationTripTagTrip();
			trip.id = source.readLong();
			trip.name = source.readString();
			trip.coverImageUrl = source.readString();
			trip.startDate = source.readString();
			trip.days = source.readInt();
			trip.photosCount = source.readInt();
			// User's class loader is passed so the nested Parcelable class can be resolved when
			// unparcelled.
			trip.user = source.readParcelable(User.class.getClassLoader());
			return trip;
		}

		@Override
		public DestinationTripTagTrip[] newArray(int size) {
			return new DestinationTripTagTrip[size];
		}
	};
}
