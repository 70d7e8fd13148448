/*
 * Holds the detail record of a single place as decoded by Gson, along with a nested Destination,
 * contributors, trip tags and lists of nearby attractions and hotels. It passes between Android
 * components as a Parcelable. writeToParcel and CREATOR.createFromParcel write and read the same
 * scalar fields in the same order. The nested object and the lists are not parcelled and come back
 * null. getCurrentUserFavorite turns a missing flag into false.
 */
package com.bradalor.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.bradalor.android.utils.SerializableUtils;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class DestinationDetail implements Parcelable{
	

	@Expose
	@SerializedName("id")
	private long id;
	@Expose
	@SerializedName("image_url")
	private String imageUrl;
	@Expose
	@SerializedName("name_zh_cn")
	private String cnName;
	@Expose
	@SerializedName("name_en")
	private String enName;
	@Expose
	@SerializedName("description")
	private String desc;
	@Expose
	@SerializedName("tips_html")
	private String tipsHtml;
	/**
	 * Parsed from the JSON user_score into a float and parcelled with writeFloat.
	 */
	@Expose
	@SerializedName("user_score")
	private float score;
	@Expose
	@SerializedName("photos_count")
	private int photoCount;
	@Expose
	@SerializedName("attraction_trips_count")
	private int tripsCount;
	/**
	 * lat and lng are kept as strings exactly as received. No parsing into numbers happens in this
	 * class.
	 */
	@Expose
	@SerializedName("lat")
	private String lat;
	@Expose
	@SerializedName("lng")
	private String lng;
	/**
	 * Filled from the plain attractions_count key. The "around" prefix exists only in the Java
	 * names of this and the next two counts.
	 */
	@Expose
	@SerializedName("attractions_count")
	private int aroundAttractionsCount;
	@Expose
	@SerializedName("activities_count")
	private int aroundActivityCount;
	@Expose
	@SerializedName("restaurants_count")
	private int aroundRestaurantsCount;
	@Expose
	@SerializedName("attraction_type")
	private String attractioType;
	@Expose
	@SerializedName("attraction_trip_tags")
	private List<DestinationTripTag> tags;
	@Expose
	@SerializedName("destination")
	private Destination destination;
	@Expose
	@SerializedName("contributors")
	private ArrayList<User> contributors;
	/**
	 * Boxed so that an absent key stays null, which getCurrentUserFavorite reports as false.
	 */
	@Expose
	@SerializedName("current_user_favorite")
	private Boolean currentUserFavorite;
	/**
	 * Set only from JSON or the setters. Neither this list nor hotels is written to a parcel.
	 */
	@Expose
	@SerializedName(("attractions"))
	private List<DestinationPOIFooterItem> attractions;
	@Expose
	@SerializedName(("hotels"))
	private List<DestinationPOIFooterItem> hotels;
	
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
	public String getCnName() {
		return cnName;
	}
	public void setCnName(String cnName) {
		this.cnName = cnName;
	}
	public String getEnName() {
		return enName;
	}
	public void setEnName(String enName) {
		this.enName = enName;
	}
	public String getDesc() {
		return desc;
	}
	public void setDesc(String desc) {
		this.desc = desc;
	}
	public String getTipsHtml() {
		return tipsHtml;
	}
	public void setTipsHtml(String tipsHtml) {
		this.tipsHtml = tipsHtml;
	}

	public float getScore() {
		return score;
	}
	public void setScore(float score) {
		this.score = score;
	}
	public int getPhotoCount() {
		return photoCount;
	}
	public void setPhotoCount(int photoCount) {
		this.photoCount = photoCount;
	}
	public int getTripsCount() {
		return tripsCount;
	}
	public void setTripsCount(int tripsCount) {
		this.tripsCount = tripsCount;
	}
	public String getLat() {
		return lat;
	}
	public void setLat(String lat) {
		this.lat = lat;
	}
	public String getLng() {
		return lng;
	}
	public void setLng(String lng) {
		this.lng = lng;
	}
	public int getAroundAttractionsCount() {
		return aroundAttractionsCount;
	}
	public void setAroundAttractionsCount(int aroundAttractionsCount) {
		this.aroundAttractionsCount = aroundAttractionsCount;
	}
	public int getAroundActivityCount() {
		return aroundActivityCount;
	}
	public void setAroundActivityCount(int aroundActivityCount) {
		this.aroundActivityCount = aroundActivityCount;
	}
	public int getAroundRestaurantsCount() {
		return aroundRestaurantsCount;
	}
	public void setAroundRestaurantsCount(int aroundRestaurantsCount) {
		this.aroundRestaurantsCount = aroundRestaurantsCount;
	}
	public List<DestinationTripTag> getTags() {
		return tags;
	}
	public void setTags(List<DestinationTripTag> tags) {
		this.tags = tags;
	}
	
	public Destination getDestination() {
		return destination;
	}
	public void setDestination(Destination destination) {
		this.destination = destination;
	}
	
	public ArrayList<User> getContributors() {
		return contributors;
	}
	
	public void setContributors(ArrayList<User> contributors) {
		this.contributors = contributors;
	}
	
	public String getAttractioType() {
		return attractioType;
	}
	
	public void setAttractioType(String attractioType) {
		this.attractioType = attractioType;
	}
	
	public Boolean getCurrentUserFavorite() {
		// Unboxes a null into false, so callers never receive null. For example, a response
		// without current_user_favorite reads as not a favourite.
		return currentUserFavorite == null ? false : currentUserFavorite;
	}
	
	public void setCurrentUserFavorite(Boolean currentUserFavorite) {
		this.currentUserFavorite = currentUserFavorite;
	}
	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This write order is the format createFromParcel expects: id, image, the two names,
		// description, tips, score, two counts, lat, lng, three nearby counts, type, then the
		// favourite flag.
		dest.writeLong(id);
		dest.writeString(imageUrl);
		dest.writeString(cnName);
		dest.writeString(enName);
		dest.writeString(desc);
		dest.writeString(tipsHtml);
		dest.writeFloat(score);
		dest.writeInt(photoCount);
		dest.writeInt(tripsCount);
		dest.writeString(lat);
		dest.writeString(lng);
		dest.writeInt(aroundAttractionsCount);
		dest.writeInt(aroundActivityCount);
		dest.writeInt(aroundRestaurantsCount);
		dest.writeString(attractioType);
		// Written as a Serializable so that a null Boolean can be written. The reader converts it
		// with SerializableUtils.toBoolean before calling the setter.
		dest.writeSerializable(currentUserFavorite);
	}
	
	
	public static final Parcelable.Creator<DestinationDetail> CREATOR = new Parcelable.Creator<DestinationDetail>(){

		@Override
		public DestinationDetail createFromParcel(Parcel source) {
			// Fields are read back strictly in the order writeToParcel wrote them. tags,
			// destination, contributors, attractions and hotels stay null on the result.
			DestinationDetail detail = new DestinationDetail();
			detail.setId(source.readLong());
			detail.setImageUrl(source.readString());
			detail.setCnName(source.readString());
			detail.setEnName(source.readString());
			detail.setDesc(source.readString());
			detail.setTipsHtml(source.readString());
			detail.setScore(source.readFloat());
			detail.setPhotoCount(source.readInt());
			detail.setTripsCount(source.readInt());
			detail.setLat(source.readString());
			detail.setLng(source.readString());
			detail.setAroundAttractionsCount(source.readInt());
			detail.setAroundActivityCount(source.readInt());
			detail.setAroundRestaurantsCount(source.readInt());
			detail.setAttractioType(source.readString());
			detail.setCurrentUserFavorite(SerializableUtils.toBoolean(source.readSerializable()));
			return detail;
		}

		@Override
		public DestinationDetail[] newArray(int size) {
			return new DestinationDetail[size];
		}
		
	};
	
	public List<DestinationPOIFooterItem> getAttractions() {
		return attractions;
	}
	public void setAttractions(List<DestinationPOIFooterItem> attractions) {
		this.attractions = attractions;
	}
	public List<DestinationPOIFooterItem> getHotels() {
		return hotels;
	}
	public void setHotels(List<DestinationPOIFooterItem> hotels) {
		this.hotels = hotels;
	}

	
}
