package com.bradalor.android.model.wiki;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * A wiki page of a destination and its child pages.
 */
public class WikiPage {

	@Expose
	@SerializedName("id")
	private long id;
	@Expose
	@SerializedName("title")
	private String title;
	/**
	 * Null when the JSON has no children. Unlike WikiPageChild, this class is not parcelled.
	 */
	@Expose
	@SerializedName("children")
	private ArrayList<WikiPageChild> children;

	public long getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public ArrayList<WikiPageChild> getChildren() {
		return children;
	}
}
