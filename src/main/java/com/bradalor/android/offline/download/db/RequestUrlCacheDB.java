/*
 * Process-wide access layer over the FileDownloadHelper database, covering URL response cache rows
 * keyed by owner and URL, download task records keyed by download id, and image names grouped by
 * owner id. Every instance method is synchronized, so reads and writes from different threads run
 * one at a time on the single object. createInstance must run with a context before getInstance,
 * because getInstance builds the object from the context that createInstance stored. Rows are
 * mapped by hand to CacheObject, DownloadTask and ImageTask using the column names in
 * CacheObjectData, and deleteDestination links the tables by removing a download record together
 * with the URL cache rows owned by the same id.
 */
package com.bradalor.android.offline.download.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bradalor.android.offline.model.CacheObject;
import com.bradalor.android.offline.model.DownloadTask;
import com.bradalor.android.offline.model.ImageTask;

import java.util.ArrayList;
import java.util.HashSet;

public class RequestUrlCacheDB {

	static final String TAG = "CacheObjectDB";
	private FileDownloadHelper helper = null;
	private static RequestUrlCacheDB instance = null;
	/**
	 * Static so getInstance can build the instance later from the context given to createInstance.
	 */
	private static Context mContext = null;

	private RequestUrlCacheDB(Context context){
		mContext = context;
		helper = FileDownloadHelper.getInstance(mContext.getApplicationContext());
	}

	public static synchronized void createInstance(Context context){
		if (instance == null){
			instance = new RequestUrlCacheDB(context);
		}
	}

	public static RequestUrlCacheDB getInstance(){
		if (instance == null){
			instance = new RequestUrlCacheDB(mContext);
		}
		return instance;
	}

	/**
	 * 清除DB中owner_id为0的缓存
	 */
	public synchronized void clearAllUrlCache(){
		// owner_id was stored as text, so the "0" argument matches rows whose owner id was saved
		// as the long 0.
		SQLiteDatabase db = helper.getWritableDatabase();
		db.delete(FileDownloadHelper.TABLE_URL_CACHE, CacheObjectData.KEY_OWNER_ID+"=?", new String[]{"0"});
	}

	/**
	 * 将数据插入DB，先删除相同owner和url的旧记录
	 * @param task
	 */
	public synchronized long insertCacheObject(CacheObject task){
		if (task == null){
			return -1;
		}
		// Deleting the row with the same owner and URL first keeps at most one cache row per owner
		// and URL pair.
		deleteCacheObject(task.getOwner_id(),task.getUrl_key());
		// updateCacheObject matches on URL alone, so after the delete it rewrites content, ETag
		// and time on rows cached for this URL under other owners, giving every owner the fresh
		// response.
		updateCacheObject(task);
		long insertID = -1;
		SQLiteDatabase db = helper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(CacheObjectData.KEY_OWNER_ID, task.getOwner_id());
		values.put(CacheObjectData.KEY_URL_ID, task.getUrl_key());
		values.put(CacheObjectData.KEY_CONTENT_INFO, task.getContent_info());
		values.put(CacheObjectData.KEY_EXPIRED, task.getRequestETag());
		values.put(CacheObjectData.KEY_UPDATE_TIME, task.getUpdate_time());
		// insert returns the new row id, or -1 if SQLite rejects the row; a null task also yields
		// -1.
		insertID = db.insert(FileDownloadHelper.TABLE_URL_CACHE, null, values);
		return insertID;
	}

	/**
	 * 更新task内容
	 * @param task
	 */
	public synchronized void updateCacheObject(CacheObject task){
		if (task == null){
			return;
		}
		SQLiteDatabase db = helper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(CacheObjectData.KEY_CONTENT_INFO, task.getContent_info());
		values.put(CacheObjectData.KEY_EXPIRED, task.getRequestETag());
		values.put(CacheObjectData.KEY_UPDATE_TIME, task.getUpdate_time());
		// Matches every owner's row for this URL; the +"" turns a null key into the text "null"
		// instead of binding null, which Android rejects as a selection argument.
		db.update(FileDownloadHelper.TABLE_URL_CACHE, values, CacheObjectData.KEY_URL_ID+" = ? ", new String[]{task.getUrl_key()+""});
	}

	/**
	 * 删除path地址的缓存内容
	 */
	public synchronized void deleteCacheObject(long id ,String urlkey){
		// A null key returns early because a null value can't be bound as a selection argument.
		if (urlkey==null){
			return;
		}
		SQLiteDatabase db = helper.getWritableDatabase();
		// Both owner and URL must match, so the same URL cached for another owner is kept.
		String whereCase = CacheObjectData.KEY_OWNER_ID+"=? AND " +CacheObjectData.KEY_URL_ID+"=?";
		db.delete(FileDownloadHelper.TABLE_URL_CACHE, whereCase, new String[]{String.valueOf(id),urlkey});
	}

	/**
	 * 删除某一个目的地的所有缓存
	 * @param ownerID
	 */
	public synchronized void deleteCacheObjectsByOwnerID(long ownerID){
		SQLiteDatabase db = helper.getWritableDatabase();
		// Removes every URL cache row for the owner, whatever its URL; deleteDestination calls
		// this after removing the owner's download row.
		db.delete(FileDownloadHelper.TABLE_URL_CACHE, CacheObjectData.KEY_OWNER_ID+"=?", new String[]{String.valueOf(ownerID)});
	}

	/**
	 * 获取对应url的缓存
	 * @param id
	 * @param urlkey
	 * @param useOwnID
	 * @return
	 */
	public synchronized CacheObject getCacheObject(long id ,String urlkey,boolean useOwnID){
		if (urlkey == null){
			return null;
		}
		SQLiteDatabase db = helper.getReadableDatabase();
		CacheObject cacheObject = null;
		if (db != null){
			StringBuilder whereCasesb = new StringBuilder();
			whereCasesb.append(CacheObjectData.KEY_URL_ID).append("=?");
			// With useOwnID false only the URL is matched and any owner's row may be returned; the
			// argument array is built as url then id to match the placeholder order.
			if (useOwnID)
				whereCasesb.append("  AND  ")
							.append(CacheObjectData.KEY_OWNER_ID).append("=?");
			Cursor cr = db.query(FileDownloadHelper.TABLE_URL_CACHE, null,
					whereCasesb.toString(), useOwnID?new String[]{urlkey,String.valueOf(id)}:new String[]{urlkey}, null, null, null);
			// Only the first matching row is read; without useOwnID several owners can match, and
			// with no ORDER BY SQLite decides which comes first.
			if (cr.moveToNext()) {
				cacheObject = new CacheObject();
				cacheObject.setOwner_id(cr.getLong(cr.getColumnIndex(CacheObjectData.KEY_OWNER_ID)));
				cacheObject.setUrl_key(cr.getString(cr.getColumnIndex(CacheObjectData.KEY_URL_ID)));
				cacheObject.setContent_info(cr.getString(cr.getColumnIndex(CacheObjectData.KEY_CONTENT_INFO)));
				cacheObject.setRequestETag(cr.getString(cr.getColumnIndex(CacheObjectData.KEY_EXPIRED)));
				// update_time went into a TEXT column as a long; getLong converts it back, so a
				// time saved as 1000 reads as 1000.
				cacheObject.setUpdate_time(cr.getLong(cr.getColumnIndex(CacheObjectData.KEY_UPDATE_TIME)));
			}
			cr.close();
		}
		// Null when the key is null, the database can't be opened, or no row matches.
		return cacheObject;
	}

	public synchronized long insertDownloadObject(DownloadTask task){
		if (task == null){
			return -1;
		}
		// Deleting by id first turns the insert into a replace: the row gets a fresh, larger _id,
		// so re-saving a task moves it to the front of queryAllDownloadObject's newest-first list.
		deleteDownloadObject(task.getDownloadID());
		long insertID = -1;
		SQLiteDatabase db = helper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(CacheObjectData.KEY_DOWNLOAD_ID, task.getDownloadID());
		values.put(CacheObjectData.KEY_DOWNLOAD_NAME, task.getTaskName());
		values.put(CacheObjectData.KEY_DOWNLOAD_INFO, task.getDownload_info());
		values.put(CacheObjectData.KEY_DOWNLOAD_TYPE, task.getDownloadType());
		values.put(CacheObjectData.KEY_DOWNLOAD_COUNT_ARTICLE, task.getArticleCount());
		values.put(CacheObjectData.KEY_DOWNLOAD_COUNT_PLAN,task.getPlanCount());
		values.put(CacheObjectData.KEY_DOWNLOAD_COUNT_DESTINATION, task.getDestinationCount());
		values.put(CacheObjectData.KEY_UPDATE_TIME, task.getUpdate_time());
		// The boolean is stored in the expired column as 1 or 0, and the readers treat only 1 as
		// true.
		values.put(CacheObjectData.KEY_EXPIRED, task.isForceExpired());
		values.put(CacheObjectData.KEY_DOWNLOAD_STATE, task.getState());
		insertID = db.insert(FileDownloadHelper.TABLE_DOWNLOAD, null, values);
		return insertID;
	}


	/**
	 * 更新task内容
	 * @param task
	 */
	public synchronized void updateDownloadObject(DownloadTask task){
		if (task == null){
			return;
		}
		SQLiteDatabase db = helper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(CacheObjectData.KEY_DOWNLOAD_ID, task.getDownloadID());
		values.put(CacheObjectData.KEY_DOWNLOAD_NAME, task.getTaskName());
		values.put(CacheObjectData.KEY_DOWNLOAD_INFO, task.getDownload_info());
		values.put(CacheObjectData.KEY_DOWNLOAD_TYPE, task.getDownloadType());
		values.put(CacheObjectData.KEY_UPDATE_TIME, task.getUpdate_time());
		values.put(CacheObjectData.KEY_DOWNLOAD_COUNT_ARTICLE, task.getArticleCount());
		values.put(CacheObjectData.KEY_DOWNLOAD_COUNT_PLAN,task.getPlanCount());
		values.put(CacheObjectData.KEY_DOWNLOAD_COUNT_DESTINATION, task.getDestinationCount());
		values.put(CacheObjectData.KEY_EXPIRED, task.isForceExpired());
		values.put(CacheObjectData.KEY_DOWNLOAD_STATE, task.getState());
		// Unlike insertDownloadObject this keeps the row's _id, so the task's place in
		// queryAllDownloadObject is unchanged, and no row is created when the id isn't stored yet.
		db.update(FileDownloadHelper.TABLE_DOWNLOAD, values, CacheObjectData.KEY_DOWNLOAD_ID+" = ? ", new String[]{task.getDownloadID()+""});
	}

	/**
	 * Changes only the expired column, to 1, so later reads of this id report isForceExpired true
	 * while name, counts and state stay as they were.
	 */
	public synchronized void forceExpiredDownloadObject(long id){
		SQLiteDatabase db = helper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(CacheObjectData.KEY_EXPIRED, true);
		db.update(FileDownloadHelper.TABLE_DOWNLOAD, values, CacheObjectData.KEY_DOWNLOAD_ID+" = ? ", new String[]{id+""});
	}


	/**
	 * 删除downloadtask缓存内容
	 */
	public synchronized void deleteDownloadObject(long id){
		SQLiteDatabase db = helper.getWritableDatabase();
		// Removes the download row only; URL cache and image rows for the same id are untouched.
		db.delete(FileDownloadHelper.TABLE_DOWNLOAD, CacheObjectData.KEY_DOWNLOAD_ID+"=?", new String[]{String.valueOf(id)});
	}


	public synchronized DownloadTask getDownloadObject(long id){
		SQLiteDatabase db = helper.getWritableDatabase();
		DownloadTask cacheObject = null;
		Cursor cr = db.query(FileDownloadHelper.TABLE_DOWNLOAD, null,
				CacheObjectData.KEY_DOWNLOAD_ID+"=?", new String[]{String.valueOf(id)}, null, null, null);
		// Reads only the first row, which insertDownloadObject keeps unique per id; returns null
		// when no row has this id.
		if (cr.moveToNext()) {
			cacheObject = new DownloadTask();
			cacheObject.setDownloadID(cr.getLong(cr.getColumnIndex(CacheObjectData.KEY_DOWNLOAD_ID)));
			cacheObject.setTaskName(cr.getString(cr.getColumnIndex(CacheObjectData.KEY_DOWNLOAD_NAME)));
			cacheObject.setDownload_info(cr.getString(cr.getColumnIndex(CacheObjectData.KEY_DOWNLOAD_INFO)));
			cacheObject.setDownloadType(cr.getString(cr.getColumnIndex(CacheObjectData.KEY_DOWNLOAD_TYPE)));
			cacheObject.setArticleCount(cr.getInt(cr.getColumnIndex(CacheObjectData.KEY_DOWNLOAD_COUNT_ARTICLE)));
			cacheObject.setPlanCount(cr.getInt(cr.getColumnIndex(CacheObjectData.KEY_DOWNLOAD_COUNT_PLAN)));
			cacheObject.setDestinationCount(cr.getInt(cr.getColumnIndex(CacheObjectData.KEY_DOWNLOAD_COUNT_DESTINATION)));
			// A flag stored as true reads back as 1; any other stored value gives false.
			cacheObject.setForceExpired((cr.getInt(cr.getColumnIndex(CacheObjectData.KEY_EXPIRED)))==1);
			int state = cr.getInt(cr.getColumnIndex(CacheObjectData.KEY_DOWNLOAD_STATE));
			cacheObject.setState(state);
			cacheObject.setUpdate_time(cr.getLong(cr.getColumnIndex(CacheObjectData.KEY_UPDATE_TIME)));
		}
		cr.close();
		return cacheObject;
	}

	public synchronized ArrayList<DownloadTask> queryAllDownloadObject(){
		SQLiteDatabase db = helper.getReadableDatabase();
		ArrayList<DownloadTask> taskes = new ArrayList<>();
		if (db != null){
			Cursor cr = db.query(FileDownloadHelper.TABLE_DOWNLOAD, null,
					null, null, null, null, CacheObjectData._ID+" DESC");
			while (cr.moveToNext()) {
				DownloadTask cacheObject = new DownloadTask();
				cacheObject.setDownloadID(cr.getLong(cr.getColumnIndex(CacheObjectData.KEY_DOWNLOAD_ID)));
				cacheObject.setTaskName(cr.getString(cr.getColumnIndex(CacheObjectData.KEY_DOWNLOAD_NAME)));
				cacheObject.setDownload_info(cr.getString(cr.getColumnIndex(CacheObjectData.KEY_DOWNLOAD_INFO)));
				cacheObject.setDownloadType(cr.getString(cr.getColumnIndex(CacheObjectData.KEY_DOWNLOAD_TYPE)));
				cacheObject.setArticleCount(cr.getInt(cr.getColumnIndex(CacheObjectData.KEY_DOWNLOAD_COUNT_ARTICLE)));
				cacheObject.setPlanCount(cr.getInt(cr.getColumnIndex(CacheObjectData.KEY_DOWNLOAD_COUNT_PLAN)));
				cacheObject.setDestinationCount(cr.getInt(cr.getColumnIndex(CacheObjectData.KEY_DOWNLOAD_COUNT_DESTINATION)));
				int expired = (cr.getInt(cr.getColumnIndex(CacheObjectData.KEY_EXPIRED)));
				cacheObject.setForceExpired(expired==1);
				int state = cr.getInt(cr.getColumnIndex(CacheObjectData.KEY_DOWNLOAD_STATE));
				cacheObject.setState(state);
				cacheObject.setUpdate_time(cr.getLong(cr.getColumnIndex(CacheObjectData.KEY_UPDATE_TIME)));
				taskes.add(cacheObject);
			}
			cr.close();
		}
		// Returns an empty list, not null, when the database can't be opened or the table is
		// empty.
		return taskes;
	}


	public synchronized void insertImageTaskList(ArrayList<ImageTask> list){
		// A null or empty list returns before the delete, so the stored image names stay as they
		// are.
		if (list == null||list.size()==0){
			return;
		}
		SQLiteDatabase db = helper.getWritableDatabase();
		if (db!=null){
			// Clears the whole image table, not only the owners in the list, so afterwards it
			// holds just this list.
			db.delete(FileDownloadHelper.TABLE_IMAGE, null, null);
			for (ImageTask task:list){
				ContentValues values = new ContentValues();
				values.put(CacheObjectData.KEY_IMAGE_ID, task.getOwnerId());
				values.put(CacheObjectData.KEY_IMAGE_NAME, task.getImageKey());
				// Plain insert: a name repeated in the list breaks the UNIQUE rule, that row is
				// not added and the loop goes on.
				db.insert(FileDownloadHelper.TABLE_IMAGE, null, values);
			}
		}
	}

	public synchronized  void insertImageTask(ImageTask task){
		if (task == null){
			return;
		}
		SQLiteDatabase db = helper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(CacheObjectData.KEY_IMAGE_ID, task.getOwnerId());
		values.put(CacheObjectData.KEY_IMAGE_NAME, task.getImageKey());
		// CONFLICT_IGNORE leaves an existing row with its original owner id when the name is
		// already stored, so the name stays under that owner.
		db.insertWithOnConflict(FileDownloadHelper.TABLE_IMAGE, null, values, SQLiteDatabase.CONFLICT_IGNORE);
	}

	/**
	 * 根据城市ID取对应的所有图片地址
	 * @param id
	 * @return
	 */
	public synchronized ArrayList<ImageTask> getImageTaskListByID(long id){
		SQLiteDatabase db = helper.getWritableDatabase();
		ArrayList<ImageTask> imageTasks = new ArrayList<ImageTask>();
		if(db!=null){
			// image_id holds the owner id; rows return in SQLite's default order, and an unknown
			// id gives an empty list.
			Cursor cr = db.query(FileDownloadHelper.TABLE_IMAGE, null, CacheObjectData.KEY_IMAGE_ID+"=?",
					new String[]{String.valueOf(id)}, null, null, null);
			while (cr.moveToNext()) {
				long ownerId = cr.getLong(cr.getColumnIndex(CacheObjectData.KEY_IMAGE_ID));
				String keyName = cr.getString(cr.getColumnIndex(CacheObjectData.KEY_IMAGE_NAME));
				ImageTask task = new ImageTask(ownerId, keyName);
				imageTasks.add(task);
			}
			cr.close();
		}
		return imageTasks;
	}

	/**
	 * 获得所有的下载图片地址
	 * @return
	 */
	public synchronized HashSet<String> getAllImageTaskList(){
		SQLiteDatabase db = helper.getWritableDatabase();
		// A set of names only, so owner ids are dropped; names are unique in the table anyway.
		HashSet<String> imageTasks = new HashSet<String>();
		if(db!=null){
			Cursor cr = db.query(FileDownloadHelper.TABLE_IMAGE, null, null,
					null, null, null, null);
			while (cr.moveToNext()) {
				String keyName = cr.getString(cr.getColumnIndex(CacheObjectData.KEY_IMAGE_NAME));
				imageTasks.add(keyName);
			}
			cr.close();
		}
		return imageTasks;
	}

	/**
	 * 删除某一城市对应的图片
	 * @param id
	 */
	public synchronized void deleteImageTask(long id){
		SQLiteDatabase db = helper.getWritableDatabase();
		if (db != null){
			// Removes every image name stored under this owner id.
			db.delete(FileDownloadHelper.TABLE_IMAGE, CacheObjectData.KEY_IMAGE_ID+"=?", new String[]{String.valueOf(id)});
		}
	}

	/**
	 * 删除目的地的下载记录及其所有URL缓存
	 * @param id
     */
	public synchronized void deleteDestination(long id) {
		// Download row first, then all URL cache rows for the same id; image rows for the id are
		// left to deleteImageTask.
		deleteDownloadObject(id);
		deleteCacheObjectsByOwnerID(id);
	}

}
