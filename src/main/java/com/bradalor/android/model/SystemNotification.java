package com.bradalor.android.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A topic (album of trips) as the topic list shows it; its id is read as a string extra by the
 * topic's trip list.
 */
public class SystemNotification {

	/**
	 * A String field, so Gson also accepts a numeric JSON id and keeps it as text.
	 */
	@Expose
	@SerializedName("id")
	private String notificatioId;
	@Expose
	@SerializedName("title")
	private String title;
	@Expose
	@SerializedName("image_url")
	private String imageUrl;

	public String getNotificatioId() {
		return notificatioId;
	}

	public String getTitle() {
		return title;
	}

	public String getImageUrl() {
		return imageUrl;
	}
}
