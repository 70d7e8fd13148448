package com.bradalor.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.bradalor.android.utils.SerializableUtils;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One paragraph of a Tip, stored through TipTextDao under its tip.
 */
public class TipText implements Parcelable {

    private Long id;
    @Expose
    @SerializedName("text")
    private String text;
    private Long tipId;

    public TipText() {
    }

    public TipText(Long id) {
        this.id = id;
    }

    public TipText(Long id, String text, Long tipId) {
        this.id = id;
        this.text = text;
        this.tipId = tipId;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public Long getTipId() {
        return tipId;
    }

    public void setTipId(Long tipId) {
        this.tipId = tipId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order must match createFromParcel. Boxed ids go through writeSerializable so null ids
     * survive.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(id);
        dest.writeString(text);
        dest.writeSerializable(tipId);
    }

    public static final Creator<TipText> CREATOR = new Creator<TipText>() {
        @Override
        public TipText[] newArray(int size) {
            return new TipText[size];
        }

        @Override
        public TipText createFromParcel(Parcel source) {
            Long id = SerializableUtils.toLong(source.readSerializable());
            String text = source.readString();
            Long tipId = SerializableUtils.toLong(source.readSerializable());
            return new TipText(id, text, tipId);
        }
    };
}
