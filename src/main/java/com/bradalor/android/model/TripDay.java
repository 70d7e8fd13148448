package com.bradalor.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.bradalor.android.model.inter.Id;
import com.bradalor.android.utils.SerializableUtils;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import de.greenrobot.dao.DaoException;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A day of a trip, stored through TripDayDao. Its nodes load lazily through the attached
 * DaoSession; a detached day keeps the list Gson or the parcel gave it.
 */
public class TripDay extends Id implements Parcelable {

    /**
     * Local key, sent as "local_id"; the server's id is remoteId, sent as "id".
     */
    @Expose
    @SerializedName("local_id")
    private Long id;
    @Expose
    @SerializedName("id")
    private Long remoteId;
    @Expose
    @SerializedName("day")
    private Integer day;
    @Expose
    @SerializedName("trip_date")
    private Date tripDate;
    @Expose
    @SerializedName("updated_at")
    private Long updatedAt;
    /**
     * Not exposed, so Gson never fills it. It is set only by a constructor, the setter or a
     * parcel.
     */
    private long tripId;

    @Expose
    @SerializedName("nodes")
    private List<Node> nodeList;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient TripDayDao myDao;

    public TripDay() {
    }

    public TripDay(Long id) {
        this.id = id;
    }

    public TripDay(Long id, Long remoteId, Integer day, Date tripDate, Long updatedAt, long tripId) {
        this.id = id;
        this.remoteId = remoteId;
        this.day = day;
        this.tripDate = tripDate;
        this.updatedAt = updatedAt;
        this.tripId = tripId;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // Clearing the session also clears myDao, so the two are always set or null together.
        myDao = daoSession != null ? daoSession.getTripDayDao() : null;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<Node> getNodeList() {
        // A list already set by Gson, a parcel or an earlier call is returned without a query,
        // even while attached.
        if (nodeList == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            NodeDao targetDao = daoSession.getNodeDao();
            // The query runs outside the lock. Two threads may both query, but the re-check under
            // the lock keeps only the first result, so every caller sees the same list.
            List<Node> nodeListNew = targetDao._queryTripDay_NodeList(id);
            synchronized (this) {
                if(nodeList == null) {
                    nodeList = nodeListNew;
                }
            }
        }
        return nodeList;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetNodeList() {
        nodeList = null;
    }

    public List<Node> getCurrentNodeList() {
        // When detached, this returns the field as it stands, possibly null, instead of throwing
        // like getNodeList.
        return daoSession != null ? getNodeList() : nodeList;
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

    public Integer getDay() {
        // A missing day reads as 0, so callers never unbox a null.
        return day == null ? 0 : day;
    }

    public void setDay(Integer day) {
        this.day = day;
    }

    public Date getTripDate() {
        return tripDate;
    }

    public void setTripDate(Date tripDate) {
        this.tripDate = tripDate;
    }

    public Long getUpdatedAt() {
        // A missing timestamp reads as 0.
        return updatedAt == null ? 0 : updatedAt;
    }

    public void setUpdatedAt(Long updatedAt) {
        this.updatedAt = updatedAt;
    }

    public long getTripId() {
        return tripId;
    }

    public void setTripId(long tripId) {
        this.tripId = tripId;
    }

    @Override
    public String getIdType() {
        return "TripDay";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(id);
        dest.writeSerializable(remoteId);
        dest.writeSerializable(day);
        dest.writeSerializable(tripDate);
        dest.writeSerializable(updatedAt);
        dest.writeSerializable(tripId);
        // An attached day loads its nodes here, so the parcel carries them. The fields must be
        // read back in exactly this order.
        dest.writeTypedList(getCurrentNodeList());
    }

    public static final Creator<TripDay> CREATOR = new Creator<TripDay>() {
        @Override
        public TripDay[] newArray(int size) {
            return new TripDay[size];
        }

        @Override
        public TripDay createFromParcel(Parcel source) {
            Long id = SerializableUtils.toLong(source.readSerializable());
            Long remoteId = SerializableUtils.toLong(source.readSerializable());
            Integer day = SerializableUtils.toInteger(source.readSerializable());
            Date tripDate = (Date) source.readSerializable();
            Long updatedAt = SerializableUtils.toLong(source.readSerializable());
            // tripId is written boxed from a primitive, so it is never null here and unboxes
            // safely into the constructor.
            Long tripId = SerializableUtils.toLong(source.readSerializable());
            TripDay tripDay = new TripDay(id, remoteId, day, tripDate, updatedAt, tripId);
            // The list is filled here because the new day has no session. getCurrentNodeList then
            // returns these parceled nodes instead of querying.
            tripDay.nodeList = new ArrayList<Node>();
            source.readTypedList(tripDay.nodeList, Node.CREATOR);
            return tripDay;
        }
    };
}
