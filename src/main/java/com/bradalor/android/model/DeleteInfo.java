/*
 * Records a deleted item: its type, the deleted item's id and the trip it belonged to, plus its
 * own local key. Only type and deletedId are exposed to Gson, as type and id. The local id and
 * tripId stay out of JSON.
 */
package com.bradalor.android.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DeleteInfo {

    private Long id;
    /**
     * TYPE_AUDIO equals the string that Audio.getIdType returns.
     */
    public static final String TYPE_AUDIO = "Audio";
    public static final String TYPE_NOTE = "Note";
    public static final String TYPE_TRIPDAY = "TripDay";
    public static final String TYPE_NODE = "Node";
    public static final String TYPE_TRIP = "Trip";

    @Expose
    @SerializedName("type")
    private String type;
    /**
     * Serialized as id, so in JSON this names the deleted item, not this record.
     */
    @Expose
    @SerializedName("id")
    private Long deletedId;
    private Long tripId;

    public DeleteInfo() {
    }

    public DeleteInfo(Long id) {
        this.id = id;
    }

    public DeleteInfo(Long id, String type, Long deletedId, Long tripId) {
        this.id = id;
        this.type = type;
        this.deletedId = deletedId;
        this.tripId = tripId;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Long getDeletedId() {
        return deletedId;
    }

    public void setDeletedId(Long deletedId) {
        this.deletedId = deletedId;
    }

    public Long getTripId() {
        return tripId;
    }

    public void setTripId(Long tripId) {
        this.tripId = tripId;
    }

}
