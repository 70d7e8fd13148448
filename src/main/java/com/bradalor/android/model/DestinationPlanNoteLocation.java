package com.bradalor.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.bradalor.android.model.DestinationPOIFooterItem.DestinationPOIType;

/**
 * A plan stop as the plan map shows it. dayIndex counts from 0; a candidate stop is off the route.
 */
public class DestinationPlanNoteLocation implements Parcelable {

	public long id;
	public String name;
	public String attractionType;
	public DestinationPOIType type;
	public double lat;
	public double lng;
	/**
	 * Counts from 0, while DestinationPlanListItem counts days from 1.
	 */
	public int dayIndex;
	public boolean candidate;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(id);
		dest.writeString(name);
		dest.writeString(attractionType);
		// The enum goes by name so that a null type can be written. On read, valueOf throws if the
		// name is no longer a constant.
		dest.writeString(type == null ? null : type.name());
		dest.writeDouble(lat);
		dest.writeDouble(lng);
		dest.writeInt(dayIndex);
		// Booleans go as 1 or 0, and only 1 reads back as true.
		dest.writeInt(candidate ? 1 : 0);
	}

	public static final Parcelable.Creator<DestinationPlanNoteLocation> CREATOR = new Parcelable.Creator<DestinationPlanNoteLocation>() {

		@Override
		public DestinationPlanNoteLocation createFromParcel(Parcel source) {
			DestinationPlanNoteLocation location = new DestinationPlanNoteLocation();
			// Reads in the order writeToParcel wrote; change both together.
			location.id = source.readLong();
			location.name = source.readString();
			location.attractionType = source.readString();
			String type = source.readString();
			location.type = type == null ? null : DestinationPOIType.valueOf(type);
			location.lat = source.readDouble();
			location.lng = source.readDouble();
			location.dayIndex = source.readInt();
			location.candidate = source.readInt() == 1;
			return location;
		}

		@Override
		public DestinationPlanNoteLocation[] newArray(int size) {
			return new DestinationPlanNoteLocation[size];
		}
	};
}
