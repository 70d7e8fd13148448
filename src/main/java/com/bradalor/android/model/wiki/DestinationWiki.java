package com.bradalor.android.model.wiki;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One wiki category of a destination (category_type 0 to 10) and its pages.
 */
public class DestinationWiki {

	/**
	 * The category as the server sends it; nothing here checks that it lies from 0 to 10.
	 */
	@Expose
	@SerializedName("category_type")
	private int categoryType;
	@Expose
	@SerializedName("pages")
	private List<WikiPage> pages;

	public int getCategoryType() {
		return categoryType;
	}

	public List<WikiPage> getPages() {
		return pages;
	}
}
