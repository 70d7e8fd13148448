package com.bradalor.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * What a trip wrote at an attraction: the trip, the node (node_id) with its comment, and the
 * node's notes. desc is the text the detail screen shows.
 */
public class DestinationTripContent implements Parcelable {

	@Expose
	@SerializedName("trip")
	private DestinationTripTagTrip trip;
	@Expose
	@SerializedName("notes")
	private ArrayList<DestinationTripTagNote> notes;
	@Expose
	@SerializedName("comment")
	private String comment;
	@Expose
	@SerializedName("description")
	private String desc;
	/**
	 * Reads 0 when missing.
	 */
	@Expose
	@SerializedName("node_id")
	private long nodeId;

	public DestinationTripTagTrip getTrip() {
		return trip;
	}

	public ArrayList<DestinationTripTagNote> getNotes() {
		return notes;
	}

	public String getComment() {
		return comment;
	}

	public String getDesc() {
		return desc;
	}

	/**
	 * The only setter, so the detail screen text can be replaced after loading.
	 */
	public void setDesc(String desc) {
		this.desc = desc;
	}

	public long getNodeId() {
		return nodeId;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Fields go out in this order and createFromParcel reads them back in the same order, so
		// change both together.
		dest.writeParcelable(trip, flags);
		// Pairs with createTypedArrayList on read; a null list reads back as null.
		dest.writeTypedList(notes);
		dest.writeString(comment);
		dest.writeString(desc);
		dest.writeLong(nodeId);
	}

	public static final Parcelable.Creator<DestinationTripContent> CREATOR = new Parcelable.Creator<DestinationTripContent>() {

		@Override
		public DestinationTripContent createFromParcel(Parcel source) {
			DestinationTripContent content = new DestinationTripContent();
			content.trip = source.readParcelable(DestinationTripTagTrip.class.getClassLoader());
			content.notes = source.createTypedArrayList(DestinationTripTagNote.CREATOR);
			content.comment = source.readString();
			content.desc = source.readString();
			content.nodeId = source.readLong();
			return content;
		}

		@Override
		public DestinationTripContent[] newArray(int size) {
			return new DestinationTripContent[size];
		}
	};
}
