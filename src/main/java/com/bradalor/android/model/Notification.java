/*
 * Models a notification read from JSON by Gson. It holds a type string, a creation time, and one
 * payload field per kind, each mapped from its own JSON key. The nested classes describe the
 * payloads. A base class holds the notification id, the target object, the text and a user. A trip
 * variant extends it and may also carry a nested note, node or article summary. An image variant
 * extends the base, and an attraction variant extends the image one. Nothing here links notifyType
 * to a payload field; the classes only hold data.
 */
package com.bradalor.android.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Each payload field stays null when its JSON key is absent, so only the payloads present in the
 * input are set.
 */
public class Notification {

    /**
     * Type strings. Each one, written in snake_case, is the JSON key of one payload field below:
     * for example TripLike and trip_like, or FriendTrip and friend_trip. TYPE_TRIP is already the
     * key trip.
     */
    public static final String TYPE_TRIP = "trip";
    public static final String TYPE_FRIEND_TRIP = "FriendTrip";
    public static final String TYPE_TRIP_LIKE = "TripLike";
    public static final String TYPE_TRIP_COMMENT = "TripComment";
    public static final String TYPE_TRIP_FAVORITE = "TripFavorite";
    public static final String TYPE_FRIEND = "Friend";
    public static final String TYPE_USER_ENTRY = "UserEntry";
    public static final String TYPE_ATTRACTION_CONTENT = "AttractionContent";
    public static final String TYPE_ARTICLE_SECTION = "ArticleSection";
    public static final String TYPE_TIPS_FEEDBACK = "TipsFeedback";


    /**
     * Kept as a raw string and not checked against the constants.
     */
    @Expose
    @SerializedName("notify_type")
    String notifyType;

    /**
     * Primitive, so a missing created_at leaves it at 0.
     */
    @Expose
    @SerializedName("created_at")
    long createdAt;

    /**
     * Five kinds share the TripNotification shape and differ only in their JSON key: trip,
     * friend_trip, trip_like, trip_comment and trip_favorite.
     */
    @Expose
    @SerializedName("trip")
    TripNotification trip;

    @Expose
    @SerializedName("friend_trip")
    TripNotification friendTrip;

    @Expose
    @SerializedName("trip_like")
    TripNotification tripLike;

    @Expose
    @SerializedName("trip_comment")
    TripNotification tripComment;

    @Expose
    @SerializedName("trip_favorite")
    TripNotification tripFavorite;

    /**
     * Friend payloads use only the base NotificationItem fields.
     */
    @Expose
    @SerializedName("friend")
    NotificationItem friend;

    /**
     * User entries and attraction content share a shape that adds an attraction name to the image
     * fields.
     */
    @Expose
    @SerializedName("user_entry")
    AttractionNotification userEntry;

    @Expose
    @SerializedName("attraction_content")
    AttractionNotification attractionContent;

    /**
     * Tips feedback and article sections carry the base fields plus a single image URL.
     */
    @Expose
    @SerializedName("tips_feedback")
    ImageNotification tipsFeedback;

    @Expose
    @SerializedName("article_section")
    ImageNotification articleSection;

    public String getNotifyType() {
        return notifyType;
    }

    public void setNotifyType(String notifyType) {
        this.notifyType = notifyType;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(long createAt) {
        this.createdAt = createAt;
    }

    public TripNotification getTrip() {
        return trip;
    }

    public void setTrip(TripNotification trip) {
        this.trip = trip;
    }

    public TripNotification getFriendTrip() {
        return friendTrip;
    }

    public void setFriendTrip(TripNotification friendTrip) {
        this.friendTrip = friendTrip;
    }

    public TripNotification getTripLike() {
        return tripLike;
    }

    public void setTripLike(TripNotification tripLike) {
        this.tripLike = tripLike;
    }

    public TripNotification getTripComment() {
        return tripComment;
    }

    public void setTripComment(TripNotification tripComment) {
        this.tripComment = tripComment;
    }

    public TripNotification getTripFavorite() {
        return tripFavorite;
    }

    public void setTripFavorite(TripNotification tripFavorite) {
        this.tripFavorite = tripFavorite;
    }

    public NotificationItem getFriend() {
        return friend;
    }

    public void setFriend(NotificationItem friend) {
        this.friend = friend;
    }

    public AttractionNotification getUserEntry() {
        return userEntry;
    }

    public void setUserEntry(AttractionNotification userEntry) {
        this.userEntry = userEntry;
    }

    public AttractionNotification getAttractionContent() {
        return attractionContent;
    }

    public void setAttractionContent(AttractionNotification attractionContent) {
        this.attractionContent = attractionContent;
    }

    public ImageNotification getTipsFeedback() {
        return tipsFeedback;
    }

    public void setTipsFeedback(ImageNotification tipsFeedback) {
        this.tipsFeedback = tipsFeedback;
    }

    public ImageNotification getArticleSection() {
        return articleSection;
    }

    public void setArticleSection(ImageNotification articleSection) {
        this.articleSection = articleSection;
    }

    /**
     * Base payload with the notification's own id, the type and id of the object it refers to,
     * display text and a user. The ids are primitive longs, so absent ones read as 0 rather than
     * null.
     */
    public static class NotificationItem {

        @Expose
        @SerializedName("id")
        protected long id;

        @Expose
        @SerializedName("notify_object_type")
        protected String notifyObjectType;

        @Expose
        @SerializedName("notify_object_id")
        protected long notifyObjectId;

        @Expose
        @SerializedName("text")
        protected String text;

        @Expose
        @SerializedName("user")
        protected User user;

        public long getId() {
            return id;
        }

        public void setId(long id) {
            this.id = id;
        }

        public String getNotifyObjectType() {
            return notifyObjectType;
        }

        public void setNotifyObjectType(String notifyObjectType) {
            this.notifyObjectType = notifyObjectType;
        }

        public long getNotifyObjectId() {
            return notifyObjectId;
        }

        public void setNotifyObjectId(long notifyObjectId) {
            this.notifyObjectId = notifyObjectId;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public User getUser() {
            return user;
        }

        public void setUser(User user) {
            this.user = user;
        }
    }

    /**
     * Adds the trip's id, name and cover URL and a manage flag. The note, node and article
     * summaries stay null when their keys are absent.
     */
    public static class TripNotification extends NotificationItem {

        @Expose
        @SerializedName("trip_id")
        protected long tripId;

        @Expose
        @SerializedName("trip_name")
        protected String tripName;

        @Expose
        @SerializedName("trip_front_cover_photo_url")
        protected String tripFrontCoverPhotoUrl;

        /**
         * Primitive boolean, so it is false when the JSON omits it.
         */
        @Expose
        @SerializedName("manage")
        protected boolean manage;

        @Expose
        @SerializedName("note")
        protected NoteItem note;

        @Expose
        @SerializedName("node")
        protected NodeItem node;

        @Expose
        @SerializedName("article")
        protected ArticleItem article;

        public long getTripId() {
            return tripId;
        }

        public void setTripId(long tripId) {
            this.tripId = tripId;
        }

        public String getTripName() {
            return tripName;
        }

        public void setTripName(String tripName) {
            this.tripName = tripName;
        }

        public String getTripFrontCoverPhotoUrl() {
            return tripFrontCoverPhotoUrl;
        }

        public void setTripFrontCoverPhotoUrl(String tripFrontCoverPhotoUrl) {
            this.tripFrontCoverPhotoUrl = tripFrontCoverPhotoUrl;
        }

        public boolean isManage() {
            return manage;
        }

        public void setManage(boolean manage) {
            this.manage = manage;
        }

        public NoteItem getNote() {
            return note;
        }

        public void setNote(NoteItem note) {
            this.note = note;
        }

        public NodeItem getNode() {
            return node;
        }

        public void setNode(NodeItem node) {
            this.node = node;
        }

        public ArticleItem getArticle() {
            return article;
        }

        public void setArticle(ArticleItem article) {
            this.article = article;
        }
    }

    /**
     * Not a NotificationItem. This plain summary sits inside a trip payload and holds a
     * description and two media URLs.
     */
    public static class NoteItem {

        @Expose
        @SerializedName("description")
        protected String description;

        @Expose
        @SerializedName("photo_url")
        protected String photoUrl;

        @Expose
        @SerializedName("video_url")
        protected String videoUrl;

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public String getPhotoUrl() {
            return photoUrl;
        }

        public void setPhotoUrl(String photoUrl) {
            this.photoUrl = photoUrl;
        }

        public String getVideoUrl() {
            return videoUrl;
        }

        public void setVideoUrl(String videoUrl) {
            this.videoUrl = videoUrl;
        }
    }

    /**
     * Summary of a node inside a trip payload. All three values are kept as raw strings.
     */
    public static class NodeItem {

        @Expose
        @SerializedName("entry_type")
        protected String entryType;

        @Expose
        @SerializedName("entry_name")
        protected String entryName;

        @Expose
        @SerializedName("attraction_type")
        protected String attractionType;



        public String getEntryType() {
            return entryType;
        }

        public void setEntryType(String entryType) {
            this.entryType = entryType;
        }

        public String getEntryName() {
            return entryName;
        }

        public void setEntryName(String entryName) {
            this.entryName = entryName;
        }

        public String getAttractionType() {
            return attractionType;
        }

        public void setAttractionType(String attractionType) {
            this.attractionType = attractionType;
        }
    }

    /**
     * Adds image_url to the base fields, and AttractionNotification builds on it.
     */
    public static class ImageNotification extends NotificationItem {

        @Expose
        @SerializedName("image_url")
        protected String imageUrl;

        public String getImageUrl() {
            return imageUrl;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }
    }

    /**
     * Inherits the base fields and image_url, and adds attraction_name.
     */
    public static class AttractionNotification extends ImageNotification {

        @Expose
        @SerializedName("attraction_name")
        protected String attractionName;

        public String getAttractionName() {
            return attractionName;
        }

        public void setAttractionName(String attractionName) {
            this.attractionName = attractionName;
        }
    }

    /**
     * Standalone summary with a name and an image URL. Unlike the other nested classes, its fields
     * are private, so a subclass could only reach them through the accessors.
     */
    public static class ArticleItem {

        @Expose
        @SerializedName("name")
        private String name;

        @Expose
        @SerializedName("image_url")
        private String imageUrl;

        public String getImageUrl() {
            return imageUrl;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
}
