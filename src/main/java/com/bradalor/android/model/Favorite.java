package com.bradalor.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A thing the user keeps among the favorites: favorable_type (Attraction, Trip, Plan, Article) and
 * favorable_id name it, so two favorites of the same thing are equal.
 */
public class Favorite implements Parcelable {

	@Expose
	@SerializedName("favorable_type")
	private String favorableType;
	@Expose
	@SerializedName("favorable_id")
	private long favorableId;
	@Expose
	@SerializedName("name")
	private String name;
	@Expose
	@SerializedName("image_url")
	private String imageUrl;

	public String getFavorableType() {
		return favorableType;
	}

	public long getFavorableId() {
		return favorableId;
	}

	public String getName() {
		return name;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	/**
	 * The type matches case-insensitively, so "trip" and "Trip" with the same id are one favorite.
	 * A null type matches only another null type.
	 */
	@Override
	public boolean equals(Object o) {
		if (o instanceof Favorite) {
			Favorite other = (Favorite) o;
			return favorableId == other.favorableId
					&& (favorableType == null ? other.favorableType == null : favorableType.equalsIgnoreCase(other.favorableType));
		}
		return false;
	}

	/**
	 * Hashes the id alone, folding 64 bits to 32 as Long.hashCode does. This stays consistent with
	 * the case-insensitive type match, and only equal ids of different types collide.
	 */
	@Override
	public int hashCode() {
		return (int) (favorableId ^ (favorableId >>> 32));
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(favorableType);
		dest.writeLong(favorableId);
		dest.writeString(name);
		dest.writeString(imageUrl);
	}

	public static final Parcelable.Creator<Favorite> CREATOR = new Parcelable.Creator<Favorite>() {

		@Override
		public Favorite createFromParcel(Parcel source) {
			Favorite favorite = new Favorite();
			favorite.favorableType = source.readString();
			favorite.favorableId = source.readLong();
			favorite.name = source.readString();
			favorite.imageUrl = source.readString();
			return favorite;
		}

		@Override
		public Favorite[] newArray(int size) {
			return new Favorite[size];
		}
	};
}
