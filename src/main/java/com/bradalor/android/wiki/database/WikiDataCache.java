/*
 * Gives synchronized access to translation history and account entries through the shared
 * WikiDBHelper. createInstance should run with a real context before getInstance. Otherwise
 * getInstance builds an instance from a null context whose helper stays null. In that case the
 * translation methods and getAllAccountData do nothing or return an empty list. Reads rebuild
 * model objects row by row, newest row id first.
 */
package com.bradalor.android.wiki.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bradalor.android.model.wiki.AccountItem;
import com.bradalor.android.model.wiki.TranslationModel;

import java.util.ArrayList;

public class WikiDataCache {

	static final String TAG = "CacheObjectDB";
	/**
	 * Static, so getInstance can rebuild the instance from the context given to the first
	 * construction.
	 */
	private static Context mContext = null;
	private static WikiDataCache instance = null;
	private WikiDBHelper helper = null;

	private WikiDataCache(final Context context) {
		mContext = context;
		if (mContext != null)
			helper = WikiDBHelper.getInstance (context);
	}

	public static synchronized void createInstance  (final Context context)
	{
		if (instance == null)
			instance = new WikiDataCache (context);
	}

	/**
	 * Not synchronized, unlike createInstance, and it falls back to the stored static context when
	 * no instance exists yet.
	 */
	public static WikiDataCache getInstance()
	{
		if (instance == null)
			instance = new WikiDataCache (mContext);

		return instance;
	}

	public synchronized void insertTranslationData(final TranslationModel model)
	{
		if (model == null) return; 
		if (helper == null) return;

		try {
			SQLiteDatabase db = helper.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("srcinfo", model.getSrcData());
			values.put("dstinfo", model.getDstData());
			values.put("update_time", model.getUpdate_time());
			// A record whose update_time already exists is dropped without error, because of the
			// UNIQUE column and CONFLICT_IGNORE. Any exception is swallowed.
			db.insertWithOnConflict(WikiDBHelper.TABLE_TRANSLATION, null, values, SQLiteDatabase.CONFLICT_IGNORE);
		}  catch (Exception e) {} 
	}

	public synchronized void deleteTranslationData(final TranslationModel model)
	{
		if (model == null) return;
		if (helper == null) return;

		try {
			SQLiteDatabase db = helper.getWritableDatabase();
			String whereCase = "update_time=?";
			// Matches the timestamp converted to decimal text, so it removes the one row stored
			// with that update_time.
			db.delete(WikiDBHelper.TABLE_TRANSLATION, whereCase, new String[]{String.valueOf(model.getUpdate_time())});
		}  catch (Exception e) {} 
	}

	public synchronized ArrayList<TranslationModel> getAllTranslationData() {

		if (helper == null) {
			return new ArrayList<TranslationModel>();
		}

		Cursor cr = null;
		ArrayList<TranslationModel> taskes = new ArrayList<TranslationModel>();
		try {
			SQLiteDatabase db = helper.getReadableDatabase();
			// Sorting by descending _id lists the most recently inserted rows first.
			String orderBy = "_id " + "DESC";
			cr = db.query(WikiDBHelper.TABLE_TRANSLATION, null, null, null, null, null, orderBy);
			while (cr.moveToNext()) {
				TranslationModel cacheObject = new TranslationModel();
				String dstdata  = cr.getString(cr.getColumnIndex("dstinfo"));
				cacheObject.setDstData(dstdata);
				String srcdata  = cr.getString(cr.getColumnIndex("srcinfo"));
				cacheObject.setSrcData(srcdata);
				// update_time is declared TEXT but read with getLong, which relies on SQLite
				// converting the stored numeric text.
				long updatetime = cr.getLong(cr.getColumnIndex("update_time"));
				cacheObject.setUpdate_time(updatetime);
				taskes.add(cacheObject);
			}
		} catch (Exception e) {
			;
		} finally {
			if (cr != null) {
				try {
					cr.close();
				} catch (Exception e2) {
				}
			}
		}

		return taskes;		
	}

	public synchronized long insertAccount(final AccountItem account) {

		if (account == null) {
			return -1;
		}

		// Re-saving an item replaces it. The row with its old timestamp is deleted, and the item
		// is then stamped with the current millis and inserted as new. The passed item is changed
		// in place. For example, an item stamped 1000 loses row 1000 and gains a row stamped now.
		// Returns the new row id, or -1 on a failed insert.
		deleteAccountByUpDateTime(account.getUpdate_time());
		account.setUpdate_time(System.currentTimeMillis());

		SQLiteDatabase db = helper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("owner_id", account.getOwnerid());
		values.put("content_info", account.getAccountItemStringInfo());
		values.put("update_time", account.getUpdate_time());
		return db.insert(WikiDBHelper.TABLE_ACCOUNT, null, values);
	}

	public synchronized int updateAccountByTimestamp(final AccountItem account) {
		if (account == null) {
			return -1;
		}
		SQLiteDatabase db = helper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("owner_id", account.getOwnerid());
		values.put("content_info", account.getAccountItemStringInfo());
		values.put("update_time", account.getUpdate_time());
		// The row is found by the same timestamp that is written, so update_time stays the same
		// and only owner and content change. Returns the number of rows updated.
		return db.update(
				WikiDBHelper.TABLE_ACCOUNT, 
				values, 
				"update_time = ? ",
				new String [] {String.valueOf(account.getUpdate_time())});
	}

	public synchronized void deleteAccountByUpDateTime(long updatetime) {
		SQLiteDatabase db = helper.getWritableDatabase();
		String whereCase = "update_time=?";
		db.delete(WikiDBHelper.TABLE_ACCOUNT, whereCase, new String[]{String.valueOf(updatetime)});
	}

	public synchronized void deleteAccountByOwnID(long id) {
		SQLiteDatabase db = helper.getWritableDatabase();
		String whereCase = "owner_id=?";
		// owner_id is stored as TEXT, so the long id is compared as its decimal string.
		db.delete(WikiDBHelper.TABLE_ACCOUNT, whereCase, new String[]{String.valueOf(id)});
	}

	public synchronized ArrayList<AccountItem> getAllAccountData(long owner_id) {

		if (helper == null) {
			return new ArrayList<AccountItem>();
		}

		Cursor cr = null;
		ArrayList<AccountItem> taskes = new ArrayList<AccountItem>();
		try {

			String whereCase = "owner_id=?";
			SQLiteDatabase db = helper.getReadableDatabase();
			String orderBy = "_id " + "DESC";
			cr = db.query(WikiDBHelper.TABLE_ACCOUNT, null, whereCase, new String []{String.valueOf(owner_id)}, null, null, orderBy);
			while (cr.moveToNext()) {
				String contentInfo  = cr.getString(cr.getColumnIndex("content_info"));
				// Only content_info is read; each AccountItem is rebuilt from that text by
				// AccountItem.setItem.
				AccountItem cacheObject = AccountItem.setItem (contentInfo);
				taskes.add(cacheObject);
			}
		} catch (Exception e) {
			;
		} finally {
			if (cr != null) {
				try {
					cr.close();
				} catch (Exception e2) {
				}
			}
		}

		return taskes;		
	}

	public synchronized void clearAllTranslationData() {

		if (helper == null) {
			return;
		}

		SQLiteDatabase db = helper.getWritableDatabase();
		// A null where clause deletes every translation row.
		db.delete(WikiDBHelper.TABLE_TRANSLATION, null, null);
	}
}
