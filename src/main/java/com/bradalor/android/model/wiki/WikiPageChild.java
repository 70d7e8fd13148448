package com.bradalor.android.model.wiki;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * A child page of a wiki page: its sections hold the text.
 */
public class WikiPageChild implements Parcelable {

	@Expose
	@SerializedName("id")
	private long id;
	@Expose
	@SerializedName("title")
	private String title;
	@Expose
	@SerializedName("sections")
	private List<WikiSection> sections;

	public long getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public List<WikiSection> getSections() {
		return sections;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order must match createFromParcel: id, title, then the sections as a typed list.
		dest.writeLong(id);
		dest.writeString(title);
		dest.writeTypedList(sections);
	}

	public static final Parcelable.Creator<WikiPageChild> CREATOR = new Parcelable.Creator<WikiPageChild>() {

		@Override
		public WikiPageChild createFromParcel(Parcel source) {
			WikiPageChild child = new WikiPageChild();
			child.id = source.readLong();
			child.title = source.readString();
			// readTypedList fills a list that already exists, so one must be made first.
			child.sections = new ArrayList<WikiSection>();
			// The sections are read with WikiSection.CREATOR, so they must stay Parcelable.
			source.readTypedList(child.sections, WikiSection.CREATOR);
			return child;
		}

		@Override
		public WikiPageChild[] newArray(int size) {
			return new WikiPageChild[size];
		}
	};
}
