package com.bradalor.android.model;

import android.text.Spanned;

import com.google.gson.JsonObject;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A section of an article: its text with the user names it links (description_user_ids), its
 * image, and the attraction or trip note it points at. The spanned text is made on the phone.
 */
public class DestinationFeatureItem {

	@Expose
	@SerializedName("title")
	private String title;
	@Expose
	@SerializedName("description")
	private String description;
	/**
	 * Kept as a raw JsonObject rather than mapped to a class.
	 */
	@Expose
	@SerializedName("description_user_ids")
	private JsonObject descriptionUserIds;
	@Expose
	@SerializedName("image_url")
	private String imageUrl;
	/**
	 * Width and height read 0 when missing, so a ratio built from them must guard against dividing
	 * by zero.
	 */
	@Expose
	@SerializedName("image_width")
	private int imageWidth;
	@Expose
	@SerializedName("image_height")
	private int imageHeight;
	/**
	 * Each of attraction and note is null when the section has no such key.
	 */
	@Expose
	@SerializedName("attraction")
	private DestinationFeatureAttraction attraction;
	@Expose
	@SerializedName("note")
	private FeatureNote note;
	/**
	 * Transient, so Gson neither reads nor writes it. It stays null until setDescSpanned is
	 * called.
	 */
	private transient Spanned descSpanned;

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public JsonObject getDescriptionUserIds() {
		return descriptionUserIds;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public int getImageWidth() {
		return imageWidth;
	}

	public int getImageHeight() {
		return imageHeight;
	}

	public DestinationFeatureAttraction getAttraction() {
		return attraction;
	}

	public FeatureNote getNote() {
		return note;
	}

	public Spanned getDescSpanned() {
		return descSpanned;
	}

	public void setDescSpanned(Spanned descSpanned) {
		this.descSpanned = descSpanned;
	}

	/**
	 * The trip note a section quotes, with its writer and trip.
	 */
	public static class FeatureNote {

		@Expose
		@SerializedName("id")
		private long id;
		@Expose
		@SerializedName("user_name")
		private String userName;
		@Expose
		@SerializedName("trip_id")
		private long tripId;
		@Expose
		@SerializedName("trip_name")
		private String tripName;

		public long getId() {
			return id;
		}

		public String getUserName() {
			return userName;
		}

		public long getTripId() {
			return tripId;
		}

		public String getTripName() {
			return tripName;
		}
	}
}
