/*
 * Holds one note record that is stored locally through a DAO session, read from JSON with Gson,
 * and passed between Android components as a Parcelable. The related photo, audio and video are
 * kept as foreign-key ids and as lazily loaded objects. Each getter reloads from its DAO only when
 * the current id differs from the key it last resolved. Each setter updates the object, the id and
 * the resolved key together. Lazy loads and the persistence helpers need a session attached
 * through __setDaoSession, and they throw DaoException without one. writeToParcel and CREATOR must
 * keep the same field order.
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

/**
 * Likes and comments are keyed by remoteId, and the row order is exposed through Orderable.
 */
public class Note  extends Id  implements Likeable, Commentable, Orderable, Parcelable {

    /**
     * Local database key. In JSON it appears as local_id, so it is not the server id.
     */
    @Expose
    @SerializedName("local_id")
    private Long id;
    /**
     * Server-side id, which the JSON calls id.
     */
    @Expose
    @SerializedName("id")
    private Long remoteId;
    @Expose
    @SerializedName("row_order")
    private Integer rowOrder;
    @Expose
    @SerializedName("comments_count")
    private Integer commentsCount;
    @Expose
    @SerializedName("likes_count")
    private Integer likesCount;
    @Expose
    @SerializedName("layout")
    private String layout;
    @Expose
    @SerializedName("col")
    private Integer col;
    @Expose
    @SerializedName("description")
    private String description;
    @Expose
    @SerializedName("current_user_like")
    private Boolean currentUserLike;
    @Expose
    @SerializedName("current_user_comment")
    private Boolean currentUserComment;
    @Expose
    @SerializedName("updated_at")
    private Long updatedAt;
    private long nodeId;
    private Long photoId;
    private Long audioId;
    private Long videoId;
    @Expose
    @SerializedName("photo")
    private Photo photo;
    /**
     * Id for which photo was last loaded or set. Null means not yet resolved, so the next getPhoto
     * goes to the DAO.
     */
    private Long photo__resolvedKey;

    @Expose
    @SerializedName("audio")
    private Audio audio;
    /**
     * Same role as photo__resolvedKey, for audio.
     */
    private Long audio__resolvedKey;

    @Expose
    @SerializedName("video")
    private Video video;
    /**
     * Same role as photo__resolvedKey, for video.
     */
    private Long video__resolvedKey;

    /** Used for active entity operations. */
    private transient DaoSession daoSession;
    /**
     * NoteDao taken from the session. delete, update and refresh test it for null to detect a
     * detached note. Gson skips transient fields by default.
     */
    private transient NoteDao myDao;

    public Note() {
    }

    public Note(Long id) {
        this.id = id;
    }

    /**
     * Sets the stored columns only. The photo, audio and video objects and their resolved keys
     * stay null, so the first getter call on an attached note loads them.
     */
    public Note(Long id, Long remoteId, Integer rowOrder, Integer commentsCount, Integer likesCount, String layout, Integer col, String description, Boolean currentUserLike, Boolean currentUserComment, Long updatedAt, long nodeId, Long photoId, Long audioId, Long videoId) {
        this.id = id;
        this.remoteId = remoteId;
        this.rowOrder = rowOrder;
        this.commentsCount = commentsCount;
        this.likesCount = likesCount;
        this.layout = layout;
        this.col = col;
        this.description = description;
        this.currentUserLike = currentUserLike;
        this.currentUserComment = currentUserComment;
        this.updatedAt = updatedAt;
        this.nodeId = nodeId;
        this.photoId = photoId;
        this.audioId = audioId;
        this.videoId = videoId;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        // Passing null detaches the note, and myDao becomes null with it.
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getNoteDao() : null;
    }

    /**
     * Loads from PhotoDao when the resolved key is null or differs from photoId. For example,
     * after setPhoto with a photo whose id is 5, both values are 5 and no load happens.
     * setPhotoId(7) then makes the next call load id 7. While photoId is null the resolved key
     * stays null, so every call reaches the DAO again.
     */
    public Photo getPhoto() {
        Long __key = this.photoId;
        if (photo__resolvedKey == null || !photo__resolvedKey.equals(__key)) {
            // A cache hit needs no session, so a detached note still returns an already resolved
            // photo. Only a reload throws.
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            PhotoDao targetDao = daoSession.getPhotoDao();
            Photo photoNew = targetDao.load(__key);
            // The DAO load runs unlocked. Only the paired write of object and key is synchronized,
            // so those two change together.
            synchronized (this) {
                photo = photoNew;
            	photo__resolvedKey = __key;
            }
        }
        return photo;
    }

    /**
     * Sets object, id and resolved key as one unit, so the next getPhoto returns this object
     * without a load. Passing null clears the id too.
     */
    public void setPhoto(Photo photo) {
        synchronized (this) {
            this.photo = photo;
            photoId = photo == null ? null : photo.getId();
            photo__resolvedKey = photoId;
        }
    }

    /**
     * Same lazy-load rule as getPhoto, applied to audioId through AudioDao.
     */
    public Audio getAudio() {
        Long __key = this.audioId;
        if (audio__resolvedKey == null || !audio__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            AudioDao targetDao = daoSession.getAudioDao();
            Audio audioNew = targetDao.load(__key);
            synchronized (this) {
                audio = audioNew;
            	audio__resolvedKey = __key;
            }
        }
        return audio;
    }

    /**
     * Like setPhoto, this keeps audio, audioId and its resolved key in step.
     */
    public void setAudio(Audio audio) {
        synchronized (this) {
            this.audio = audio;
            audioId = audio == null ? null : audio.getId();
            audio__resolvedKey = audioId;
        }
    }

    /**
     * Same lazy-load rule as getPhoto, applied to videoId through VideoDao.
     */
    public Video getVideo() {
        Long __key = this.videoId;
        if (video__resolvedKey == null || !video__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            VideoDao targetDao = daoSession.getVideoDao();
            Video videoNew = targetDao.load(__key);
            synchronized (this) {
                video = videoNew;
            	video__resolvedKey = __key;
            }
        }
        return video;
    }

    /**
     * Like setPhoto, this keeps video, videoId and its resolved key in step.
     */
    public void setVideo(Video video) {
        synchronized (this) {
            this.video = video;
            videoId = video == null ? null : video.getId();
            video__resolvedKey = videoId;
        }
    }

    /** Convenient call for {@link AbstractDao#delete(Object)}. Entity must attached to an entity context. */
    public void delete() {
        // Checks myDao rather than daoSession. __setDaoSession sets both together.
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

    @Override
    public Long getRemoteId() {
        return remoteId;
    }

    @Override
    public void setRemoteId(Long remoteId) {
        this.remoteId = remoteId;
    }

    /**
     * Reads 0 when unset so callers get a non-null value. The count getters below follow the same
     * rule.
     */
    @Override
    public Integer getRowOrder() {
        return rowOrder == null ? 0 : rowOrder;
    }

    @Override
    public void setRowOrder(Integer rowOrder) {
        this.rowOrder = rowOrder;
    }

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

    public String getLayout() {
        return layout;
    }

    public void setLayout(String layout) {
        this.layout = layout;
    }

    public Integer getCol() {
        return col;
    }

    public void setCol(Integer col) {
        this.col = col;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * A null flag reads as false, though the stored field may still be null.
     */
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

    public Long getUpdatedAt() {
        return updatedAt == null ? 0 : updatedAt;
    }

    public void setUpdatedAt(Long updatedAt) {
        this.updatedAt = updatedAt;
    }

    public long getNodeId() {
        return nodeId;
    }

    public void setNodeId(long nodeId) {
        this.nodeId = nodeId;
    }

    public Long getPhotoId() {
        return photoId;
    }

    /**
     * Changes only the id. The cached photo keeps its old resolved key, so the next getPhoto on an
     * attached note reloads for the new id.
     */
    public void setPhotoId(Long photoId) {
        this.photoId = photoId;
    }

    public Long getAudioId() {
        return audioId;
    }

    public void setAudioId(Long audioId) {
        this.audioId = audioId;
    }

    public Long getVideoId() {
        return videoId;
    }

    public void setVideoId(Long videoId) {
        this.videoId = videoId;
    }

    @Override
    public String getIdType() {
        return "Note";
    }

    /**
     * An attached note goes through the lazy loader. A detached one, such as a note rebuilt from a
     * parcel, returns the object field as it was set directly and never throws here.
     */
    public Photo getCurrentPhoto(){
        return daoSession != null ? getPhoto(): photo;
    }

    public Audio getCurrentAudio(){
        return daoSession != null ? getAudio(): audio;
    }

    public Video getCurrentVideo(){
        return daoSession != null ? getVideo(): video;
    }

    /**
     * A note without a remoteId returns null here and from getCommentableId.
     */
    @Override
    public Long getLikeableId() {
        return remoteId;
    }

    @Override
    public LikeableType getLikeableType() {
        return LikeableType.Note;
    }

    @Override
    public Long getCommentableId() {
        return remoteId;
    }

    @Override
    public CommentableType getCommentableType() {
        return CommentableType.Note;
    }

    @Override
    public int describeContents () {
        return 0;
    }

    /**
     * Fields are written in a fixed order that createFromParcel reads back in the same order.
     * Adding or moving a field needs the same change in both places. Strings use writeString and
     * boxed values use writeSerializable.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(id);
        dest.writeSerializable(remoteId);
        dest.writeSerializable(rowOrder);
        dest.writeSerializable(commentsCount);
        dest.writeSerializable(likesCount);
        dest.writeString(layout);
        dest.writeSerializable(col);
        dest.writeString(description);
        dest.writeSerializable(currentUserLike);
        dest.writeSerializable(currentUserComment);
        dest.writeSerializable(updatedAt);
        dest.writeSerializable(nodeId);
        dest.writeSerializable(photoId);
        dest.writeSerializable(audioId);
        dest.writeSerializable(videoId);

        // Nested objects go last, after all scalar fields.
        dest.writeParcelable(photo, flags);
        dest.writeParcelable(audio, flags);
        dest.writeParcelable(video, flags);
    }

    /**
     * Rebuilds a note without its session or DAO, so the result stays detached until
     * __setDaoSession is called.
     */
    public static final Creator<Note> CREATOR
            = new Creator<Note>() {
        public Note[] newArray(int size) {
            return new Note[size];
        }

        public Note createFromParcel(Parcel in) {
            Long id = SerializableUtils.toLong(in.readSerializable());
            Long remoteId = SerializableUtils.toLong(in.readSerializable());
            Integer rowOrder = SerializableUtils.toInteger(in.readSerializable());
            Integer commentsCount = SerializableUtils.toInteger(in.readSerializable());
            Integer likesCount = SerializableUtils.toInteger(in.readSerializable());
            String layout = in.readString();
            Integer col = SerializableUtils.toInteger(in.readSerializable());
            String description = in.readString();
            Boolean currentUserLike = SerializableUtils.toBoolean(in.readSerializable());
            Boolean currentUserComment = SerializableUtils.toBoolean(in.readSerializable());
            Long updatedAt = SerializableUtils.toLong(in.readSerializable());
            // Read as a Long and then unboxed into the constructor's long parameter.
            Long nodeId = SerializableUtils.toLong(in.readSerializable());
            Long photoId = SerializableUtils.toLong(in.readSerializable());
            Long audioId = SerializableUtils.toLong(in.readSerializable());
            Long videoId = SerializableUtils.toLong(in.readSerializable());

            // Each class's own loader is passed so the parcel can find that type.
            Photo photo = in.readParcelable(Photo.class.getClassLoader());
            Audio audio = in.readParcelable(Audio.class.getClassLoader());
            Video video = in.readParcelable(Video.class.getClassLoader());

            Note object = new Note(id, remoteId, rowOrder, commentsCount, likesCount, layout, col, description, currentUserLike, currentUserComment, updatedAt, nodeId, photoId, audioId, videoId);
            // Assigned directly rather than through setPhoto, so the ids read above are kept and
            // the resolved keys stay null. Once attached, the note reloads these objects from its
            // DAOs.
            object.photo = photo;
            object.audio = audio;
            object.video = video;

            return object;
        }
    };

}
