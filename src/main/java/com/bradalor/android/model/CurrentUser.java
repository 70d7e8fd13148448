package com.bradalor.android.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The signed-in user as the token request answers it. The Application keeps it in the
 * preferences; the id is the server's.
 */
public class CurrentUser {

    /**
     * The server's id. As a primitive long it is never null and reads 0 when the answer omits it.
     */
    @Expose
    @SerializedName("id")
    private long id;
    /**
     * Token from the token request, stored with the rest of the user in the preferences.
     */
    @Expose
    @SerializedName("token")
    private String token;
    @Expose
    @SerializedName("name")
    private String name;
    @Expose
    @SerializedName("image_url")
    private String imageUrl;
    @Expose
    @SerializedName("image_large_url")
    private String imageLargeUrl;
    @Expose
    @SerializedName("mobilephone")
    private String mobilephone;
    @Expose
    @SerializedName("state")
    private String state;
    /**
     * gender is an int code whose values come from the server; it reads 0 when missing.
     */
    @Expose
    @SerializedName("gender")
    private int gender;
    @Expose
    @SerializedName("url")
    private String url;
    /**
     * The counts are primitives, so each reads 0 when the answer leaves it out, the same as a real
     * zero.
     */
    @Expose
    @SerializedName("favorites_count")
    private int favoritesCount;
    @Expose
    @SerializedName("attraction_favorites_count")
    private int attractionFavoritesCount;
    @Expose
    @SerializedName("poi_favorites_count")
    private int poiFavoritesCount;
    @Expose
    @SerializedName("friends_count")
    private int friendsCount;
    @Expose
    @SerializedName("fans_count")
    private int fansCount;
    @Expose
    @SerializedName("trips_count")
    private int tripsCount;
    @Expose
    @SerializedName("likes_count")
    private int likesCount;
    /**
     * Null when the answer has no authorizations key.
     */
    @Expose
    @SerializedName("authorizations")
    private List<Authorization> authorizations;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getImageLargeUrl() {
        return imageLargeUrl;
    }

    public void setImageLargeUrl(String imageLargeUrl) {
        this.imageLargeUrl = imageLargeUrl;
    }

    public String getMobilephone() {
        return mobilephone;
    }

    public void setMobilephone(String mobilephone) {
        this.mobilephone = mobilephone;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getFavoritesCount() {
        return favoritesCount;
    }

    public void setFavoritesCount(int favoritesCount) {
        this.favoritesCount = favoritesCount;
    }

    public int getAttractionFavoritesCount() {
        return attractionFavoritesCount;
    }

    public void setAttractionFavoritesCount(int attractionFavoritesCount) {
        this.attractionFavoritesCount = attractionFavoritesCount;
    }

    public int getPoiFavoritesCount() {
        return poiFavoritesCount;
    }

    public void setPoiFavoritesCount(int poiFavoritesCount) {
        this.poiFavoritesCount = poiFavoritesCount;
    }

    public int getFriendsCount() {
        return friendsCount;
    }

    public void setFriendsCount(int friendsCount) {
        this.friendsCount = friendsCount;
    }

    public int getFansCount() {
        return fansCount;
    }

    public void setFansCount(int fansCount) {
        this.fansCount = fansCount;
    }

    public int getTripsCount() {
        return tripsCount;
    }

    public void setTripsCount(int tripsCount) {
        this.tripsCount = tripsCount;
    }

    public int getLikesCount() {
        return likesCount;
    }

    public void setLikesCount(int likesCount) {
        this.likesCount = likesCount;
    }

    public List<Authorization> getAuthorizations() {
        return authorizations;
    }

    /**
     * Stores the list it is given, not a copy.
     */
    public void setAuthorizations(List<Authorization> authorizations) {
        this.authorizations = authorizations;
    }

    /**
     * A sign-in account bound to the user, as the authorizations request lists it.
     */
    public static class Authorization {
        /**
         * These fields have no getters; Gson fills them by reflection.
         */
        @Expose
        @SerializedName("id")
        private long id;
        @Expose
        @SerializedName("provider")
        private String provider;
    }
}
