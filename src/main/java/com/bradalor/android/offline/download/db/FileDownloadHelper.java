/*
 * Singleton SQLiteOpenHelper for the cyjcache.db file, which creates three tables: a per-owner URL
 * response cache, download records and image names. Every column except _id is declared TEXT, so
 * longs, ints and booleans that callers store are converted to text and turned back into numbers
 * when read with getLong or getInt. Raising the version drops all three tables and rebuilds them,
 * losing every cached row. The overridden database getters return null instead of throwing when
 * SQLite can't open the file.
 */
package com.bradalor.android.offline.download.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

public class FileDownloadHelper extends SQLiteOpenHelper{

	private static FileDownloadHelper helper = null;
	private static final String DATABASE_NAME = "cyjcache.db";
	/**
	 * Any increase runs onUpgrade, which drops and recreates all three tables.
	 */
	private static final int DATABASE_VERSION = 1;
	public final static  String TABLE_URL_CACHE = "urlcache";
	public final static  String TABLE_DOWNLOAD = "download";
	public final static  String TABLE_IMAGE = "image";
	@SuppressWarnings("unused")
	static final String TAG = "FileDownloadHelper";

	private FileDownloadHelper(Context ctx) {
		super(ctx, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		String urlcachetable = "create table "+ TABLE_URL_CACHE + " (_id integer primary key, " +
				CacheObjectData.KEY_OWNER_ID + " TEXT, " +
				CacheObjectData.KEY_URL_ID + " TEXT, " +
				CacheObjectData.KEY_CONTENT_INFO + " TEXT, " +
				CacheObjectData.KEY_EXPIRED + " TEXT, " +
				CacheObjectData.KEY_UPDATE_TIME + " TEXT " +
				" )";
		db.execSQL(urlcachetable);

		String downloadtable = "create table "+TABLE_DOWNLOAD + " (_id integer primary key, " +
				CacheObjectData.KEY_DOWNLOAD_ID + " TEXT, " +
				CacheObjectData.KEY_DOWNLOAD_NAME + " TEXT, " +
				CacheObjectData.KEY_DOWNLOAD_INFO + " TEXT, " +
				CacheObjectData.KEY_DOWNLOAD_TYPE + " TEXT, " +
				CacheObjectData.KEY_EXPIRED + " TEXT, " +
				CacheObjectData.KEY_DOWNLOAD_STATE + " TEXT, " +
				CacheObjectData.KEY_DOWNLOAD_COUNT_ARTICLE+" TEXT, "+
				CacheObjectData.KEY_DOWNLOAD_COUNT_PLAN+" TEXT, "+
				CacheObjectData.KEY_DOWNLOAD_COUNT_DESTINATION+" TEXT, "+
				CacheObjectData.KEY_UPDATE_TIME + " TEXT " +
				" )";
		db.execSQL(downloadtable);
		// image_name is UNIQUE, so insertImageTask's CONFLICT_IGNORE skips a name already stored,
		// and a plain insert of a duplicate name adds no row.
		String imagetable = "create table "+TABLE_IMAGE+" (_id integer primary key, " +
				CacheObjectData.KEY_IMAGE_ID + " TEXT, " +
				CacheObjectData.KEY_IMAGE_NAME + " TEXT UNIQUE "+
				" )";
		db.execSQL(imagetable);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Tables are dropped rather than migrated, so any version change clears the cache,
		// downloads and image lists before onCreate runs.
		db.execSQL("drop table if exists "+TABLE_URL_CACHE);
		db.execSQL("drop table if exists "+TABLE_DOWNLOAD);
		db.execSQL("drop table if exists "+TABLE_IMAGE);
		onCreate(db);
	}

	/**
	 * Synchronized so concurrent first calls build one helper; it keeps the application context,
	 * so a short-lived context passed in is not held by the static field.
	 */
	public static synchronized FileDownloadHelper getInstance(Context ctx){
		if (helper == null){
			helper = new FileDownloadHelper(ctx.getApplicationContext());
		}
		return helper;
	}


	/**
	 * Catches SQLiteException and returns null, so callers must null-check the result before use.
	 */
	@Override
	public SQLiteDatabase getReadableDatabase() {
		SQLiteDatabase database = null;
		try {
			database = super.getReadableDatabase();
		} catch (SQLiteException e) {

		}
		return database;
	}

	/**
	 * Same null-on-failure rule as getReadableDatabase, for the writable handle.
	 */
	@Override
	public SQLiteDatabase getWritableDatabase() {
		SQLiteDatabase database = null;
		try {
			database = super.getWritableDatabase();
		} catch (SQLiteException e) {
		}
		return database;
	}
}
