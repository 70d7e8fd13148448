/*
 * Carries per-destination counts of points of interest, contents, plans and articles, plus an
 * expired flag, mapped to and from JSON by Gson. Each field's @SerializedName sets its snake_case
 * JSON key. @Expose keeps the field when Gson is configured to skip fields without that
 * annotation.
 */
package com.bradalor.android.offline.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DestinationComparisonObject {

    @Expose
    @SerializedName("id")
    private long id;

    @Expose
    @SerializedName("poi_count")
    private int poicount;

    @Expose
    @SerializedName("contents_count")
    private int contentscount;

    @Expose
    @SerializedName("plans_count")
    private int planscount;

    @Expose
    @SerializedName("articles_count")
    private int articlescount;

    /**
     * Unlike CacheObject.isExpired, which computes age from a timestamp, this flag is only stored
     * and reported as given, whether it comes from JSON or the constructor.
     */
    @Expose
    @SerializedName("expired")
    private boolean expired;

    /**
     * Argument order matches the field order: id, then the point-of-interest, contents, plans and
     * articles counts, then the expired flag. Swapping two of the int arguments still compiles,
     * with no error.
     */
    public DestinationComparisonObject(long id, int poicount, int contentscount, int planscount, int articlescount, boolean expired) {
        this.id = id;
        this.poicount = poicount;
        this.contentscount = contentscount;
        this.planscount = planscount;
        this.articlescount = articlescount;
        this.expired = expired;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getPoicount() {
        return poicount;
    }

    public void setPoicount(int poicount) {
        this.poicount = poicount;
    }

    public int getContentscount() {
        return contentscount;
    }

    public void setContentscount(int contentscount) {
        this.contentscount = contentscount;
    }

    public int getPlanscount() {
        return planscount;
    }

    public void setPlanscount(int planscount) {
        this.planscount = planscount;
    }

    public int getArticlescount() {
        return articlescount;
    }

    public void setArticlescount(int articlescount) {
        this.articlescount = articlescount;
    }

    public boolean isExpired() {
        return expired;
    }

    public void setExpired(boolean expired) {
        this.expired = expired;
    }
}
