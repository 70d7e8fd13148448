/*
 * Node is one entry with place, type, score, text, like and comment counts, and coordinates. It is
 * linked to a trip day by tripDayId, to one Memo by memoId, and to a list of Notes. It is stored
 * through greenDAO's DaoSession and NodeDao, read from and written to JSON by Gson, and passed
 * between components as a Parcel. Once a session is attached, the Memo and the Note list are
 * loaded lazily and cached in fields. Detached copies built from JSON or a Parcel carry those
 * fields directly, and getCurrentMemo and getCurrentNoteList pick between the two cases. Most
 * numeric and boolean getters return 0 or false in place of null. The like and comment interfaces
 * identify the node by its remoteId.
 */
package com.bradalor.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.bradalor.android.model.inter.Commentable;
import com.bradalor.android.model.inter.Id;
import com.bradalor.android.model.inter.Likeable;
import com.bradalor.android.model.inter.Orderable;
import com.bradalor.android.utils.SerializableUtils;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import de.greenrobot.dao.DaoException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Node extends Id implements Likeable, Orderable, Commentable, Parcelable {
    /**
     * Values expected in entryType; note that ENTRY_TYPE_OTHER holds "Activity".
     */
    public static final String ENTRY_TYPE_HOTEL = "Hotel";
    public static final String ENTRY_TYPE_ATTRACTION = "Attraction";
    public static final String ENTRY_TYPE_OTHER = "Activity";
    public static final String ENTRY_TYPE_RESTAURANT = "Restaurant";
    /**
     * Values for attractionType; getNodeAttractionType maps anything not listed in its branches to
     * ATTRACTION_TYPE_SIGHT.
     */
    public static final String ATTRACTION_TYPE_SIGHT = "sight";
    public static final String ATTRACTION_TYPE_RESTAURANT = "restaurant";
    public static final String ATTRACTION_TYPE_SHOPPING = "shopping";
    public static final String ATTRACTION_TYPE_TRANSPORT = "transport";
    public static final String ATTRACTION_TYPE_ACTIVITY = "activity";

    @Expose
    @SerializedName("local_id")
    private Long id;
    /**
     * The server's "id" key maps to remoteId, while the local database key travels as "local_id";
     * likes and comments use remoteId.
     */
    @Expose
    @SerializedName("id")
    private Long remoteId;
    @Expose
    @SerializedName("row_order")
    private Integer rowOrder;
    @Expose
    @SerializedName("score")
    private Integer score;
    @Expose
    @SerializedName("comment")
    private String comment;
    @Expose
    @SerializedName("tips")
    private String tips;
    @Expose
    @SerializedName("entry_id")
    private Long entryId;
    @Expose
    @SerializedName("comments_count")
    private Integer commentsCount;
    @Expose
    @SerializedName("likes_count")
    private Integer likesCount;
    @Expose
    @SerializedName("entry_type")
    private String entryType;
    @Expose
    @SerializedName("attraction_type")
    private String attractionType;
    @Expose
    @SerializedName("user_entry")
    private Boolean userEntry;
    @Expose
    @SerializedName("lat")
    private Double lat;
    @Expose
    @SerializedName("lng")
    private Double lng;
    @Expose
    @SerializedName("entry_name")
    private String entryName;
    @Expose
    @SerializedName("current_user_like")
    private Boolean currentUserLike;
    @Expose
    @SerializedName("current_user_comment")
    private Boolean currentUserComment;
    @Expose
    @SerializedName("updated_at")
    private Long updatedAt;
    private long tripDayId;
    private Long memoId;

    /**
     * In JSON the memo arrives as a nested object. In an attached entity this field is only a
     * cache that getMemo fills.
     */
    @Expose
    @SerializedName("memo")
    private Memo memo;

    /**
     * A null value means the notes are not loaded yet. getNoteList queries once and keeps the
     * result until resetNoteList clears it.
     */
    @Expose
    @SerializedName("notes")
    private List<Note> noteList;

    /**
     * Reads the twenty constructor values, then the memo, then the notes, in the order
     * writeToParcel writes them.
     */
    public static final Creator<Node> CREATOR = new Creator<Node>() {
        @Override
        public Node[] newArray(int size) {
            return new Node[size];
        }

        @Override
        public Node createFromParcel(Parcel source) {
            Serializable sId = source.readSerializable();
            Long id = SerializableUtils.toLong(sId);
            Serializable sRemoteId = source.readSerializable();
            Long remoteId = SerializableUtils.toLong(sRemoteId);
            Serializable sRowOrder = source.readSerializable();
            Integer rowOrder = SerializableUtils.toInteger(sRowOrder);
            Serializable sScore = source.readSerializable();
            Integer score = SerializableUtils.toInteger(sScore);
            String comment = source.readString();
            String tips = source.readString();
            Serializable sEntryId = source.readSerializable();
            Long entryId = SerializableUtils.toLong(sEntryId);
            Serializable sCommentsCount = source.readSerializable();
            Integer commentsCount = SerializableUtils.toInteger(sCommentsCount);
            Serializable sLikesCount = source.readSerializable();
            Integer likesCount = SerializableUtils.toInteger(sLikesCount);
            String entryType = source.readString();
            String attractionType = source.readString();
            Serializable sUserEntry = source.readSerializable();
            Boolean userEntry = SerializableUtils.toBoolean(sUserEntry);
            Serializable sLat = source.readSerializable();
            Double lat = SerializableUtils.toDouble(sLat);
            Serializable sLng = source.readSerializable();
            Double lng = SerializableUtils.toDouble(sLng);
            String entryName = source.readString();
            Serializable scurrentUserLike = source.readSerializable();
            Boolean currentUserLike = SerializableUtils.toBoolean(scurrentUserLike);
            Serializable sCurrentUserComment = source.readSerializable();
            Boolean currentUserComment = SerializableUtils.toBoolean(sCurrentUserComment);
            Serializable sUpdatedAt = source.readSerializable();
            Long updatedAt = SerializableUtils.toLong(sUpdatedAt);
            Serializable sTripDayId = source.readSerializable();
            // tripDayId was autoboxed when written, so it comes back as a Long and is unboxed
            // again into the constructor's long parameter.
            Long tripDayId = SerializableUtils.toLong(sTripDayId);
            Serializable sMemoId = source.readSerializable();
            Long memoId = SerializableUtils.toLong(sMemoId);
            // A memo written as null by writeParcelable reads back as null here.
            Memo memo = source.readParcelable(Memo.class.getClassLoader());
            // readTypedList fills this fresh list. A null list written by writeTypedList arrives
            // as an empty list, not null, so the copy's getNoteList will not query the DAO.
            List<Note> noteList = new ArrayList<>();
            source.readTypedList(noteList, Note.CREATOR);

            Node node = new Node(id, remoteId, rowOrder, score, comment, tips, entryId, commentsCount, likesCount, entryType, attractionType, userEntry, lat, lng, entryName, currentUserLike, currentUserComment, updatedAt, tripDayId, memoId);
            // memo and noteList are not constructor parameters, so they are set directly.
            // memo__resolvedKey stays null, so if this copy is attached later, its first getMemo
            // reloads from the DAO.
            node.memo = memo;
            node.noteList = noteList;
            return node;
        }
    };

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient NodeDao myDao;

    /**
     * Holds the memoId for which memo was last loaded or set. getMemo reloads whenever this
     * differs from memoId.
     */
    private Long memo__resolvedKey;


    /**
     * Score starts at 0 so a freshly built Node never reports a stored null score.
     */
    public Node() {
    	score = 0;
	}

	public Node(Long id) {
		this.id = id;
		score = 0;
	}

    /**
     * Stores every value as given, including a null score, unlike setScore. Used by CREATOR.
     */
    public Node(Long id, Long remoteId, Integer rowOrder, Integer score, String comment, String tips, Long entryId, Integer commentsCount, Integer likesCount, String entryType, String attractionType, Boolean userEntry, Double lat, Double lng, String entryName, Boolean currentUserLike, Boolean currentUserComment, Long updatedAt, long tripDayId, Long memoId) {
        this.id = id;
        this.remoteId = remoteId;
        this.rowOrder = rowOrder;
        this.score = score;
        this.comment = comment;
        this.tips = tips;
        this.entryId = entryId;
        this.commentsCount = commentsCount;
        this.likesCount = likesCount;
        this.entryType = entryType;
        this.attractionType = attractionType;
        this.userEntry = userEntry;
        this.lat = lat;
        this.lng = lng;
        this.entryName = entryName;
        this.currentUserLike = currentUserLike;
        this.currentUserComment = currentUserComment;
        this.updatedAt = updatedAt;
        this.tripDayId = tripDayId;
        this.memoId = memoId;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        // Attaching also picks the NodeDao. Passing null detaches the node, after which delete,
        // update and refresh throw.
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getNodeDao() : null;
    }

    public Memo getMemo() {
        Long __key = this.memoId;
        // Loads when nothing has been resolved yet or memoId has changed since. Example: with
        // memoId 7 and resolved key 7 the cached memo is returned; after setMemoId(9) the next
        // call loads memo 9.
        if (memo__resolvedKey == null || !memo__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            MemoDao targetDao = daoSession.getMemoDao();
            Memo memoNew = targetDao.load(__key);
            // memo and its key are updated together under the object's lock, so they stay paired.
            synchronized (this) {
                memo = memoNew;
            	memo__resolvedKey = __key;
            }
        }
        return memo;
    }

    public void setMemo(Memo memo) {
        synchronized (this) {
            this.memo = memo;
        	// Keeps memoId and the resolved key matching the given object so getMemo will not
        	// reload it; a null memo clears memoId.
        	memoId = memo == null ? null : memo.getId();
        	memo__resolvedKey = memoId;
        }
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<Note> getNoteList() {
        // The query runs outside the lock. The second null check keeps a list another thread
        // stored in the meantime rather than overwriting it.
        if (noteList == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            NoteDao targetDao = daoSession.getNoteDao();
            // Notes are queried by the local id, not by remoteId.
            List<Note> noteListNew = targetDao._queryNode_NoteList(id);
            synchronized (this) {
                if(noteList == null) {
                    noteList = noteListNew;
                }
            }
        }
        return noteList;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetNoteList() {
        // Attached nodes query again on the next getNoteList; a detached node's getCurrentNoteList
        // then returns null.
        noteList = null;
    }

    /** Convenient call for {@link AbstractDao#delete(Object)}. Entity must attached to an entity context. */
    public void delete() {
        // Requires a non-null session from __setDaoSession. update and refresh below follow the
        // same rule.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }    
        myDao.delete(this);
    }

    /** Convenient call for {@link AbstractDao#update(Object)}. Entity must attached to an entity context. */
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }    
        myDao.update(this);
    }

    /** Convenient call for {@link AbstractDao#refresh(Object)}. Entity must attached to an entity context. */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }    
        myDao.refresh(this);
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

    public Integer getRowOrder() {
    	// Null is reported as 0 here. commentsCount, likesCount, lat, lng and updatedAt follow the
    	// same pattern, and the Boolean getters report false.
    	return rowOrder == null ? 0 : rowOrder;
    }

    public void setRowOrder(Integer rowOrder) {
        this.rowOrder = rowOrder;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getTips() {
        return tips;
    }

    public void setTips(String tips) {
        this.tips = tips;
    }

    public Long getEntryId() {
        return entryId;
    }

    public void setEntryId(Long entryId) {
        this.entryId = entryId;
    }

    public Integer getCommentsCount() {
    	return commentsCount == null ? 0 : commentsCount;
    }

    public void setCommentsCount(Integer commentsCount) {
        this.commentsCount = commentsCount;
    }

    public Integer getLikesCount() {
    	return likesCount == null ? 0 : likesCount;
    }

    public void setLikesCount(Integer likesCount) {
        this.likesCount = likesCount;
    }

    public String getEntryType() {
        return entryType;
    }

    public void setEntryType(String entryType) {
        this.entryType = entryType;
    }

    public String getAttractionType() {
        return attractionType;
    }

    public void setAttractionType(String attractionType) {
        this.attractionType = attractionType;
    }

    public Boolean getUserEntry() {
        // A null flag reads as false; currentUserLike and currentUserComment do the same.
        return userEntry == null ? false : userEntry;
    }

    public void setUserEntry(Boolean userEntry) {
        this.userEntry = userEntry;
    }

    public Double getLat() {
    	return lat == null ? (double)0 : lat;
    }

    public void setLat(Double lat) {
        this.lat = lat;
    }

    public Double getLng() {
    	return lng == null ? (double)0 : lng;
    }

    public void setLng(Double lng) {
        this.lng = lng;
    }

    public String getEntryName() {
        return entryName;
    }

    public void setEntryName(String entryName) {
        this.entryName = entryName;
    }

    public Boolean getCurrentUserLike() {
        return currentUserLike == null ? false : currentUserLike;
    }

    public void setCurrentUserLike(Boolean currentUserLike) {
        this.currentUserLike = currentUserLike;
    }

    public Boolean getCurrentUserComment() {
        return currentUserComment == null ? false : currentUserComment;
    }

    public void setCurrentUserComment(Boolean currentUserComment) {
        this.currentUserComment = currentUserComment;
    }

    public Long getUpdatedAt() {
    	return updatedAt == null ? 0 : updatedAt;
    }

    public void setUpdatedAt(Long updatedAt) {
        this.updatedAt = updatedAt;
    }

    public long getTripDayId() {
        return tripDayId;
    }

    public void setTripDayId(long tripDayId) {
        this.tripDayId = tripDayId;
    }

    public Long getMemoId() {
        return memoId;
    }

    public void setMemoId(Long memoId) {
        this.memoId = memoId;
    }

    @Override
    public String getIdType() {
        return "Node";
    }

    /**
     * With a session attached, the memo comes through getMemo and the DAO; otherwise this returns
     * the field as parsed or unparcelled, which may be null.
     */
    public Memo getCurrentMemo() {
        return daoSession != null ? getMemo() : memo;
    }

    /**
     * Attached: lazily queried notes. Detached: whatever list the JSON or Parcel supplied, which
     * may be null.
     */
    public List<Note> getCurrentNoteList() {
        return daoSession != null ? getNoteList() : noteList;
    }

    @Override
    public LikeableType getLikeableType() {
        return LikeableType.Node;
    }

    /**
     * Likes and comments are keyed by the server id, so a node without a remoteId reports null
     * here.
     */
    @Override
    public Long getLikeableId() {
        return remoteId;
    }

    @Override
    public Long getCommentableId() {
        return remoteId;
    }

    @Override
    public CommentableType getCommentableType() {
        return CommentableType.Node;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order is the contract with CREATOR.createFromParcel, ending with the memo and then the
        // note list.
        dest.writeSerializable(this.id);
        dest.writeSerializable(this.remoteId);
        dest.writeSerializable(this.rowOrder);
        dest.writeSerializable(this.score);
        dest.writeString(this.comment);
        dest.writeString(this.tips);
        dest.writeSerializable(this.entryId);
        dest.writeSerializable(this.commentsCount);
        dest.writeSerializable(this.likesCount);
        dest.writeString(this.entryType);
        dest.writeString(this.attractionType);
        dest.writeSerializable(this.userEntry);
        dest.writeSerializable(this.lat);
        dest.writeSerializable(this.lng);
        dest.writeString(this.entryName);
        dest.writeSerializable(this.currentUserLike);
        dest.writeSerializable(this.currentUserComment);
        dest.writeSerializable(this.updatedAt);
        // The primitive tripDayId is autoboxed to a Long for writeSerializable.
        dest.writeSerializable(this.tripDayId);
        dest.writeSerializable(this.memoId);
        dest.writeParcelable(this.memo, flags);
        dest.writeTypedList(this.noteList);
    }

    /**
     * Matches ignore case and return the input unchanged, keeping its original case. Anything
     * else, including null or "sight" itself, gives the constant "sight". Example: "Shopping"
     * returns "Shopping"; "museum" returns "sight".
     */
    public static String getNodeAttractionType(String attractionType) {
        if (ATTRACTION_TYPE_RESTAURANT.equalsIgnoreCase(attractionType)) {
            return attractionType;
        } else if (ATTRACTION_TYPE_SHOPPING.equalsIgnoreCase(attractionType)) {
            return attractionType;
        } else if (ATTRACTION_TYPE_TRANSPORT.equalsIgnoreCase(attractionType)) {
            return attractionType;
        } else if (ATTRACTION_TYPE_ACTIVITY.equalsIgnoreCase(attractionType)) {
            return attractionType;
        } else {
            return ATTRACTION_TYPE_SIGHT;
        }
    }

    public Integer getScore() {
        // A score left null by the full constructor reads as 0.
        if (score == null) {
            return 0;
        } else {
            return score;
        }
    }

    public void setScore(Integer score) {
        // A null argument is stored as 0, so after setScore the field is never null.
        if (score == null) {
            this.score = 0;
        } else {
            this.score = score;
        }
    }
}
