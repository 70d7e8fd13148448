package com.bradalor.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.bradalor.android.model.inter.Commentable;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A note (photo or video with its text) of a trip that passed an attraction. Comments on it are
 * the note's.
 */
public class DestinationTripTagNote implements Commentable, Parcelable {

	@Expose
	@SerializedName("id")
	private long id;
	@Expose
	@SerializedName("photo_url")
	private String photoUrl;
	@Expose
	@SerializedName("video_url")
	private String videoUrl;
	@Expose
	@SerializedName("description")
	private String desc;
	@Expose
	@SerializedName("width")
	private int width;
	@Expose
	@SerializedName("height")
	private int height;
	@Expose
	@SerializedName("comments_count")
	private int commentsCount;
	@Expose
	@SerializedName("current_user_comment")
	private boolean currentUserComment;

	public long getId() {
		return id;
	}

	public String getPhotoUrl() {
		return photoUrl;
	}

	public String getVideoUrl() {
		return videoUrl;
	}

	public String getDesc() {
		return desc;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	/**
	 * The note's server id is also what its comments hang on, so comments posted here attach to
	 * the note itself.
	 */
	@Override
	public Long getCommentableId() {
		return id;
	}

	@Override
	public CommentableType getCommentableType() {
		return CommentableType.Note;
	}

	@Override
	public Integer getCommentsCount() {
		return commentsCount;
	}

	/**
	 * commentsCount is a primitive int, so passing null throws NullPointerException on unboxing.
	 */
	@Override
	public void setCommentsCount(Integer commentsCount) {
		this.commentsCount = commentsCount;
	}

	@Override
	public Boolean getCurrentUserComment() {
		return currentUserComment;
	}

	@Override
	public void setCurrentUserComment(Boolean currentUserComment) {
		this.currentUserComment = currentUserComment;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Field order here must match createFromParcel exactly. The parcel carries positions, not
	 * names.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(id);
		dest.writeString(photoUrl);
		dest.writeString(videoUrl);
		dest.writeString(desc);
		dest.writeInt(width);
		dest.writeInt(height);
		dest.writeInt(commentsCount);
		// The flag goes as 1 or 0 and is read back as "== 1", so any other int reads as false.
		dest.writeInt(currentUserComment ? 1 : 0);
	}

	public static final Parcelable.Creator<DestinationTripTagNote> CREATOR = new Parcelable.Creator<DestinationTripTagNote>() {

		@Override
		public DestinationTripTagNote createFromParcel(Parcel source) {
			DestinationTripTagNote note = new DestinationTripTagNote();
			note.id = source.readLong();
			note.photoUrl = source.readString();
			note.videoUrl = source.readString();
			note.desc = source.readString();
			note.width = source.readInt();
			note.height = source.readInt();
			note.commentsCount = source.readInt();
			note.currentUserComment = source.readInt() == 1;
			return note;
		}

		@Override
		public DestinationTripTagNote[] newArray(int size) {
			return new DestinationTripTagNote[size];
		}
	};
}
