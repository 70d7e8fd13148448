package com.bradalor.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.bradalor.android.model.inter.Id;
import com.bradalor.android.utils.SerializableUtils;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Photo of a note, stored through PhotoDao. "local_id" is the local key and "id" the server id.
 */
public class Photo extends Id implements Parcelable {

    /**
     * The local key is mapped to "local_id" and the server key to "id", so a JSON "id" fills
     * remoteId, not id.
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
    private String localUrl;
    @Expose
    @SerializedName("image_width")
    private Integer imageWidth;
    @Expose
    @SerializedName("image_height")
    private Integer imageHeight;
    @Expose
    @SerializedName("exif_date_time_original")
    private Long exifDateTimeOriginal;
    @Expose
    @SerializedName("exif_lat")
    private Double exifLat;
    @Expose
    @SerializedName("exif_lng")
    private Double exifLng;

    public Photo() {
    }

    public Photo(Long id) {
        this.id = id;
    }

    public Photo(Long id, Long remoteId, String url, String localUrl, Integer imageWidth, Integer imageHeight, Long exifDateTimeOriginal, Double exifLat, Double exifLng) {
        this.id = id;
        this.remoteId = remoteId;
        this.url = url;
        this.localUrl = localUrl;
        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;
        this.exifDateTimeOriginal = exifDateTimeOriginal;
        this.exifLat = exifLat;
        this.exifLng = exifLng;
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

    /**
     * Returns 0 for an unknown width, but writeToParcel sends the raw field, so null survives a
     * parcel round trip. Anything dividing width by height must allow for 0.
     */
    public Integer getImageWidth() {
        return imageWidth == null ? 0 : imageWidth;
    }

    public void setImageWidth(Integer imageWidth) {
        this.imageWidth = imageWidth;
    }

    public Integer getImageHeight() {
        return imageHeight == null ? 0 : imageHeight;
    }

    public void setImageHeight(Integer imageHeight) {
        this.imageHeight = imageHeight;
    }

    /**
     * An unknown capture time reads as 0, which sorts before every real time.
     */
    public Long getExifDateTimeOriginal() {
        return exifDateTimeOriginal == null ? 0l : exifDateTimeOriginal;
    }

    public void setExifDateTimeOriginal(Long exifDateTimeOriginal) {
        this.exifDateTimeOriginal = exifDateTimeOriginal;
    }

    /**
     * Unlike width, height and time, the coordinates return null when unknown.
     */
    public Double getExifLat() {
        return exifLat;
    }

    public void setExifLat(Double exifLat) {
        this.exifLat = exifLat;
    }

    public Double getExifLng() {
        return exifLng;
    }

    public void setExifLng(Double exifLng) {
        this.exifLng = exifLng;
    }

    @Override
    public String getIdType() {
        return "Photo";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Every boxed field goes through writeSerializable so null survives. The order must match
     * createFromParcel field for field.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(id);
        dest.writeSerializable(remoteId);
        dest.writeString(url);
        dest.writeString(localUrl);
        dest.writeSerializable(imageWidth);
        dest.writeSerializable(imageHeight);
        dest.writeSerializable(exifDateTimeOriginal);
        dest.writeSerializable(exifLat);
        dest.writeSerializable(exifLng);
    }

    public static final Creator<Photo> CREATOR = new Creator<Photo>() {
        @Override
        public Photo[] newArray(int size) {
            return new Photo[size];
        }

        @Override
        public Photo createFromParcel(Parcel source) {
            // Each value is read in the order writeToParcel wrote it and passed through
            // SerializableUtils before reaching the full constructor.
            Long id = SerializableUtils.toLong(source.readSerializable());
            Long remoteId = SerializableUtils.toLong(source.readSerializable());
            String url = source.readString();
            String localUrl = source.readString();
            Integer imageWidth = SerializableUtils.toInteger(source.readSerializable());
            Integer imageHeight = SerializableUtils.toInteger(source.readSerializable());
            Long exifDateTimeOriginal = SerializableUtils.toLong(source.readSerializable());
            Double exifLat = SerializableUtils.toDouble(source.readSerializable());
            Double exifLng = SerializableUtils.toDouble(source.readSerializable());
            return new Photo(id, remoteId, url, localUrl, imageWidth, imageHeight, exifDateTimeOriginal, exifLat, exifLng);
        }
    };
}
