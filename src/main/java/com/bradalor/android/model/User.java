package com.bradalor.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.bradalor.android.model.inter.Id;
import com.bradalor.android.utils.SerializableUtils;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A user as the server shows it, stored through UserDao as the owner of trips and comments.
 */
public class User extends Id implements Parcelable {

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
    @SerializedName("name")
    private String name;
    @Expose
    @SerializedName("image")
    private String image;
    @Expose
    @SerializedName("latest_publish_trip_name")
    private String latestPublishTripName;

    public User() {
    }

    public User(Long id) {
        this.id = id;
    }

    /**
     * Takes every persisted field, in the same order createFromParcel reads them.
     */
    public User(Long id, Long remoteId, String name, String image, String latestPublishTripName) {
        this.id = id;
        this.remoteId = remoteId;
        this.name = name;
        this.image = image;
        this.latestPublishTripName = latestPublishTripName;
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

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getLatestPublishTripName() {
        return latestPublishTripName;
    }

    public void setLatestPublishTripName(String latestPublishTripName) {
        this.latestPublishTripName = latestPublishTripName;
    }

    @Override
    public String getIdType() {
        return "User";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The ids are written as Serializable rather than as primitives, so a null id, as on a
        // user not yet stored, survives the parcel.
        dest.writeSerializable(id);
        dest.writeSerializable(remoteId);
        // writeString keeps nulls, so a missing name, image or trip name comes back as null.
        dest.writeString(name);
        dest.writeString(image);
        dest.writeString(latestPublishTripName);
    }

    public static final Creator<User> CREATOR = new Creator<User>() {
        @Override
        public User[] newArray(int size) {
            return new User[size];
        }

        @Override
        public User createFromParcel(Parcel source) {
            // These reads must stay in the order writeToParcel writes, or each value lands in the
            // wrong field.
            Long id = SerializableUtils.toLong(source.readSerializable());
            Long remoteId = SerializableUtils.toLong(source.readSerializable());
            String name = source.readString();
            String image = source.readString();
            String latestPublishTripName = source.readString();
            return new User(id, remoteId, name, image, latestPublishTripName);
        }
    };
}
