/*
 * Holds one cached item keyed by a URL string, with an optional owner id, an optional ETag string
 * and the time it was last stamped. Each constructor sets update_time to the current clock in
 * milliseconds. isExpired measures age from that stamp, so age counts from construction unless
 * setUpdate_time later replaces the stamp.
 */
package com.bradalor.android.offline.model;

public class CacheObject {

    private long owner_id = 0;
    private String url_key;
    private String content_info;
    private long update_time = 0;

    private String requestETag;

    public CacheObject() {
        this.update_time = System.currentTimeMillis();
    }

    public CacheObject(long owner_id, String url_key, String content_info) {
        this.owner_id = owner_id;
        this.url_key = url_key;
        this.content_info = content_info;
        this.update_time = System.currentTimeMillis();
    }

    /**
     * Leaves owner_id at its field default of 0.
     */
    public CacheObject(String url_key, String content_info) {
        this.url_key = url_key;
        this.content_info = content_info;
        this.update_time = System.currentTimeMillis();
    }

    public long getOwner_id() {
        return owner_id;
    }

    public void setOwner_id(long owner_id) {
        this.owner_id = owner_id;
    }

    public String getUrl_key() {
        return url_key;
    }

    public void setUrl_key(String url_key) {
        this.url_key = url_key;
    }

    public String getContent_info() {
        return content_info;
    }

    public void setContent_info(String content_info) {
        this.content_info = content_info;
    }

    public long getUpdate_time() {
        return update_time;
    }

    public void setUpdate_time(long update_time) {
        this.update_time = update_time;
    }

    // expires seven days after the last update
    public boolean isExpired(){
        // Example: an object stamped at 1,000 ms reports expired once the clock reaches
        // 604,801,000 ms. The check is inclusive, and a stamp in the future gives a negative age,
        // which stays unexpired.
        return (System.currentTimeMillis() - update_time) >= 604800000L;
    }

    public String getRequestETag() {
        return requestETag;
    }

    public void setRequestETag(String requestETag) {
        this.requestETag = requestETag;
    }
}
