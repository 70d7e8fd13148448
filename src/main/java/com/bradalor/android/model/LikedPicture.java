package com.bradalor.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A note photo the user likes. Its id is the liked note's, so two pictures of one note are
 * equal. It takes no comments in the gallery.
 */
public class LikedPicture implements GeneralMediaItemInterface, Parcelable {

	/**
	 * Boxed so a missing id stays null. writeSerializable keeps that null through the parcel.
	 */
	@Expose
	@SerializedName("id")
	private Long id;
	@Expose
	@SerializedName("photo_url")
	private String photoUrl;
	@Expose
	@SerializedName("description")
	private String desc;
	@Expose
	@SerializedName("likes_count")
	private Integer likesCount;
	@Expose
	@SerializedName("current_user_like")
	private Boolean currentUserLike;
	@Expose
	@SerializedName("trip_id")
	private Long tripId;
	@Expose
	@SerializedName("trip_name")
	private String tripName;

	public void setId(Long id) {
		this.id = id;
	}

	public String getPhotoUrl() {
		return photoUrl;
	}

	public void setPhotoUrl(String photoUrl) {
		this.photoUrl = photoUrl;
	}

	@Override
	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	@Override
	public Integer getLikesCount() {
		return likesCount;
	}

	public void setLikesCount(Integer likesCount) {
		this.likesCount = likesCount;
	}

	@Override
	public Boolean getCurrentUserLike() {
		return currentUserLike;
	}

	public void setCurrentUserLike(Boolean currentUserLike) {
		this.currentUserLike = currentUserLike;
	}

	public void setTripId(Long tripId) {
		this.tripId = tripId;
	}

	public void setTripName(String tripName) {
		this.tripName = tripName;
	}

	@Override
	public String getImageUrl() {
		return photoUrl;
	}

	@Override
	public String getVideoUrl() {
		return null;
	}

	/**
	 * Likes target this id. getCommentableId returns null, so the gallery shows no comment
	 * control.
	 */
	@Override
	public Long getLikeableId() {
		return id;
	}

	@Override
	public Long getCommentableId() {
		return null;
	}

	@Override
	public Integer getCommentsCount() {
		return null;
	}

	@Override
	public Boolean getCurrentUserComment() {
		return null;
	}

	/**
	 * Matches on id only, so two pictures of one note are equal. A picture with a null id equals
	 * no picture.
	 */
	@Override
	public boolean equals(Object o) {
		if (o instanceof LikedPicture) {
			return id != null && id.equals(((LikedPicture) o).id);
		}
		return false;
	}

	/**
	 * A null id hashes to 0. This still agrees with equals, since such a picture matches nothing.
	 */
	@Override
	public int hashCode() {
		return id == null ? 0 : id.hashCode();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Boxed fields go through writeSerializable so null survives the round trip. The order must
	 * match createFromParcel.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeSerializable(id);
		dest.writeString(photoUrl);
		dest.writeString(desc);
		dest.writeSerializable(likesCount);
		dest.writeSerializable(currentUserLike);
		dest.writeSerializable(tripId);
		dest.writeString(tripName);
	}

	public static final Parcelable.Creator<LikedPicture> CREATOR = new Parcelable.Creator<LikedPicture>() {

		@Override
		public LikedPicture createFromParcel(Parcel source) {
			LikedPicture picture = new LikedPicture();
			picture.id = (Long) source.readSerializable();
			picture.photoUrl = source.readString();
			picture.desc = source.readString();
			picture.likesCount = (Integer) source.readSerializable();
			picture.currentUserLike = (Boolean) source.readSerializable();
			picture.tripId = (Long) source.readSerializable();
			picture.tripName = source.readString();
			return picture;
		}

		@Override
		public LikedPicture[] newArray(int size) {
			return new LikedPicture[size];
		}
	};
}
