/*
 * Describes an audio recording as a Gson-mapped model and a Parcelable, keyed by a local id and a
 * server-side remoteId. Gson fills the exposed fields from their JSON keys, while localUrl lives
 * only locally and in parcels. The null-safe getters report 0 for a missing length or recording
 * time. CREATOR rebuilds an instance from the values that writeToParcel wrote, in the same order.
 */
package com.bradalor.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.bradalor.android.model.inter.Id;
import com.bradalor.android.utils.SerializableUtils;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Audio extends Id implements Parcelable  {

    @Expose
    @SerializedName("local_id")
    private Long id;
    @Expose
    @SerializedName("id")
    private Long remoteId;
    @Expose
    @SerializedName("time_length")
    private Integer timeLength;
    @Expose
    @SerializedName("url")
    private String url;
    private String localUrl;
    @Expose
    @SerializedName("origin_url")
    private String originUrl;

    @Expose
    @SerializedName("recorded_at")
    private Long recordedAt;

    public Audio() {
    }

    public Audio(Long id) {
        this.id = id;
    }

    public Audio(Long id, Long remoteId, Integer timeLength, String url, String localUrl, String originUrl, Long recordedAt) {
        this.id = id;
        this.remoteId = remoteId;
        this.timeLength = timeLength;
        this.url = url;
        this.localUrl = localUrl;
        this.originUrl = originUrl;
        this.recordedAt = recordedAt;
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

    public Integer getTimeLength() {
        // A null length reads as 0, so callers can unbox without a null check.
        return timeLength == null ? 0 : timeLength;
    }

    public void setTimeLength(Integer timeLength) {
        this.timeLength = timeLength;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getLocalUrl() {
        return localUrl;
    }

    public void setLocalUrl(String localUrl) {
        this.localUrl = localUrl;
    }

    public String getOriginUrl() {
        return originUrl;
    }

    public void setOriginUrl(String originUrl) {
        this.originUrl = originUrl;
    }

    public Long getRecordedAt() {
        // An unset recording time likewise reads as 0.
        return recordedAt == null ? 0l : recordedAt;
    }

    public void setRecordedAt(Long recordedAt) {
        this.recordedAt = recordedAt;
    }

    @Override
    public String getIdType() {
        return "Audio";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Boxed numbers are written as Serializable so that null survives the round trip; each
        // read in createFromParcel must follow this exact order.
        dest.writeSerializable(id);
        dest.writeSerializable(remoteId);
        dest.writeSerializable(timeLength);
        dest.writeString(url);
        dest.writeString(localUrl);
        dest.writeString(originUrl);
        dest.writeSerializable(recordedAt);
    }

    public static final Creator<Audio> CREATOR = new Creator<Audio>() {
        @Override
        public Audio[] newArray(int size) {
            return new Audio[size];
        }

        @Override
        public Audio createFromParcel(Parcel source) {
            // SerializableUtils converts each read value back to its boxed type; the seven reads
            // mirror the seven writes in writeToParcel.
            Long id = SerializableUtils.toLong(source.readSerializable());
            Long remoteId = SerializableUtils.toLong(source.readSerializable());
            Integer timeLength = SerializableUtils.toInteger(source.readSerializable());
            String url = source.readString();
            String localUrl = source.readString();
            String originUrl = source.readString();
            Long recordedAt = SerializableUtils.toLong(source.readSerializable());
            // Passes the parcel values to the full constructor unchanged, so a null timeLength or
            // recordedAt stays null in the field while the getters still report 0.
            return new Audio(id, remoteId, timeLength, url, localUrl, originUrl, recordedAt);
        }
    };

}
