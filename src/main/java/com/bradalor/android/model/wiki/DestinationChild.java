package com.bradalor.android.model.wiki;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A child destination (a city of a country) as the destination lists and the toolbox keep it.
 */
public class DestinationChild implements Parcelable {

	@Expose
	@SerializedName("id")
	private long id;
	@Expose
	@SerializedName("name_zh_cn")
	private String nameZhCn;

	public long getId() {
		return id;
	}

	public String getNameZhCn() {
		return nameZhCn;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order must match the reads in createFromParcel: id, then name.
		dest.writeLong(id);
		dest.writeString(nameZhCn);
	}

	public static final Parcelable.Creator<DestinationChild> CREATOR = new Parcelable.Creator<DestinationChild>() {

		@Override
		public DestinationChild createFromParcel(Parcel source) {
			// The fields are set directly, in the same order they were written.
			DestinationChild child = new DestinationChild();
			child.id = source.readLong();
			child.nameZhCn = source.readString();
			return child;
		}

		@Override
		public DestinationChild[] newArray(int size) {
			return new DestinationChild[size];
		}
	};
}
