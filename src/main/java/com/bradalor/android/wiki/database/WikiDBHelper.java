/*
 * Keeps one shared SQLite helper for a database holding a translation-history table and an account
 * table, and wipes and rebuilds both when the version changes.
 */
package com.bradalor.android.wiki.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class WikiDBHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "translationhistory.db";
	private static final int DATABASE_VERSION = 1; 
	public static final String TABLE_TRANSLATION = "thistory";
	public static final String TABLE_ACCOUNT = "taccount";

	static final String TAG = "TranslaterHelper";

	private static WikiDBHelper helper ;

	private WikiDBHelper(Context context) {  
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override  
	public void onCreate(SQLiteDatabase db) {
		// update_time is UNIQUE, so inserting a second row with the same timestamp text hits a
		// constraint conflict.
		final String translationTable = "create table " + TABLE_TRANSLATION +" (_id integer primary key, srcinfo TEXT, dstinfo TEXT, update_time TEXT UNIQUE )";
		db.execSQL(translationTable);
		final String accountTable = "create table " +TABLE_ACCOUNT+" (_id integer primary key, owner_id TEXT, content_info TEXT, update_time TEXT  )";
		db.execSQL(accountTable);
	}
	
	@Override 
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any version change discards all stored rows; both tables are dropped first so onCreate
		// does not fail on existing tables.
		db.execSQL("drop table if exists " + TABLE_TRANSLATION);
		db.execSQL("drop table if exists " + TABLE_ACCOUNT);
		onCreate(db);
	}
	
	public static synchronized WikiDBHelper getInstance (final Context ctx)
	{ 
		if (helper == null)
		{
			// The application context is stored, so the cached helper does not hold a
			// shorter-lived context passed in.
			helper = new WikiDBHelper (ctx.getApplicationContext());
		}
		return helper;
	}
}
