/*
 * Memo holds a price (amount and currency, both as text) and a time with its unit, plus a local id
 * and a remote id. Gson maps the fields marked @Expose to the JSON keys in their annotations. The
 * Parcelable methods let a Memo travel between Android components. They write each field in a
 * fixed order that the CREATOR reads back in the same order. toString renders the four price and
 * time fields as a JSON-like string and leaves both ids out.
 */
package com.bradalor.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.bradalor.android.model.inter.Id;
import com.bradalor.android.utils.SerializableUtils;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Memo extends Id implements Parcelable {
    @Expose
    @SerializedName("local_id")
    private Long id;
    private Long remoteId;
    @Expose
    @SerializedName("price_amount")
    private String priceAmount;
    @Expose
    @SerializedName("price_currency")
    private String priceCurrency;
    @Expose
    @SerializedName("time")
    private String time;
    @Expose
    @SerializedName("time_unit")
    private String timeUnit;

    /**
     * Rebuilds a Memo by reading values in exactly the order writeToParcel writes them; if one
     * side is reordered without the other, every later field reads the wrong value.
     */
    public static final Creator<Memo> CREATOR = new Creator<Memo>() {
        @Override
        public Memo[] newArray(int size) {
            return new Memo[size];
        }

        @Override
        public Memo createFromParcel(Parcel source) {
            // The ids are written with writeSerializable so a null Long survives the trip;
            // SerializableUtils.toLong turns the read value back into a Long.
            Serializable sId = source.readSerializable();
            Long id = SerializableUtils.toLong(sId);
            Serializable sRemoteId = source.readSerializable();
            Long remoteId = SerializableUtils.toLong(sRemoteId);
            String priceAmount = source.readString();
            String priceCurrency = source.readString();
            String time = source.readString();
            String timeUnit = source.readString();
            Memo memo = new Memo(id, remoteId, priceAmount, priceCurrency, time, timeUnit);
            return memo;
        }
    };

    public Memo() {
    }

    public Memo(Long id) {
        this.id = id;
    }

    public Memo(Long id, Long remoteId, String priceAmount, String priceCurrency, String time, String timeUnit) {
        this.id = id;
        this.remoteId = remoteId;
        this.priceAmount = priceAmount;
        this.priceCurrency = priceCurrency;
        this.time = time;
        this.timeUnit = timeUnit;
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

    public String getPriceAmount() {
        return priceAmount;
    }

    public void setPriceAmount(String priceAmount) {
        this.priceAmount = priceAmount;
    }

    public String getPriceCurrency() {
        return priceCurrency;
    }

    public void setPriceCurrency(String priceCurrency) {
        this.priceCurrency = priceCurrency;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getTimeUnit() {
        return timeUnit;
    }

    public void setTimeUnit(String timeUnit) {
        this.timeUnit = timeUnit;
    }

    /**
     * Fixed type tag reported through the Id base type.
     */
    @Override
    public String getIdType() {
        return "Memo";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order here is the contract with CREATOR.createFromParcel: id, remoteId, then the four
        // strings.
        dest.writeSerializable(this.id);
        dest.writeSerializable(this.remoteId);
        dest.writeString(this.priceAmount);
        dest.writeString(this.priceCurrency);
        dest.writeString(this.time);
        dest.writeString(this.timeUnit);
    }

    @Override
    public String toString() {
        // A null field prints as an empty quoted string and values are inserted as they are.
        // Example: priceAmount "12.50", priceCurrency null, time "3", timeUnit "days" gives
        // {"price_amount":"12.50", "price_currency":"", "time":"3", "time_unit":"days"}.
        StringBuilder sb = new StringBuilder();
        sb.append("{");
        sb.append("\"price_amount\":");
        sb.append(priceAmount == null ? "\"\"" : "\"" + priceAmount + "\"");
        sb.append(", \"price_currency\":");
        sb.append(priceCurrency == null ? "\"\"" : "\"" + priceCurrency + "\"");
        sb.append(", \"time\":");
        sb.append(time == null ? "\"\"" : "\"" + time + "\"");
        sb.append(", \"time_unit\":");
        sb.append(timeUnit == null ? "\"\"" : "\"" + timeUnit + "\"");
        sb.append("}");
        return sb.toString();
    }
}
