package com.bradalor.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.bradalor.android.model.inter.Commentable;
import com.bradalor.android.model.inter.Likeable;
import com.bradalor.android.utils.SerializableUtils;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import de.greenrobot.dao.DaoException;

import java.util.ArrayList;
import java.util.List;

/**
 * The tips closing a trip, stored through TipDao. Its texts load lazily through the attached
 * DaoSession; a detached tip keeps the list Gson or the parcel gave it.
 */
public class Tip implements Likeable, Commentable, Parcelable {

    /**
     * "local_id" fills the local key and "id" the server key. Likes and comments use only the
     * server key.
     */
    @Expose
    @SerializedName("local_id")
    private Long id;
    @Expose
    @SerializedName("id")
    private Long remoteId;
    @Expose
    @SerializedName("comments_count")
    private Integer commentsCount;
    @Expose
    @SerializedName("likes_count")
    private Integer likesCount;
    @Expose
    @SerializedName("current_user_like")
    private Boolean currentUserLike;
    @Expose
    @SerializedName("current_user_comment")
    private Boolean currentUserComment;

    /**
     * Filled directly by Gson or the parcel. An attached tip queries TipTextDao only while this is
     * null.
     */
    @Expose
    @SerializedName("tip_texts")
    private List<TipText> tipTextList;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient TipDao myDao;

    public Tip() {
    }

    public Tip(Long id) {
        this.id = id;
    }

    public Tip(Long id, Long remoteId, Integer commentsCount, Integer likesCount, Boolean currentUserLike, Boolean currentUserComment) {
        this.id = id;
        this.remoteId = remoteId;
        this.commentsCount = commentsCount;
        this.likesCount = likesCount;
        this.currentUserLike = currentUserLike;
        this.currentUserComment = currentUserComment;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getTipDao() : null;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<TipText> getTipTextList() {
        // A detached tip with no list throws here. getCurrentTipTextList is the call for tips
        // built from JSON or a parcel.
        if (tipTextList == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            TipTextDao targetDao = daoSession.getTipTextDao();
            // Queried outside the lock, so two threads may both query. The first to assign wins
            // and the other result is dropped.
            List<TipText> tipTextListNew = targetDao._queryTip_TipTextList(id);
            synchronized (this) {
                if(tipTextList == null) {
                    tipTextList = tipTextListNew;
                }
            }
        }
        return tipTextList;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetTipTextList() {
        tipTextList = null;
    }

    /**
     * An attached tip resolves from the database. A detached one returns the field as is, which
     * may be null.
     */
    public List<TipText> getCurrentTipTextList() {
        return daoSession != null ? getTipTextList() : tipTextList;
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

    /**
     * Null reads as 0 here and in the other count and flag getters. The parcel carries the raw
     * field, so null survives a round trip.
     */
    @Override
    public Integer getCommentsCount() {
        return commentsCount == null ? 0 : commentsCount;
    }

    @Override
    public void setCommentsCount(Integer commentsCount) {
        this.commentsCount = commentsCount;
    }

    @Override
    public Integer getLikesCount() {
        return likesCount == null ? 0 : likesCount;
    }

    @Override
    public void setLikesCount(Integer likesCount) {
        this.likesCount = likesCount;
    }

    @Override
    public Boolean getCurrentUserLike() {
        return currentUserLike == null ? false : currentUserLike;
    }

    @Override
    public void setCurrentUserLike(Boolean currentUserLike) {
        this.currentUserLike = currentUserLike;
    }

    @Override
    public Boolean getCurrentUserComment() {
        return currentUserComment == null ? false : currentUserComment;
    }

    @Override
    public void setCurrentUserComment(Boolean currentUserComment) {
        this.currentUserComment = currentUserComment;
    }

    /**
     * The server id, so a tip without remoteId gives a null likeable and commentable id.
     */
    @Override
    public Long getLikeableId() {
        return remoteId;
    }

    @Override
    public LikeableType getLikeableType() {
        return LikeableType.Tip;
    }

    @Override
    public Long getCommentableId() {
        return remoteId;
    }

    @Override
    public CommentableType getCommentableType() {
        return CommentableType.Tip;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(id);
        dest.writeSerializable(remoteId);
        dest.writeSerializable(commentsCount);
        dest.writeSerializable(likesCount);
        dest.writeSerializable(currentUserLike);
        dest.writeSerializable(currentUserComment);
        // An attached tip queries the database here. A null list is written as length -1 and read
        // back as an empty list.
        dest.writeTypedList(getCurrentTipTextList());
    }

    public static final Creator<Tip> CREATOR = new Creator<Tip>() {
        @Override
        public Tip[] newArray(int size) {
            return new Tip[size];
        }

        @Override
        public Tip createFromParcel(Parcel source) {
            Long id = SerializableUtils.toLong(source.readSerializable());
            Long remoteId = SerializableUtils.toLong(source.readSerializable());
            Integer commentsCount = SerializableUtils.toInteger(source.readSerializable());
            Integer likesCount = SerializableUtils.toInteger(source.readSerializable());
            Boolean currentUserLike = SerializableUtils.toBoolean(source.readSerializable());
            Boolean currentUserComment = SerializableUtils.toBoolean(source.readSerializable());
            Tip tip = new Tip(id, remoteId, commentsCount, likesCount, currentUserLike, currentUserComment);
            // Set before reading, so the unparcelled tip holds its texts without TipTextDao and
            // getTipTextList does not throw on it.
            tip.tipTextList = new ArrayList<TipText>();
            source.readTypedList(tip.tipTextList, TipText.CREATOR);
            return tip;
        }
    };
}
