/*
 * Holds one account book as a greenDAO entity that Gson also reads from and writes to JSON, and
 * that Android passes between components as a Parcelable. Scalar fields come from the database row
 * or from JSON. The bill list is filled by Gson or the parcel, or is loaded lazily through the
 * attached DaoSession. __setDaoSession must run before getAccountBillList can query and before
 * delete, update and refresh can work; until then they throw DaoException. The parcel write order
 * and read order must match field by field.
 */
package com.bradalor.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.bradalor.android.model.inter.Id;
import com.bradalor.android.utils.SerializableUtils;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import de.greenrobot.dao.DaoException;

import java.util.ArrayList;
import java.util.List;

public class AccountBook extends Id implements Parcelable {

    /**
     * Local database key; in JSON it travels as local_id, while the server's id fills remoteId.
     */
    @Expose
    @SerializedName("local_id")
    private Long id;
    @Expose
    @SerializedName("id")
    private Long remoteId;
    @Expose
    @SerializedName("headcount")
    private Integer headCount;
    @Expose
    @SerializedName("privacy")
    private Boolean privacy;
    @Expose
    @SerializedName("updated_at")
    private Long updatedAt;

    /**
     * Null until it is loaded from the database or set by Gson or the parcel creator; once
     * non-null, the getter returns it as is without a query.
     */
    @Expose
    @SerializedName("account_bills")
    private List<AccountBill> accountBillList;

    /**
     * Used to resolve relations
     */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient AccountBookDao myDao;

    public AccountBook() {
    }

    public AccountBook(Long id) {
        this.id = id;
    }

    public AccountBook(Long id, Long remoteId, Integer headCount, Boolean privacy, Long updatedAt) {
        this.id = id;
        this.remoteId = remoteId;
        this.headCount = headCount;
        this.privacy = privacy;
        this.updatedAt = updatedAt;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // Caches the entity's own DAO so delete, update and refresh need no lookup; passing null
        // detaches the entity again.
        myDao = daoSession != null ? daoSession.getAccountBookDao() : null;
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

    public Integer getHeadCount() {
        return headCount;
    }

    public void setHeadCount(Integer headCount) {
        this.headCount = headCount;
    }

    public Boolean getPrivacy() {
        return privacy;
    }

    public void setPrivacy(Boolean privacy) {
        this.privacy = privacy;
    }

    public Long getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(Long updatedAt) {
        this.updatedAt = updatedAt;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<AccountBill> getAccountBillList() {
        if (accountBillList == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            AccountBillDao targetDao = daoSession.getAccountBillDao();
            // The query runs outside the lock; if another thread stored a list meanwhile, the
            // check below keeps that one and discards this result.
            List<AccountBill> accountBillListNew = targetDao._queryAccountBook_AccountBillList(id);
            synchronized (this) {
                if(accountBillList == null) {
                    accountBillList = accountBillListNew;
                }
            }
        }
        return accountBillList;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetAccountBillList() {
        accountBillList = null;
    }

    /** Convenient call for {@link AbstractDao#delete(Object)}. Entity must attached to an entity context. */
    public void delete() {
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

    @Override
    public String getIdType() {
        return "AccountBook";
    }

    public List<AccountBill> getCurrentAccountBillList() {
        // Detached instances, such as those just built by Gson or CREATOR, return the field as it
        // stands, possibly null, instead of throwing DaoException.
        return daoSession != null ? getAccountBillList() : accountBillList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(this.id);
        dest.writeSerializable(this.remoteId);
        dest.writeSerializable(this.headCount);
        dest.writeSerializable(this.privacy);
        dest.writeSerializable(this.updatedAt);
        // Writes the field directly, so an unloaded relation is not queried from the database
        // here.
        dest.writeTypedList(accountBillList);
    }

    public static final Creator<AccountBook> CREATOR = new Creator<AccountBook>() {
        @Override
        public AccountBook[] newArray(int size) {
            return new AccountBook[size];
        }

        @Override
        public AccountBook createFromParcel(Parcel source) {
            Long id = SerializableUtils.toLong(source.readSerializable());
            Long remoteId = SerializableUtils.toLong(source.readSerializable());
            Integer headCount = SerializableUtils.toInteger(source.readSerializable());
            Boolean privacy = SerializableUtils.toBoolean(source.readSerializable());
            Long updatedAt = SerializableUtils.toLong(source.readSerializable());
            // Because the list is assigned non-null, getAccountBillList on this copy returns it
            // without querying, even after reattaching, until resetAccountBillList is called.
            List<AccountBill> accountBillList = new ArrayList<AccountBill>();
            source.readTypedList(accountBillList, AccountBill.CREATOR);
            // The copy has no DaoSession, so delete, update and refresh throw until
            // __setDaoSession is called.
            AccountBook accountBook = new AccountBook(id, remoteId, headCount, privacy, updatedAt);
            accountBook.accountBillList = accountBillList;
            return accountBook;
        }
    };
}
