package com.bradalor.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.bradalor.android.utils.SerializableUtils;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import de.greenrobot.dao.DaoException;

/**
 * A comment on a trip, node, note, tip or article, stored through CommentDao. The user loads
 * lazily through the attached DaoSession; a detached comment keeps the user Gson or the parcel
 * gave it.
 */
public class Comment implements Parcelable {

    @Expose
    @SerializedName("local_id")
    private Long id;
    @Expose
    @SerializedName("id")
    private Long remoteId;
    @Expose
    @SerializedName("text")
    private String text;
    @Expose
    @SerializedName("created_at")
    private Long createdAt;
    @Expose
    @SerializedName("commentable_type")
    private String commentableType;
    @Expose
    @SerializedName("commentable_id")
    private Long commentableId;
    private Long userId;

    @Expose
    @SerializedName("user")
    private User user;
    /**
     * The userId the cached user was loaded for. Null means nothing is resolved yet, so the next
     * getUser loads.
     */
    private Long user__resolvedKey;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient CommentDao myDao;

    public Comment() {
    }

    public Comment(Long id) {
        this.id = id;
    }

    public Comment(Long id, Long remoteId, String text, Long createdAt, String commentableType, Long commentableId, Long userId) {
        this.id = id;
        this.remoteId = remoteId;
        this.text = text;
        this.createdAt = createdAt;
        this.commentableType = commentableType;
        this.commentableId = commentableId;
        this.userId = userId;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getCommentDao() : null;
    }

    public User getUser() {
        Long __key = this.userId;
        // Loads again when nothing is resolved yet, or when userId has changed since the last
        // load, for example after setUserId.
        if (user__resolvedKey == null || !user__resolvedKey.equals(__key)) {
            // A detached comment cannot load here; getCurrentUser avoids this by returning the
            // user it already holds.
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            UserDao targetDao = daoSession.getUserDao();
            // The load runs outside the lock; only storing user and key together is synchronized.
            User userNew = targetDao.load(__key);
            synchronized (this) {
                user = userNew;
                user__resolvedKey = __key;
            }
        }
        return user;
    }

    public void setUser(User user) {
        synchronized (this) {
            this.user = user;
            // Setting a user also sets userId and marks it resolved, so getUser returns it without
            // loading. Null clears the user and userId.
            userId = user == null ? null : user.getId();
            user__resolvedKey = userId;
        }
    }

    public User getCurrentUser() {
        // An attached comment resolves through the DAO. A detached one, from Gson or a parcel,
        // returns the user it carries.
        return daoSession != null ? getUser() : user;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getRemoteId() {
        return remoteId;
    }

    public void setRemoteId(Long remoteId) {
        this.remoteId = remoteId;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public Long getCreatedAt() {
        // A missing time reads as 0.
        return createdAt == null ? 0l : createdAt;
    }

    public void setCreatedAt(Long createdAt) {
        this.createdAt = createdAt;
    }

    public String getCommentableType() {
        return commentableType;
    }

    public void setCommentableType(String commentableType) {
        this.commentableType = commentableType;
    }

    public Long getCommentableId() {
        return commentableId;
    }

    public void setCommentableId(Long commentableId) {
        this.commentableId = commentableId;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(id);
        dest.writeSerializable(remoteId);
        dest.writeString(text);
        dest.writeSerializable(createdAt);
        dest.writeString(commentableType);
        dest.writeSerializable(commentableId);
        dest.writeSerializable(userId);
        // The user goes last; createFromParcel reads every field back in this same order.
        dest.writeParcelable(user, flags);
    }

    public static final Creator<Comment> CREATOR = new Creator<Comment>() {
        @Override
        public Comment[] newArray(int size) {
            return new Comment[size];
        }

        @Override
        public Comment createFromParcel(Parcel source) {
            Long id = SerializableUtils.toLong(source.readSerializable());
            Long remoteId = SerializableUtils.toLong(source.readSerializable());
            String text = source.readString();
            Long createdAt = SerializableUtils.toLong(source.readSerializable());
            String commentableType = source.readString();
            Long commentableId = SerializableUtils.toLong(source.readSerializable());
            Long userId = SerializableUtils.toLong(source.readSerializable());
            Comment comment = new Comment(id, remoteId, text, createdAt, commentableType, commentableId, userId);
            // Set directly, not through setUser, so userId stays as read from the parcel and
            // user__resolvedKey stays null.
            comment.user = source.readParcelable(User.class.getClassLoader());
            return comment;
        }
    };
}
