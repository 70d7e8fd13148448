package com.bradalor.sqlitedistance.db;

import android.content.Context;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bradalor.sqlitedistance.model.Attraction;

import java.util.ArrayList;
import java.util.List;

/**
 * The local POI database (poi.db): the attractions the place picker finds near a position. It is
 * shipped empty and filled by PoiUpdateManager; its version (SQLite's user_version) is the version
 * of the POI data it holds, 0 while empty.
 */
public class PoiManager {

	private static PoiManager sInstance;
	private final SQLiteDatabase mDb;

	private PoiManager(Context context) {
		// The application context keeps the singleton from holding an activity.
		mDb = context.getApplicationContext().openOrCreateDatabase("poi.db", Context.MODE_PRIVATE, null);
		mDb.execSQL("CREATE TABLE IF NOT EXISTS attraction (id INTEGER PRIMARY KEY, name_zh_cn TEXT, lat REAL, lng REAL, attraction_type TEXT)");
	}

	public static synchronized PoiManager getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new PoiManager(context);
		}
		return sInstance;
	}

	public int getVersion() {
		return mDb.getVersion();
	}

	/**
	 * Stores the attractions of a newer POI version (new ones added, known ids replaced) and the
	 * version with them.
	 */
	public void update(int version, List<Attraction> attractions) {
		// One transaction: if any insert fails, the rows and the new version are rolled back
		// together, so the version never runs ahead of the stored data.
		mDb.beginTransaction();
		try {
			for (Attraction attraction : attractions) {
				ContentValues values = new ContentValues();
				values.put("id", attraction.getId());
				values.put("name_zh_cn", attraction.getNameZhCn());
				values.put("lat", attraction.getLat());
				values.put("lng", attraction.getLng());
				values.put("attraction_type", attraction.getAttractionType());
				// A row with a known id is replaced whole; no row is ever deleted here.
				mDb.insertWithOnConflict("attraction", null, values, SQLiteDatabase.CONFLICT_REPLACE);
			}
			mDb.setVersion(version);
			mDb.setTransactionSuccessful();
		} finally {
			mDb.endTransaction();
		}
	}

	/**
	 * At most count attractions whose name holds key (all for an empty key), nearest to lat, lng
	 * first. Distance is compared on the flat map, a degree of longitude shrunk by cos(lat).
	 */
	public List<Attraction> getAttractions(double lat, double lng, String key, int count) {
		// Squared because distances are compared squared: at latitude 60, cos is 0.5, so a degree
		// of longitude weighs 0.25 of a degree of latitude.
		double lngScale = Math.cos(Math.toRadians(lat));
		lngScale *= lngScale;
		// % and _ in key act as LIKE wildcards; a negative count returns every match.
		Cursor cursor = mDb.rawQuery("SELECT id, name_zh_cn, lat, lng, attraction_type FROM attraction WHERE name_zh_cn LIKE ?"
				+ " ORDER BY (lat - ?) * (lat - ?) + (lng - ?) * (lng - ?) * ? LIMIT ?",
				new String[] { "%" + (key == null ? "" : key) + "%", String.valueOf(lat), String.valueOf(lat),
						String.valueOf(lng), String.valueOf(lng), String.valueOf(lngScale), String.valueOf(count) });
		List<Attraction> attractions = new ArrayList<Attraction>();
		try {
			while (cursor.moveToNext()) {
				attractions.add(new Attraction(cursor.getLong(0), cursor.getString(1), cursor.getDouble(2), cursor.getDouble(3),
						cursor.getString(4)));
			}
		} finally {
			cursor.close();
		}
		return attractions;
	}
}
