package com.bradalor.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.bradalor.android.model.inter.Commentable;
import com.bradalor.android.model.inter.Id;
import com.bradalor.android.utils.SerializableUtils;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import de.greenrobot.dao.DaoException;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A trip, stored through TripDao and also parsed from JSON and parcelled. The days, the user and
 * the tip load lazily through the attached DaoSession; a detached trip keeps what Gson or the
 * parcel gave it.
 */
public class Trip extends Id implements Commentable, Parcelable {

    /**
     * Same split as Tip: "local_id" is the database key and "id" the server key, and comments use
     * the server key.
     */
    @Expose
    @SerializedName("local_id")
    private Long id;
    @Expose
    @SerializedName("id")
    private Long remoteId;
    @Expose
    @SerializedName("name")
    private String name;
    @Expose
    @SerializedName("photos_count")
    private Integer photosCount;
    @Expose
    @SerializedName("views_count")
    private Integer viewsCount;
    @Expose
    @SerializedName("likes_count")
    private Integer likesCount;
    @Expose
    @SerializedName("comments_count")
    private Integer commentsCount;
    @Expose
    @SerializedName("favorites_count")
    private Integer favoritesCount;
    @Expose
    @SerializedName("days")
    private Integer days;
    @Expose
    @SerializedName("start_date")
    private Date startDate;
    @Expose
    @SerializedName("end_date")
    private Date endDate;
    @Expose
    @SerializedName("updated_at")
    private Long updatedAt;
    private Long syncAt;
    @Expose
    @SerializedName("front_cover_photo_url")
    private String frontCoverPhotoUrl;
    @Expose
    @SerializedName("front_cover_photo_id")
    private Long frontCoverPhotoId;
    private Long frontCoverLocalId;
    @Expose
    @SerializedName("privacy")
    private Boolean privacy;
    @Expose
    @SerializedName("password")
    private String password;
    @Expose
    @SerializedName("featured")
    private Boolean featured;
    @Expose
    @SerializedName("state")
    private String state;
    @Expose
    @SerializedName("source")
    private String source;
    @Expose
    @SerializedName("serial_id")
    private Long serialId;
    @Expose
    @SerializedName("serial_position")
    private Integer serialPosition;
    @Expose
    @SerializedName("serial_next_id")
    private Long serialNextId;
    @Expose
    @SerializedName("current_user_favorite")
    private Boolean currentUserFavorite;
    @Expose
    @SerializedName("current_user_comment")
    private Boolean currentUserComment;
    private Integer tripOrder;
    private Long userId;
    private Long tipId;

    @Expose
    @SerializedName("trip_days")
    private List<TripDay> tripDayList;

    @Expose
    @SerializedName("user")
    private User user;
    /**
     * The key the cached user was loaded for. getUser reloads whenever it differs from userId.
     */
    private Long user__resolvedKey;

    @Expose
    @SerializedName("tip")
    private Tip tip;
    private Long tip__resolvedKey;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient TripDao myDao;

    public Trip() {
    }

    public Trip(Long id) {
        this.id = id;
    }

    /**
     * Parameter order follows the read order in createFromParcel. The relations themselves are not
     * passed here.
     */
    public Trip(Long id, Long remoteId, String name, Integer photosCount, Integer viewsCount, Integer likesCount, Integer commentsCount, Integer favoritesCount, Integer days, Date startDate, Date endDate, Long updatedAt, Long syncAt, String frontCoverPhotoUrl, Long frontCoverPhotoId, Long frontCoverLocalId, Boolean privacy, String password, Boolean featured, String state, String source, Long serialId, Integer serialPosition, Long serialNextId, Boolean currentUserFavorite, Boolean currentUserComment, Integer tripOrder, Long userId, Long tipId) {
        this.id = id;
        this.remoteId = remoteId;
        this.name = name;
        this.photosCount = photosCount;
        this.viewsCount = viewsCount;
        this.likesCount = likesCount;
        this.commentsCount = commentsCount;
        this.favoritesCount = favoritesCount;
        this.days = days;
        this.startDate = startDate;
        this.endDate = endDate;
        this.updatedAt = updatedAt;
        this.syncAt = syncAt;
        this.frontCoverPhotoUrl = frontCoverPhotoUrl;
        this.frontCoverPhotoId = frontCoverPhotoId;
        this.frontCoverLocalId = frontCoverLocalId;
        this.privacy = privacy;
        this.password = password;
        this.featured = featured;
        this.state = state;
        this.source = source;
        this.serialId = serialId;
        this.serialPosition = serialPosition;
        this.serialNextId = serialNextId;
        this.currentUserFavorite = currentUserFavorite;
        this.currentUserComment = currentUserComment;
        this.tripOrder = tripOrder;
        this.userId = userId;
        this.tipId = tipId;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getTripDao() : null;
    }

    /**
     * Returns the cached user only while user__resolvedKey equals userId. A trip from JSON or a
     * parcel has no resolved key, so this throws on it while detached even when user is set.
     * getCurrentUser is the call for such trips.
     */
    public User getUser() {
        Long __key = this.userId;
        if (user__resolvedKey == null || !user__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            UserDao targetDao = daoSession.getUserDao();
            // Loaded outside the lock, so a concurrent call may load the same row and the last
            // assignment wins.
            User userNew = targetDao.load(__key);
            synchronized (this) {
                user = userNew;
                user__resolvedKey = __key;
            }
        }
        return user;
    }

    /**
     * Takes the user's local id as the foreign key and marks it resolved, so no reload follows. A
     * user without a local id leaves userId null, and the next getUser queries again.
     */
    public void setUser(User user) {
        synchronized (this) {
            this.user = user;
            userId = user == null ? null : user.getId();
            user__resolvedKey = userId;
        }
    }

    /**
     * Same rules as getUser, keyed by tipId.
     */
    public Tip getTip() {
        Long __key = this.tipId;
        if (tip__resolvedKey == null || !tip__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            TipDao targetDao = daoSession.getTipDao();
            Tip tipNew = targetDao.load(__key);
            synchronized (this) {
                tip = tipNew;
                tip__resolvedKey = __key;
            }
        }
        return tip;
    }

    /**
     * Like setUser, the tip's local id becomes tipId. A tip with no id is reloaded on the next
     * getTip.
     */
    public void setTip(Tip tip) {
        synchronized (this) {
            this.tip = tip;
            tipId = tip == null ? null : tip.getId();
            tip__resolvedKey = tipId;
        }
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<TripDay> getTripDayList() {
        // Same lazy load as Tip's text list: it is queried by the local id outside the lock, and
        // only the first result is kept.
        if (tripDayList == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            TripDayDao targetDao = daoSession.getTripDayDao();
            List<TripDay> tripDayListNew = targetDao._queryTrip_TripDayList(id);
            synchronized (this) {
                if(tripDayList == null) {
                    tripDayList = tripDayListNew;
                }
            }
        }
        return tripDayList;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetTripDayList() {
        tripDayList = null;
    }

    /** Convenient call for {@link AbstractDao#delete(Object)}. Entity must attached to an entity context. */
    public void delete() {
        // delete, update and refresh need an attached trip. A trip from JSON or a parcel has no
        // DAO, so these throw DaoException on it.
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

    /**
     * These three let writeToParcel serve both attached and detached trips. Attached ones resolve
     * through the database and detached ones return the fields.
     */
    public List<TripDay> getCurrentTripDayList() {
        return daoSession != null ? getTripDayList() : tripDayList;
    }

    public User getCurrentUser() {
        return daoSession != null ? getUser() : user;
    }

    public Tip getCurrentTip() {
        return daoSession != null ? getTip() : tip;
    }

    @Override
    public Long getId() {
        return id;
    }

    @Override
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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getPhotosCount() {
        return photosCount;
    }

    public void setPhotosCount(Integer photosCount) {
        this.photosCount = photosCount;
    }

    public Integer getViewsCount() {
        return viewsCount;
    }

    public void setViewsCount(Integer viewsCount) {
        this.viewsCount = viewsCount;
    }

    public Integer getLikesCount() {
        return likesCount;
    }

    public void setLikesCount(Integer likesCount) {
        this.likesCount = likesCount;
    }

    /**
     * Null counts and flags read as 0 or false in these getters, but the parcel writes the raw
     * fields, so null comes back null.
     */
    @Override
    public Integer getCommentsCount() {
        return commentsCount == null ? 0 : commentsCount;
    }

    @Override
    public void setCommentsCount(Integer commentsCount) {
        this.commentsCount = commentsCount;
    }

    public Integer getFavoritesCount() {
        return favoritesCount;
    }

    public void setFavoritesCount(Integer favoritesCount) {
        this.favoritesCount = favoritesCount;
    }

    public Integer getDays() {
        return days == null ? 0 : days;
    }

    public void setDays(Integer days) {
        this.days = days;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public Long getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(Long updatedAt) {
        this.updatedAt = updatedAt;
    }

    public Long getSyncAt() {
        return syncAt;
    }

    public void setSyncAt(Long syncAt) {
        this.syncAt = syncAt;
    }

    public String getFrontCoverPhotoUrl() {
        return frontCoverPhotoUrl;
    }

    public void setFrontCoverPhotoUrl(String frontCoverPhotoUrl) {
        this.frontCoverPhotoUrl = frontCoverPhotoUrl;
    }

    public Long getFrontCoverPhotoId() {
        return frontCoverPhotoId;
    }

    public void setFrontCoverPhotoId(Long frontCoverPhotoId) {
        this.frontCoverPhotoId = frontCoverPhotoId;
    }

    public Long getFrontCoverLocalId() {
        return frontCoverLocalId;
    }

    public void setFrontCoverLocalId(Long frontCoverLocalId) {
        this.frontCoverLocalId = frontCoverLocalId;
    }

    /**
     * An unset flag reads as false.
     */
    public Boolean getPrivacy() {
        return privacy == null ? false : privacy;
    }

    public void setPrivacy(Boolean privacy) {
        this.privacy = privacy;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public boolean isFeatured() {
        return featured == null ? false : featured;
    }

    public void setFeatured(Boolean featured) {
        this.featured = featured;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public Long getSerialId() {
        return serialId;
    }

    public void setSerialId(Long serialId) {
        this.serialId = serialId;
    }

    public Integer getSerialPosition() {
        return serialPosition;
    }

    public void setSerialPosition(Integer serialPosition) {
        this.serialPosition = serialPosition;
    }

    public Long getSerialNextId() {
        return serialNextId;
    }

    public void setSerialNextId(Long serialNextId) {
        this.serialNextId = serialNextId;
    }

    public Boolean getCurrentUserFavorite() {
        return currentUserFavorite;
    }

    public void setCurrentUserFavorite(Boolean currentUserFavorite) {
        this.currentUserFavorite = currentUserFavorite;
    }

    @Override
    public Boolean getCurrentUserComment() {
        return currentUserComment == null ? false : currentUserComment;
    }

    @Override
    public void setCurrentUserComment(Boolean currentUserComment) {
        this.currentUserComment = currentUserComment;
    }

    public Integer getTripOrder() {
        return tripOrder;
    }

    public void setTripOrder(Integer tripOrder) {
        this.tripOrder = tripOrder;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public Long getTipId() {
        return tipId;
    }

    public void setTipId(Long tipId) {
        this.tipId = tipId;
    }


    @Override
    public String getIdType() {
        return "Trip";
    }

    /**
     * Comments attach to the server id, so a trip with no remoteId gives null here.
     */
    @Override
    public Long getCommentableId() {
        return remoteId;
    }

    @Override
    public CommentableType getCommentableType() {
        return CommentableType.Trip;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Field order must match createFromParcel one for one, since inserting a field on one side
     * shifts every read after it. Boxed values go through writeSerializable so null survives.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(id);
        dest.writeSerializable(remoteId);
        dest.writeString(name);
        dest.writeSerializable(photosCount);
        dest.writeSerializable(viewsCount);
        dest.writeSerializable(likesCount);
        dest.writeSerializable(commentsCount);
        dest.writeSerializable(favoritesCount);
        dest.writeSerializable(days);
        // Dates go as Serializable objects and come back by cast, so null dates survive too.
        dest.writeSerializable(startDate);
        dest.writeSerializable(endDate);
        dest.writeSerializable(updatedAt);
        dest.writeSerializable(syncAt);
        dest.writeString(frontCoverPhotoUrl);
        dest.writeSerializable(frontCoverPhotoId);
        dest.writeSerializable(frontCoverLocalId);
        dest.writeSerializable(privacy);
        dest.writeString(password);
        dest.writeSerializable(featured);
        dest.writeString(state);
        dest.writeString(source);
        dest.writeSerializable(serialId);
        dest.writeSerializable(serialPosition);
        dest.writeSerializable(serialNextId);
        dest.writeSerializable(currentUserFavorite);
        dest.writeSerializable(currentUserComment);
        dest.writeSerializable(tripOrder);
        dest.writeSerializable(userId);
        dest.writeSerializable(tipId);
        // Relations are written last, after their keys. For an attached trip these calls load from
        // the database. A null day list arrives as an empty list.
        dest.writeTypedList(getCurrentTripDayList());
        dest.writeParcelable(getCurrentUser(), flags);
        // A null user or tip is written as a null marker and read back as null.
        dest.writeParcelable(getCurrentTip(), flags);
    }

    public static final Creator<Trip> CREATOR = new Creator<Trip>() {
        @Override
        public Trip[] newArray(int size) {
            return new Trip[size];
        }

        @Override
        public Trip createFromParcel(Parcel in) {
            Long id = SerializableUtils.toLong(in.readSerializable());
            Long remoteId = SerializableUtils.toLong(in.readSerializable());
            String name = in.readString();
            Integer photosCount = SerializableUtils.toInteger(in.readSerializable());
            Integer viewsCount = SerializableUtils.toInteger(in.readSerializable());
            Integer likesCount = SerializableUtils.toInteger(in.readSerializable());
            Integer commentsCount = SerializableUtils.toInteger(in.readSerializable());
            Integer favoritesCount = SerializableUtils.toInteger(in.readSerializable());
            Integer days = SerializableUtils.toInteger(in.readSerializable());
            // A direct cast, because writeToParcel stored a Date or null here.
            Date startDate = (Date) in.readSerializable();
            Date endDate = (Date) in.readSerializable();
            Long updatedAt = SerializableUtils.toLong(in.readSerializable());
            Long syncAt = SerializableUtils.toLong(in.readSerializable());
            String frontCoverPhotoUrl = in.readString();
            Long frontCoverPhotoId = SerializableUtils.toLong(in.readSerializable());
            Long frontCoverLocalId = SerializableUtils.toLong(in.readSerializable());
            Boolean privacy = SerializableUtils.toBoolean(in.readSerializable());
            String password = in.readString();
            Boolean featured = SerializableUtils.toBoolean(in.readSerializable());
            String state = in.readString();
            String source = in.readString();
            Long serialId = SerializableUtils.toLong(in.readSerializable());
            Integer serialPosition = SerializableUtils.toInteger(in.readSerializable());
            Long serialNextId = SerializableUtils.toLong(in.readSerializable());
            Boolean currentUserFavorite = SerializableUtils.toBoolean(in.readSerializable());
            Boolean currentUserComment = SerializableUtils.toBoolean(in.readSerializable());
            Integer tripOrder = SerializableUtils.toInteger(in.readSerializable());
            Long userId = SerializableUtils.toLong(in.readSerializable());
            Long tipId = SerializableUtils.toLong(in.readSerializable());
            Trip trip = new Trip(id, remoteId, name, photosCount, viewsCount, likesCount, commentsCount, favoritesCount, days, startDate, endDate, updatedAt, syncAt, frontCoverPhotoUrl, frontCoverPhotoId, frontCoverLocalId, privacy, password, featured, state, source, serialId, serialPosition, serialNextId, currentUserFavorite, currentUserComment, tripOrder, userId, tipId);
            // Filled from the parcel, so the detached trip has its days without TripDayDao.
            trip.tripDayList = new ArrayList<TripDay>();
            in.readTypedList(trip.tripDayList, TripDay.CREATOR);
            // user and tip are set without resolved keys, so once the trip is attached, getUser
            // and getTip reload them by userId and tipId.
            trip.user = in.readParcelable(User.class.getClassLoader());
            trip.tip = in.readParcelable(Tip.class.getClassLoader());
            return trip;
        }
    };
}
