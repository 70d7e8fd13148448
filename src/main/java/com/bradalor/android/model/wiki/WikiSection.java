package com.bradalor.android.model.wiki;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.Spanned;

import com.bradalor.android.model.User;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Map;

/**
 * A section of a wiki page: its text, with the user names it links (description_user_ids), the
 * places and photos it names, the related pages and the traveller who wrote it. The spanned text
 * is made on the phone and does not cross the parcel.
 */
public class WikiSection implements Parcelable {

	@Expose
	@SerializedName("title")
	private String title;
	@Expose
	@SerializedName("description")
	private String description;
	@Expose
	@SerializedName("description_user_ids")
	private Map<String, String> descriptionUserIds;
	@Expose
	@SerializedName("attractions")
	private List<Attraction> attractions;
	@Expose
	@SerializedName("hotels")
	private List<Hotel> hotels;
	@Expose
	@SerializedName("photos")
	private List<Photo> photos;
	@Expose
	@SerializedName("pages")
	private List<PageObject> mPages;
	@Expose
	@SerializedName("user")
	private User user;
	@Expose
	@SerializedName("travel_date")
	private String travelDate;

	/**
	 * Gson skips transient fields and the parcel does not carry it, so it is null after parsing or
	 * unparcelling until set again.
	 */
	private transient Spanned descriptionSpanned;

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public Map<String, String> getDescriptionUserIds() {
		return descriptionUserIds;
	}

	public Spanned getDescriptionSpanned() {
		return descriptionSpanned;
	}

	public void setDescriptionSpanned(Spanned descriptionSpanned) {
		this.descriptionSpanned = descriptionSpanned;
	}

	public List<Attraction> getAttractions() {
		return attractions;
	}

	public List<Hotel> getHotels() {
		return hotels;
	}

	public List<Photo> getPhotos() {
		return photos;
	}

	public List<PageObject> getmPages() {
		return mPages;
	}

	public User getUser() {
		return user;
	}

	public String getTravelDate() {
		return travelDate;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order must match the reads in createFromParcel field by field. A new field
		// goes at the same place in both.
		dest.writeString(title);
		dest.writeString(description);
		dest.writeMap(descriptionUserIds);
		// These items are Serializable, not Parcelable, so they cross as serialized objects; their
		// classes must stay Serializable.
		dest.writeList(attractions);
		dest.writeList(hotels);
		dest.writeList(photos);
		dest.writeList(mPages);
		// Read back with User's class loader.
		dest.writeParcelable(user, flags);
		dest.writeString(travelDate);
	}

	/**
	 * The unchecked warnings come from readHashMap and readArrayList, which return raw types.
	 */
	@SuppressWarnings("unchecked")
	public static final Parcelable.Creator<WikiSection> CREATOR = new Parcelable.Creator<WikiSection>() {

		@Override
		public WikiSection createFromParcel(Parcel source) {
			ClassLoader loader = WikiSection.class.getClassLoader();
			WikiSection section = new WikiSection();
			section.title = source.readString();
			section.description = source.readString();
			// A null map or list written above reads back as null; the others come back as HashMap
			// and ArrayList.
			section.descriptionUserIds = source.readHashMap(loader);
			section.attractions = source.readArrayList(loader);
			section.hotels = source.readArrayList(loader);
			section.photos = source.readArrayList(loader);
			section.mPages = source.readArrayList(loader);
			section.user = source.readParcelable(User.class.getClassLoader());
			section.travelDate = source.readString();
			return section;
		}

		@Override
		public WikiSection[] newArray(int size) {
			return new WikiSection[size];
		}
	};
}
