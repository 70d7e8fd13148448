package com.bradalor.android.model;

import java.io.Serializable;

/**
 * A photo or video of a trip note handed to the media gallery. Its comments are the note's
 * (noteId); it carries no likes.
 */
public class GeneralMediaItem implements GeneralMediaItemInterface, Serializable {

	public Integer commentsCount;
	public Boolean currentUserComment;
	/**
	 * Primitive, so getCommentableId never returns null and every item keeps a comment control. An
	 * unset note id reads as 0.
	 */
	public long noteId;
	public String imageUrl;
	public String videoUrl;
	public String desc;
	public long tripId;
	public String tripName;

	@Override
	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	@Override
	public String getVideoUrl() {
		return videoUrl;
	}

	public void setVideoUrl(String videoUrl) {
		this.videoUrl = videoUrl;
	}

	@Override
	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public void setNoteId(long noteId) {
		this.noteId = noteId;
	}

	public void setTripId(long tripId) {
		this.tripId = tripId;
	}

	public void setTripName(String tripName) {
		this.tripName = tripName;
	}

	@Override
	public Integer getCommentsCount() {
		return commentsCount;
	}

	public void setCommentsCount(Integer commentsCount) {
		this.commentsCount = commentsCount;
	}

	@Override
	public Boolean getCurrentUserComment() {
		return currentUserComment;
	}

	public void setCurrentUserComment(Boolean currentUserComment) {
		this.currentUserComment = currentUserComment;
	}

	@Override
	public Long getCommentableId() {
		return noteId;
	}

	/**
	 * All three like getters return null, which the gallery reads as no like control.
	 */
	@Override
	public Long getLikeableId() {
		return null;
	}

	@Override
	public Integer getLikesCount() {
		return null;
	}

	@Override
	public Boolean getCurrentUserLike() {
		return null;
	}
}
