package com.bradalor.android.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * An article of the article list: its sections, comment count and update time (seconds).
 */
public class DestinationArticle {

	@Expose
	@SerializedName("id")
	private long id;
	@Expose
	@SerializedName("name")
	private String name;
	@Expose
	@SerializedName("title")
	private String title;
	@Expose
	@SerializedName("image_url")
	private String imageUrl;
	/**
	 * Seconds, so multiply by 1000 for a Java millisecond time: 1,500,000,000 becomes
	 * 1,500,000,000,000.
	 */
	@Expose
	@SerializedName("updated_at")
	private long updatedAt;
	@Expose
	@SerializedName("comments_count")
	private int commentsCount;
	/**
	 * Null when the answer has no article_sections key.
	 */
	@Expose
	@SerializedName("article_sections")
	private ArrayList<DestinationFeatureItem> articleSections;

	public long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getTitle() {
		return title;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public long getUpdatedAt() {
		return updatedAt;
	}

	public int getCommentsCount() {
		return commentsCount;
	}

	/**
	 * The only setter, so the comment count can change after the list has loaded.
	 */
	public void setCommentsCount(int commentsCount) {
		this.commentsCount = commentsCount;
	}

	public ArrayList<DestinationFeatureItem> getArticleSections() {
		return articleSections;
	}
}
