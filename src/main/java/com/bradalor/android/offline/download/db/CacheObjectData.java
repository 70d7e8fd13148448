/*
 * Column names for the three SQLite tables that FileDownloadHelper creates and RequestUrlCacheDB
 * reads and writes. Some keys, such as expired and update_time, are columns in more than one
 * table, and expired holds an ETag string in urlcache but a forced-expired flag in download.
 */
package com.bradalor.android.offline.download.db;

import android.provider.BaseColumns;

/**
 * Implementing BaseColumns supplies _ID, the "_id" integer primary key that every table declares
 * and that queryAllDownloadObject sorts by.
 */
public final class CacheObjectData implements BaseColumns{

	/**
	 * 本机id，保留为以后用
	 */
	public static final String KEY_OWNER_ID="owner_id";

	/**
	 * 网络请求的URL
	 */
	public static final String KEY_URL_ID = "url_id";

	/**
	 * 序列化后的返回信息
	 */
	public static final String KEY_CONTENT_INFO = "content_info";

	/**
	 * http头信息的etag，用作更新缓存
	 */
	public static final String KEY_EXPIRED = "expired";

	/**
	 * 数据更新的时间，type为long
	 */
	public static final String KEY_UPDATE_TIME="update_time";

	/**
	 * Key for download rows; insertDownloadObject deletes by this id before inserting, so each id
	 * has at most one download row.
	 */
	public static final String KEY_DOWNLOAD_ID="download_id";

	public static final String KEY_DOWNLOAD_NAME="download_name";

	public static final String KEY_DOWNLOAD_INFO="download_info";

	public static final String KEY_DOWNLOAD_TYPE="download_type";

	/**
	 * The three counts are written from int getters into TEXT columns and read back with getInt.
	 */
	public static final String KEY_DOWNLOAD_COUNT_ARTICLE="download_count_article";
	public static final String KEY_DOWNLOAD_COUNT_PLAN="download_count_plan";
	public static final String KEY_DOWNLOAD_COUNT_DESTINATION="download_count_destination";

	/**
	 * Stores the int from DownloadTask.getState, read back with getInt.
	 */
	public static final String KEY_DOWNLOAD_STATE="download_state";

	public static final String KEY_TRANSLATION_SRC = "srcinfo";
	public static final String KEY_TRANSLATION_DST = "dstinfo";

	/**
	 * In the image table this column holds the owner id used by getImageTaskListByID and
	 * deleteImageTask.
	 */
	public static final String KEY_IMAGE_ID = "image_id";

	public static final String KEY_IMAGE_NAME= "image_name";

}
