package com.bradalor.android.model;

/**
 * A photo or video the media gallery pages through, with its like and comment state. An item
 * whose likeable or commentable id is null shows no like or comment control.
 */
public interface GeneralMediaItemInterface {

	String getImageUrl();

	String getVideoUrl();

	String getDesc();

	/**
	 * Null means the item takes no likes. LikedPicture returns null from the comment getters
	 * instead.
	 */
	Long getLikeableId();

	Integer getLikesCount();

	Boolean getCurrentUserLike();

	Long getCommentableId();

	Integer getCommentsCount();

	Boolean getCurrentUserComment();
}
