/*
 * Holds one destination as decoded from JSON by Gson under the @SerializedName keys, and carries
 * it between Android components as a Parcelable. writeToParcel and CREATOR.createFromParcel must
 * stay in lockstep, writing and reading the same fields in the same order. Only that subset
 * survives a parcel round trip. Weather, intro, descriptionsSummary, childDestinations,
 * hasWeather, isLocked, guildType and isNewDestination come back at their defaults. The guide type
 * is kept as its raw string and only turned into an enum when read.
 */
package com.bradalor.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.bradalor.android.model.wiki.DestinationChild;
import com.bradalor.android.utils.SerializableUtils;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Destination implements Parcelable{
	
	@Expose
	@SerializedName("id")
	private long id;
	@Expose
	@SerializedName("image_url")
	private String imageUrl;
	@Expose
	@SerializedName("name")
	private String name;
	@Expose
	@SerializedName("name_zh_cn")
	private String nameZhCn;
	@Expose
	@SerializedName("name_en")
	private String nameEn;
	@Expose
	@SerializedName("poi_count")
	private int poiCount;
	@Expose
	@SerializedName("destination_trips_count")
	private int destinationTripsCount;
	@Expose
	@SerializedName("attractions_count")
	private int attractionsCount;
	@Expose
	@SerializedName("restaurants_count")
	private int restaurantsCount;
	@Expose
	@SerializedName("activities_count")
	private int activitiesCount;
	@Expose
	@SerializedName("guides_count")
	private int guidesCount;
	@Expose
	@SerializedName("plans_count")
	private int plansCount;
	@Expose
	@SerializedName("articles_count")
	private int articlesCount;
	@Expose
	@SerializedName("has_weather")
	private boolean hasWeather;
	@Expose
	@SerializedName("description_summary")
	private String descriptionsSummary;
	@Expose
	@SerializedName("weather")
	private ArrayList<DestinationWeather> weather;
	@Expose
	@SerializedName("child_destinations")
	private List<Destination> childDestinations;
	/**
	 * Kept as the raw server string. getGuildType maps it to an enum on each call.
	 */
	@Expose
	@SerializedName("guide_type")
	private String guildType;
	@Expose
	@SerializedName("intro")
	private DestinationIntro intro;
	@Expose
	@SerializedName("destination_contents")
	private ArrayList<DestinationContent> destinationContents;
	@Expose
	@SerializedName("locked")
	private boolean isLocked;
	@Expose
	@SerializedName("wiki_app_publish")
	private boolean wikiAppPublish;

	private boolean isNewDestination = false;

	/**
	 * Unlike the other keys, this JSON key is camelCase. It stays false when the key is absent.
	 */
	@Expose
	@SerializedName("hasChildDestination")
	private boolean hasChildDestination = false;

	/**
	 * Separate from childDestinations. This list of DestinationChild is the one that is parcelled,
	 * while childDestinations is not.
	 */
	@Expose
	@SerializedName("children")
	private List<DestinationChild> children;

	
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
	public String getNameZhCn() {
		return nameZhCn;
	}
	public void setNameZhCn(String nameZhCn) {
		this.nameZhCn = nameZhCn;
	}
	public String getNameEn() {
		return nameEn;
	}
	public void setNameEn(String nameEn) {
		this.nameEn = nameEn;
	}
	public int getPoiCount() {
		return poiCount;
	}
	public void setPoiCount(int poiCount) {
		this.poiCount = poiCount;
	}
	public int getDestinationTripsCount() {
		return destinationTripsCount;
	}
	public void setDestinationTripsCount(int destinationTripsCount) {
		this.destinationTripsCount = destinationTripsCount;
	}
	public int getAttractionsCount() {
		return attractionsCount;
	}
	public void setAttractionsCount(int attractionsCount) {
		this.attractionsCount = attractionsCount;
	}
	public int getRestaurantsCount() {
		return restaurantsCount;
	}
	public void setRestaurantsCount(int restaurantsCount) {
		this.restaurantsCount = restaurantsCount;
	}
	public int getActivitiesCount() {
		return activitiesCount;
	}
	public void setActivitiesCount(int activitiesCount) {
		this.activitiesCount = activitiesCount;
	}
	public int getGuidesCount() {
		return guidesCount;
	}
	public void setGuidesCount(int guidesCount) {
		this.guidesCount = guidesCount;
	}
	public int getPlansCount() {
		return plansCount;
	}
	public void setPlansCount(int plansCount) {
		this.plansCount = plansCount;
	}
	public boolean isHasWeather() {
		return hasWeather;
	}
	public void setHasWeather(boolean hasWeather) {
		this.hasWeather = hasWeather;
	}
	public List<Destination> getChildDestinations() {
		return childDestinations;
	}
	public void setChildDestinations(List<Destination> childDestinations) {
		this.childDestinations = childDestinations;
	}
	public ArrayList<DestinationWeather> getWeather() {
		return weather;
	}
	public void setWeather(ArrayList<DestinationWeather> weather) {
		this.weather = weather;
	}
	public ArrayList<DestinationContent> getDestinationContents() {
		return destinationContents;
	}
	public void setDestinationContents(ArrayList<DestinationContent> destinationContents) {
		this.destinationContents = destinationContents;
	}
	public String getDescriptionsSummary() {
		return descriptionsSummary;
	}
	public void setDescriptionsSummary(String descriptionsSummary) {
		this.descriptionsSummary = descriptionsSummary;
	}
	
	/**
	 * No file descriptors are written, so the content flags are zero.
	 */
	@Override
	public int describeContents() {
		return 0;
	}
	
	public boolean isLocked() {
		return isLocked;
	}
	public void setLocked(boolean isLocked) {
		this.isLocked = isLocked;
	}
	public DestinationIntro getIntro() {
		return intro;
	}
	public void setIntro(DestinationIntro intro) {
		this.intro = intro;
	}
	
	/**
	 * Maps the stored string through DestinationPOIType.getEnumFromString on every call. Null or
	 * empty gives Attraction, "restaurants" gives Restaurant, and an unrecognised value such as
	 * "museum" gives Hotel.
	 */
	public DestinationPOIFooterItem.DestinationPOIType getGuildType() {
		return DestinationPOIFooterItem.DestinationPOIType.getEnumFromString(guildType);
	}
	
	public void setGuildType(String guildType) {
		this.guildType = guildType;
	}
	
	public boolean isNewDestination() {
		return isNewDestination;
	}
	public void setNewDestination(boolean isNewDestination) {
		this.isNewDestination = isNewDestination;
	}
	
	public int getArticlesCount() {
		return articlesCount;
	}
	public void setArticlesCount(int articlesCount) {
		this.articlesCount = articlesCount;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order of these writes is the wire format, and createFromParcel reads the same
		// sequence. Adding, removing or reordering a field here needs the matching change there,
		// or every later read picks up the wrong data.
		dest.writeLong(id);
		dest.writeString(imageUrl);
		dest.writeString(name);
		dest.writeString(nameZhCn);
		dest.writeString(nameEn);
		dest.writeInt(poiCount);
		dest.writeInt(destinationTripsCount);
		dest.writeInt(attractionsCount);
		dest.writeInt(restaurantsCount);
		dest.writeInt(activitiesCount);
		dest.writeInt(guidesCount);
		dest.writeInt(plansCount);
		// Written with writeList, so each element must itself be a value a Parcel can write. It is
		// read back with DestinationContent's class loader.
		dest.writeList(destinationContents);
		dest.writeInt(articlesCount);
		// Both booleans are boxed to Boolean and written as Serializable values. The reader turns
		// them back with SerializableUtils.toBoolean.
		dest.writeSerializable(hasChildDestination);
		// Each child is written through its own writeToParcel. The read side pairs this with
		// DestinationChild.CREATOR.
		dest.writeTypedList(children);
		dest.writeSerializable(wikiAppPublish);
	}
	
	
	/**
	 * Rebuilds a Destination through its setters, reading fields in exactly the order
	 * writeToParcel wrote them.
	 */
	public static final Parcelable.Creator<Destination> CREATOR = new Parcelable.Creator<Destination>(){

		@Override
		public Destination createFromParcel(Parcel source) {
			Destination destination = new Destination();
			destination.setId(source.readLong());
			destination.setImageUrl(source.readString());
			destination.setName(source.readString());
			destination.setNameZhCn(source.readString());
			destination.setNameEn(source.readString());
			destination.setPoiCount(source.readInt());
			destination.setDestinationTripsCount(source.readInt());
			destination.setAttractionsCount(source.readInt());
			destination.setRestaurantsCount(source.readInt());
			destination.setActivitiesCount(source.readInt());
			destination.setGuidesCount(source.readInt());
			destination.setPlansCount(source.readInt());
			destination.setDestinationContents(source.readArrayList(DestinationContent.class.getClassLoader()));
			destination.setArticlesCount(source.readInt());
			destination.setHasChildDestination(SerializableUtils.toBoolean(source.readSerializable()));
			// A fresh list is filled and handed to setChildren, so after unparceling children is a
			// non-null list, possibly empty.
			List<DestinationChild> childList = new ArrayList<DestinationChild>();
			source.readTypedList(childList,DestinationChild.CREATOR);
			destination.setChildren(childList);
			destination.setWikiAppPublish(SerializableUtils.toBoolean(source.readSerializable()));
			return destination;
		}

		@Override
		public Destination[] newArray(int size) {
			return new Destination[size];
		}
		
	};

	public boolean isHasChildDestination() {
		return hasChildDestination;
	}

	public void setHasChildDestination(boolean hasChildDestination) {
		this.hasChildDestination = hasChildDestination;
	}

	public List<DestinationChild> getChildren() {
		return children;
	}

	public void setChildren(List<DestinationChild> children) {
		this.children = children;
	}

	public boolean isWikiAppPublish() {
		return wikiAppPublish;
	}

	public void setWikiAppPublish(boolean wikiAppPublish) {
		this.wikiAppPublish = wikiAppPublish;
	}

}
