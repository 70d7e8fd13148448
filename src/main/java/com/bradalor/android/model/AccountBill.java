package com.bradalor.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.bradalor.android.utils.SerializableUtils;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A bill of an AccountBook, stored through AccountBillDao under its book.
 */
public class AccountBill implements Parcelable {

    /**
     * local_id is the id on the phone; the JSON id is the server's and is held as remoteId.
     */
    @Expose
    @SerializedName("local_id")
    private Long id;
    @Expose
    @SerializedName("id")
    private Long remoteId;
    private Long accountBookId;

    public AccountBill() {
    }

    public AccountBill(Long id) {
        this.id = id;
    }

    public AccountBill(Long id, Long remoteId, Long accountBookId) {
        this.id = id;
        this.remoteId = remoteId;
        this.accountBookId = accountBookId;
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

    public Long getAccountBookId() {
        return accountBookId;
    }

    public void setAccountBookId(Long accountBookId) {
        this.accountBookId = accountBookId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The three ids go out in this order, and createFromParcel reads them back in the same
        // order, so change both together.
        dest.writeSerializable(id);
        dest.writeSerializable(remoteId);
        dest.writeSerializable(accountBookId);
    }

    public static final Creator<AccountBill> CREATOR = new Creator<AccountBill>() {
        @Override
        public AccountBill[] newArray(int size) {
            return new AccountBill[size];
        }

        @Override
        public AccountBill createFromParcel(Parcel source) {
            // SerializableUtils.toLong turns each value back into a Long, in the order
            // writeToParcel wrote them.
            Long id = SerializableUtils.toLong(source.readSerializable());
            Long remoteId = SerializableUtils.toLong(source.readSerializable());
            Long accountBookId = SerializableUtils.toLong(source.readSerializable());
            return new AccountBill(id, remoteId, accountBookId);
        }
    };
}
