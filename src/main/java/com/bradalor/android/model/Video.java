package com.bradalor.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.bradalor.android.model.inter.Id;
import com.bradalor.android.utils.SerializableUtils;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Video of a note, stored through VideoDao. "local_id" is the local key and "id" the server id.
 */
public class Video extends Id implements Parcelable {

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
    @SerializedName("url")
    private String url;
    /**
     * Not exposed, so Gson neither reads nor writes it. It survives only through the constructor,
     * the setter and the parcel.
     */
    private String localUrl;
    @Expose
    @SerializedName("video_width")
    private Integer videoWidth;
    @Expose
    @SerializedName("video_height")
    private Integer videoHeight;
    @Expose
    @SerializedName("time_length")
    private Integer timeLength;
    @Expose
    @SerializedName("recorded_at")
    private Long recordedAt;

    public Video() {
    }

    public Video(Long id) {
        this.id = id;
    }

    /**
     * Takes every field, in the same order the parcel carries them.
     */
    public Video(Long id, Long remoteId, String url, String localUrl, Integer videoWidth, Integer videoHeight, Integer timeLength, Long recordedAt) {
        this.id = id;
        this.remoteId = remoteId;
        this.url = url;
        this.localUrl = localUrl;
        this.videoWidth = videoWidth;
        this.videoHeight = videoHeight;
        this.timeLength = timeLength;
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

    public Integer getVideoWidth() {
        // Width, height and length read as 0 when the server sent none, so callers never unbox a
        // null.
        return videoWidth == null ? 0 : videoWidth;
    }

    public void setVideoWidth(Integer videoWidth) {
        this.videoWidth = videoWidth;
    }

    public Integer getVideoHeight() {
        return videoHeight == null ? 0 : videoHeight;
    }

    public void setVideoHeight(Integer videoHeight) {
        this.videoHeight = videoHeight;
    }

    public Integer getTimeLength() {
        return timeLength == null ? 0 : timeLength;
    }

    public void setTimeLength(Integer timeLength) {
        this.timeLength = timeLength;
    }

    public Long getRecordedAt() {
        // The long literal keeps both branches Long, and a missing time reads as 0.
        return recordedAt == null ? 0l : recordedAt;
    }

    public void setRecordedAt(Long recordedAt) {
        this.recordedAt = recordedAt;
    }

    @Override
    public String getIdType() {
        return "Video";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Boxed values go through writeSerializable so nulls survive. Getters turn them into 0,
        // but the parcel keeps the null.
        dest.writeSerializable(id);
        dest.writeSerializable(remoteId);
        dest.writeString(url);
        dest.writeString(localUrl);
        dest.writeSerializable(videoWidth);
        dest.writeSerializable(videoHeight);
        dest.writeSerializable(timeLength);
        dest.writeSerializable(recordedAt);
    }

    public static final Creator<Video> CREATOR = new Creator<Video>() {
        @Override
        public Video[] newArray(int size) {
            return new Video[size];
        }

        @Override
        public Video createFromParcel(Parcel source) {
            // These reads must stay in the order writeToParcel writes, or each value lands in the
            // wrong field.
            Long id = SerializableUtils.toLong(source.readSerializable());
            Long remoteId = SerializableUtils.toLong(source.readSerializable());
            String url = source.readString();
            String localUrl = source.readString();
            Integer videoWidth = SerializableUtils.toInteger(source.readSerializable());
            Integer videoHeight = SerializableUtils.toInteger(source.readSerializable());
            Integer timeLength = SerializableUtils.toInteger(source.readSerializable());
            Long recordedAt = SerializableUtils.toLong(source.readSerializable());
            return new Video(id, remoteId, url, localUrl, videoWidth, videoHeight, timeLength, recordedAt);
        }
    };
}
