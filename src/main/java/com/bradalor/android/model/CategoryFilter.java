/*
 * Gson target that splits destinations into two lists, read from the china_destinations and
 * other_destinations JSON keys. A list absent from the JSON stays null, so callers should check
 * both lists before iterating.
 */
package com.bradalor.android.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CategoryFilter {
    @Expose
    @SerializedName("china_destinations")
    private List<Destination> chinaDestinations;
    @Expose
    @SerializedName("other_destinations")
    private List<Destination> otherDestinations;

    public List<Destination> getChinaDestinations() {
        return chinaDestinations;
    }

    public void setChinaDestinations(List<Destination> chinaDestinations) {
        this.chinaDestinations = chinaDestinations;
    }

    public List<Destination> getOtherDestinations() {
        return otherDestinations;
    }

    public void setOtherDestinations(List<Destination> otherDestinations) {
        this.otherDestinations = otherDestinations;
    }
}
