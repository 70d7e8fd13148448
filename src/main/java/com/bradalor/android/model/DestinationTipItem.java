package com.bradalor.android.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * A tip of a destination's guide, with the users who wrote it.
 */
public class DestinationTipItem {

	@Expose
	@SerializedName("id")
	private long id;
	@Expose
	@SerializedName("name")
	private String name;
	/**
	 * HTML text, left as it is for callers to render.
	 */
	@Expose
	@SerializedName("description_html")
	private String descriptionHtml;
	/**
	 * The users who wrote the tip; null when absent.
	 */
	@Expose
	@SerializedName("users")
	private ArrayList<User> users;

	public long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getDescriptionHtml() {
		return descriptionHtml;
	}

	public ArrayList<User> getUsers() {
		return users;
	}
}
