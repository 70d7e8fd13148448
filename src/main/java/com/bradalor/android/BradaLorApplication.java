/*
 * Sets up the app process once at start: it turns on the action bar overflow menu, installs the
 * crash handler, wires push messages to screens and unread flags, opens the user and cache
 * databases, restores the signed-in user from preferences and initializes the image loader and
 * HTTP clients. The signed-in user lives in a static field; getStoredUser reads it from the
 * default preferences, updateToken writes it back and sets the HTTP Authorization header, and
 * clearToken removes the same keys and that header. refreshUserInfo and checkNotifications copy
 * fresh server state into that field and into preferences, where the push message handler also
 * raises unread flags.
 */
package com.bradalor.android;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Base64;
import android.view.ViewConfiguration;

import com.bradalor.android.api.BradaLorClient;
import com.bradalor.android.api.GsonHelper;
import com.bradalor.android.api.callback.ResponseCallback;
import com.bradalor.android.exception.CustomExceptionHandler;
import com.bradalor.android.manager.CacheManager;
import com.bradalor.android.manager.PoiUpdateManager;
import com.bradalor.android.manager.SharedPreferencesManager;
import com.bradalor.android.model.CurrentUser;
import com.bradalor.android.model.DaoMaster;
import com.bradalor.android.model.DaoSession;
import com.bradalor.android.model.GeneralMediaItemInterface;
import com.bradalor.android.model.NodeDao;
import com.bradalor.android.model.Trip;
import com.bradalor.android.model.TripDao;
import com.bradalor.android.offline.download.client.ApiDownloadClient;
import com.bradalor.android.utils.LogUtils;
import com.bradalor.sqlitedistance.db.PoiManager;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.NotificationMessageHandler;
import com.umeng.message.PushAgent;
import com.umeng.message.UHandler;
import com.umeng.message.entity.UMessage;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class BradaLorApplication extends Application {

	private static final String DATABASE_NAME = "bradalor.db";
	private static final String CACHE_DATABASE_NAME = "cache.db";
	/**
	 * Default for the stored user id, so a user restored with a token but no saved id gets -1.
	 */
	private static final int NO_VALUE = -1;

	/**
	 * User-data database and its greenDAO session, shared through the getters below; the three
	 * cache fields that follow are built the same way over cache.db.
	 */
	DaoMaster mDaoMaster;
	DaoSession mDaoSession;
	SQLiteDatabase mSqLiteDatabase;

	DaoMaster mCacheDaoMaster;
	DaoSession mCacheDaoSession;
	SQLiteDatabase mCacheDatabase;

	SharedPreferences mPreferences;

	/**
	 * Signed-in user for the whole process, null when nobody is signed in; being static lets
	 * checkAuthorization and other static code read it without an Application reference.
	 */
	private static CurrentUser mCurrentUser;
	/**
	 * Kept only in memory through its getter and setter: null until set and gone when the process
	 * ends.
	 */
	ArrayList<GeneralMediaItemInterface> mGeneralMediaContent;
	
	PushAgent mPushAgent;

	@Override
	public void onCreate() {
		super.onCreate();

		// Setting the private sHasPermanentMenuKey field to false makes the framework report no
		// hardware menu key, so the action bar shows its overflow button; any reflection failure
		// is swallowed and start-up continues.
		try {

			ViewConfiguration config = ViewConfiguration.get(this);
			Field menuKeyField = ViewConfiguration.class
					.getDeclaredField("sHasPermanentMenuKey");
			if (menuKeyField != null) {
				menuKeyField.setAccessible(true);
				menuKeyField.setBoolean(config, false);
			}
		} catch (Exception e) {

		}
		CustomExceptionHandler.getInstance().init(getApplicationContext());
		mPushAgent = PushAgent.getInstance(this);
		mPushAgent.setDebugMode(true);
		// Runs when the user taps a push notification: it reads the JSON in the custom payload,
		// picks the target screen from s_type and the target id from s_id, and opens the main
		// activity with matching extras.
		UHandler notifyClickHandler = new UHandler() {

			@Override
			public void handleMessage(Context context, UMessage uMessage) {
				try {
					Intent intent = new Intent(context, NewMainActivity.class);
					// No custom payload means a plain notice, so the main screen opens on its
					// notification page.
					if (TextUtils.isEmpty(uMessage.custom)) {
						intent.putExtra("sub_page_type", "Notification");
					} else {
						JSONObject jsoObject = new JSONObject(uMessage.custom);
						String sType = null;
						String sId = null;
						if (jsoObject.has("s_type"))
							sType = jsoObject.getString("s_type");

						if (jsoObject.has("s_id"))
							sId = jsoObject.getString("s_id");

						// Both keys must be present; otherwise, or for an unknown type, the intent
						// carries no sub_page_type and the main screen opens with no extras. For
						// example {"s_type":"trip","s_id":"42"} matches case-insensitively and
						// yields trip_id 42L, from_server true and the notification title as
						// trip_name.
						if (sType != null && sId != null) {
							if ("Trip".equalsIgnoreCase(sType)) {
								// A non-numeric s_id throws here; the catch at the end then drops
								// the tap, starting nothing and logging no event.
								long id = Long.valueOf(sId);
								intent.putExtra("sub_page_type", "Trip");
								intent.putExtra("trip_id", id);
								intent.putExtra("from_server", true);
								intent.putExtra("trip_name", uMessage.title);
							} else if ("Article".equalsIgnoreCase(sType)) {
								long id = Long.valueOf(sId);
								intent.putExtra("sub_page_type", "Article");
								intent.putExtra("article_title", uMessage.title);
								intent.putExtra("article_id", id);
							} else if ("Destination".equalsIgnoreCase(sType)) {
								intent.putExtra("sub_page_type", "Destination");
								intent.putExtra("destination_id", Long.valueOf(sId));
								intent.putExtra("destination_name", uMessage.title);
							} else if ("Attraction".equalsIgnoreCase(sType)) {
								intent.putExtra("sub_page_type", "Attraction");
								intent.putExtra("id", Long.valueOf(sId));
								intent.putExtra("name", uMessage.title);
								intent.putExtra("type", "attractions");
							} else if ("PrivateMessage".equalsIgnoreCase(sType)) {
								intent.putExtra("sub_page_type", "PrivateMessage");
							} else if ("Url".equalsIgnoreCase(sType)) {
								// For Url the s_id holds the address itself, and the main-activity
								// intent is replaced by a view intent for it.
								Uri uri = Uri.parse(sId);
								intent = new Intent(Intent.ACTION_VIEW, uri);
							}
						}

					}
					if (intent != null) {
						// The context passed in may not be an Activity, and starting an activity
						// from a non-Activity context requires this flag.
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(intent);
					}
					// The analytics event is recorded only after the activity was started without
					// an exception.
					MobclickAgent.onEvent(getApplicationContext(),
							"process_remote_notification");
				} catch (Exception e) {

				}

			}
		};

		// Incoming messages go to MessageHandler, taps on shown notifications to the click handler
		// above.
		mPushAgent.setPushIntentServiceClass(UmengMessageIntentService.class);
		mPushAgent.setNotificationClickHandler(notifyClickHandler);
		mPushAgent.setMessageHandler(new MessageHandler());

		// Two separate files share one schema and one upgrade path: bradalor.db for the user's
		// data and cache.db for cached content.
		BradaLorOpenHelper helper = new BradaLorOpenHelper(this,
				DATABASE_NAME, null);
		// Opening the database creates it or runs BradaLorOpenHelper.onUpgrade synchronously here,
		// before any DAO touches it.
		mSqLiteDatabase = helper.getWritableDatabase();
		mDaoMaster = new DaoMaster(mSqLiteDatabase);
		mDaoSession = mDaoMaster.newSession();

		BradaLorOpenHelper cacheHelper = new BradaLorOpenHelper(this,
				CACHE_DATABASE_NAME, null);
		mCacheDatabase = cacheHelper.getWritableDatabase();
		mCacheDaoMaster = new DaoMaster(mCacheDatabase);
		mCacheDaoSession = mCacheDaoMaster.newSession();

		// Preferences are loaded first because the stored user is restored from them on the next
		// step.
		mPreferences = PreferenceManager.getDefaultSharedPreferences(this);

		mCurrentUser = getStoredUser(mPreferences);

		// ImageLoader requires init before any display call, so it is configured here at process
		// start.
		initImageLoader(getApplicationContext());
		ApiDownloadClient.init(this);
		BradaLorClient.init(this);
		SharedPreferencesManager.getInstance().init(this);
	}

	/**
	 * Hands the update check to PoiManager as a callback, so PoiUpdateManager.checkPoiUpdate runs
	 * when checkWriteNewVersion invokes the Runnable, not directly from this method.
	 */
	public void checkPoiUpdate() {
		final PoiManager mPoiManager = PoiManager
				.getInstance(BradaLorApplication.this);
		mPoiManager.checkWriteNewVersion(new Runnable() {

			@Override
			public void run() {
				PoiUpdateManager.checkPoiUpdate(BradaLorApplication.this,
						mPoiManager);
			}
		});
	}
	
	/**
	 * Asks the server for the current user, adds the locally created trips to its trip count, then
	 * makes the result the process-wide user and persists it with updateToken, which also
	 * refreshes the Authorization header. A null response leaves the stored user unchanged.
	 */
	public void refreshUserInfo(){
		BradaLorClient.getToken(new ResponseCallback<CurrentUser>(){

			@Override
			public void onSuccess(JSONObject json, CurrentUser response) {
				super.onSuccess(json, response);
				if(response != null){
					// Trips that exist only locally have no remote id yet
					long count = BradaLorApplication.this.getDaoSession().queryBuilder(Trip.class).whereOr(TripDao.Properties.RemoteId.isNull(), TripDao.Properties.RemoteId.eq(0)).count();
					// For example, the server reports 5 trips and 2 local rows have a null or zero
					// RemoteId, so the stored count becomes 7.
					response.setTripsCount((int)(response.getTripsCount() + count));
					BradaLorApplication.setCurrentUser(response);
					BradaLorApplication.this.updateToken();
				}
			}
			
		});
	}
	
	/**
	 * Fetches unread counts from the server and stores them in preferences under the same keys the
	 * push handler sets.
	 */
	public void checkNotifications(){
		BradaLorClient.checkNotification(new JsonHttpResponseHandler(){

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				if(response != null){
					try {
						SharedPreferences.Editor editor = BradaLorApplication.this.getPreferences().edit();
						// Only keys present in the response are written, so a missing count keeps
						// its previous stored value; a JSON error skips the commit entirely.
						if(response.has("notifications_unread_count")){
							editor.putInt(BradaLorApplication.this.getString(R.string.pref_int_unread_nofication_count), response.getInt("notifications_unread_count"));
						}
						if(response.has("pm_unread_count")){
							editor.putInt(BradaLorApplication.this.getString(R.string.pref_int_unread_private_message_count), response.getInt("pm_unread_count"));
						}
						editor.commit();
					} catch (Exception e) {
					}
				}
			}
			
		});
	}

	public SQLiteDatabase getSqLiteDatabase() {
		return mSqLiteDatabase;
	}

	public DaoMaster getDaoMaster() {
		return mDaoMaster;
	}

	public DaoSession getDaoSession() {
		return mDaoSession;
	}

	/**
	 * Returns the static user; null means signed out, which checkAuthorization relies on.
	 */
	public static CurrentUser getCurrentUser() {
		return mCurrentUser;
	}

	/**
	 * Changes only the in-memory user; updateToken is what persists it and sets the request
	 * header.
	 */
	public static void setCurrentUser(CurrentUser currentUser) {
		mCurrentUser = currentUser;
	}

	/**
	 * Shared by both databases; onUpgrade alters tables in place, applying each step whose version
	 * range matches.
	 */
	public static class BradaLorOpenHelper extends DaoMaster.OpenHelper {

		public BradaLorOpenHelper(Context context, String name,
				SQLiteDatabase.CursorFactory factory) {
			super(context, name, factory);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			LogUtils.i("greenDAO", "Upgrading schema from version "
					+ oldVersion + " to " + newVersion);
			// Steps run in order, so an upgrade from 1 to 3 adds the node attraction type and trip
			// favorites count columns here and then the trip order column below, while 2 to 3 runs
			// only the second step.
			if (oldVersion == 1 && newVersion >= 2) {
				String sql = "alter table [NODE] add ["
						+ NodeDao.Properties.AttractionType.columnName + "] "
						+ "varchar(20)";
				db.execSQL(sql);
				sql = "alter table [TRIP] add ["
						+ TripDao.Properties.FavoritesCount.columnName + "] "
						+ "INTEGER";
				db.execSQL(sql);
			}

			if (oldVersion < 3 && newVersion == 3) {

				String sql = "alter table [TRIP] add ["
						+ TripDao.Properties.TripOrder.columnName + "] "
						+ "INTEGER";
				db.execSQL(sql);
			}

		}
	}

	/**
	 * Returns true when a user is signed in; otherwise it starts LoginActivity for a result with
	 * the given window flags and request code and returns false, so the outcome arrives later in
	 * the caller's onActivityResult under requestCode.
	 */
	public static boolean checkAuthorization(Activity activity, int windowFlags, int requestCode)
	{
		CurrentUser tmpUser = getCurrentUser();
		if (tmpUser == null) {
			Intent loginActivity = new Intent(
					activity.getApplicationContext(), LoginActivity.class);
			loginActivity.putExtra("window_flags", windowFlags);
			activity.startActivityForResult(loginActivity,
					requestCode);
		}
		return tmpUser != null;
	}
	
	/**
	 * In-memory flag through its getter and setter; it starts false on every process start.
	 */
	boolean recommandShowed = false;

	public boolean isRecommandShowed() {
		return recommandShowed;
	}

	public void setRecommandShowed(boolean recommandShowed) {
		this.recommandShowed = recommandShowed;
	}

	/**
	 * Loads up to three images at once in FIFO order, keeps one size per image in a weak-reference
	 * memory cache and names disk cache files with CacheManager's generator.
	 */
	public void initImageLoader(Context context) {
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context).denyCacheImageMultipleSizesInMemory().threadPoolSize(3)
				.memoryCache(new WeakMemoryCache())
				.discCacheFileNameGenerator(CacheManager.getDefaultFileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.FIFO)
				.build();
		// Initialize ImageLoader with configuration.
		ImageLoader.getInstance().init(config);
	}

	/**
	 * Rebuilds the signed-in user from preferences written by updateToken; the token acts as the
	 * marker, so without it the result is null and the app starts signed out.
	 */
	private CurrentUser getStoredUser(SharedPreferences preferences) {

		String requestToken = preferences
				.getString(
						getString(R.string.pref_string_current_user_token),
						null);

		CurrentUser tmpUser = null;

		if (requestToken != null) {
			tmpUser = new CurrentUser();
			tmpUser.setToken(requestToken);
			// Missing values fall back to NO_VALUE for the id, 0 for counts and gender, and null
			// for strings.
			tmpUser.setId(preferences.getLong(
					getString(R.string.pref_long_current_user_id),
					NO_VALUE));
			tmpUser.setName(preferences.getString(
					getString(R.string.pref_string_current_user_name),
					null));
			tmpUser.setImageUrl(preferences
					.getString(
							getString(R.string.pref_string_current_user_image_url),
							null));
			tmpUser.setImageLargeUrl(preferences
					.getString(
							getString(R.string.pref_string_current_user_image_large_url),
							null));
			tmpUser.setState(preferences
					.getString(
							getString(R.string.pref_string_current_user_state),
							null));
			tmpUser.setGender(preferences.getInt(
					getString(R.string.pref_string_current_user_gender),
					0));
			tmpUser.setUrl(preferences
					.getString(
							getString(R.string.pref_string_current_user_url),
							null));
			tmpUser.setFavoritesCount(preferences.getInt(
					getString(R.string.pref_int_current_user_favorites_count),
					0));
			tmpUser.setAttractionFavoritesCount(preferences
					.getInt(
							getString(R.string.pref_int_current_user_attraction_favorites_count),
							0));
			tmpUser.setFriendsCount(preferences.getInt(
					getString(R.string.pref_int_current_user_friends_count),
					0));
			tmpUser.setFansCount(preferences.getInt(
					getString(R.string.pref_int_current_user_fans_count),
					0));
			tmpUser.setTripsCount(preferences.getInt(
					getString(R.string.pref_int_current_user_trips_count),
					0));
			
			tmpUser.setLikesCount(preferences
					.getInt(getString(R.string.pref_int_current_user_likes_count),
							0));

			String authorizationString = preferences
					.getString(
							getString(R.string.pref_string_current_user_authorizations),
							null);

			if (authorizationString != null) {
				// The authorizations are stored as a JSON list; the TypeToken gives Gson the
				// generic element type so each item becomes a CurrentUser.Authorization.
				List<CurrentUser.Authorization> authorizations = GsonHelper
						.getGsonInstance().fromJson(
								authorizationString,
								new TypeToken<List<CurrentUser.Authorization>>() {
								}.getType());
				tmpUser.setAuthorizations(authorizations);
			}

		}
		return tmpUser;
	}

	/**
	 * Persists every field of the current user under the keys getStoredUser reads, so both must
	 * change together, then sets the client's Authorization header from the token; nothing happens
	 * when no user is set.
	 */
	public void updateToken() {
		CurrentUser tmpUser = mCurrentUser;
		if (tmpUser != null) {
			SharedPreferences.Editor editor = mPreferences.edit();

			editor.putLong(getString(R.string.pref_long_current_user_id),
					tmpUser.getId());
			editor.putString(
					getString(R.string.pref_string_current_user_name),
					tmpUser.getName());
			editor.putString(
					getString(R.string.pref_string_current_user_image_url),
					tmpUser.getImageUrl());
			editor.putString(
					getString(R.string.pref_string_current_user_image_large_url),
					tmpUser.getImageLargeUrl());
			editor.putString(
					getString(R.string.pref_string_current_user_state),
					tmpUser.getState());
			editor.putInt(
					getString(R.string.pref_string_current_user_gender),
					tmpUser.getGender());
			editor.putString(
					getString(R.string.pref_string_current_user_token),
					tmpUser.getToken());
			editor.putString(getString(R.string.pref_string_current_user_url),
					tmpUser.getUrl());
			editor.putInt(
					getString(R.string.pref_int_current_user_favorites_count),
					tmpUser.getFavoritesCount());
			editor.putInt(
					getString(R.string.pref_int_current_user_attraction_favorites_count),
					tmpUser.getAttractionFavoritesCount());
			editor.putInt(
					getString(R.string.pref_int_current_user_friends_count),
					tmpUser.getFriendsCount());
			editor.putInt(
					getString(R.string.pref_int_current_user_fans_count),
					tmpUser.getFansCount());
			editor.putInt(
					getString(R.string.pref_int_current_user_trips_count),
					tmpUser.getTripsCount());
			editor.putInt(
					getString(R.string.pref_int_current_user_likes_count),
					tmpUser.getLikesCount());

			String authorizations = GsonHelper.getGsonInstance().toJson(
					tmpUser.getAuthorizations());

			editor.putString(
					getString(R.string.pref_string_current_user_authorizations),
					authorizations);

			// commit writes synchronously, so a process restart right after sign-in still finds
			// the user.
			editor.commit();
			// The header is "Basic " plus the Base64 of the token bytes; NO_WRAP keeps line breaks
			// out of the header, so a token "abc" sends "Basic YWJj".
			BradaLorClient.getClient().addHeader(
					"Authorization",
					"Basic "
							+ new String(Base64.encode(tmpUser.getToken()
									.getBytes(), Base64.NO_WRAP)));
		}
	}

	/**
	 * Removes every key updateToken writes and drops the Authorization header; mCurrentUser itself
	 * is not touched here.
	 */
	public void clearToken() {
		SharedPreferences.Editor editor = mPreferences.edit();

		editor.remove(getString(R.string.pref_long_current_user_id));
		editor.remove(getString(R.string.pref_string_current_user_name));
		editor.remove(getString(R.string.pref_string_current_user_image_url));
		editor.remove(getString(R.string.pref_string_current_user_image_large_url));
		editor.remove(getString(R.string.pref_string_current_user_state));
		editor.remove(getString(R.string.pref_string_current_user_gender));
		editor.remove(getString(R.string.pref_string_current_user_token));
		editor.remove(getString(R.string.pref_string_current_user_url));
		editor.remove(getString(R.string.pref_int_current_user_favorites_count));
		editor.remove(getString(R.string.pref_int_current_user_attraction_favorites_count));
		editor.remove(getString(R.string.pref_int_current_user_friends_count));
		editor.remove(getString(R.string.pref_int_current_user_fans_count));
		editor.remove(getString(R.string.pref_int_current_user_trips_count));
		editor.remove(getString(R.string.pref_string_current_user_authorizations));
		editor.remove(getString(R.string.pref_int_current_user_likes_count));
		editor.commit();

		BradaLorClient.getClient().removeHeader("Authorization");
	}

	public SharedPreferences getPreferences() {
		return mPreferences;
	}
	
	/**
	 * Handles push messages as they arrive: super shows the notification, then an unread flag is
	 * raised in preferences.
	 */
	class MessageHandler extends NotificationMessageHandler{
		
		@Override
		public void handleMessage(Context context, UMessage uMessage) {
			super.handleMessage(context, uMessage);
			try{
				
				if(TextUtils.isEmpty(uMessage.custom)){
					// Writes 1 as a flag rather than a count; when checkNotifications runs it
					// overwrites this with the server's number.
					getPreferences().edit().putInt(getString(R.string.pref_int_unread_nofication_count), 1).commit();
				}else{
					JSONObject jsoObject = new JSONObject(uMessage.custom);
					String sType = null;
					if(jsoObject.has("s_type"))
						sType = jsoObject.getString("s_type");
					// Only a private message raises the message flag; custom payloads of any other
					// type change nothing.
					if(sType != null && "PrivateMessage".equalsIgnoreCase(sType)){
						getPreferences().edit().putInt(getString(R.string.pref_int_unread_private_message_count), 1).commit();
					}
				}
			}catch(Exception ex){
				ex.printStackTrace();
			}
		}
	};
	
	
	
	public ArrayList<GeneralMediaItemInterface> getGeneralMediaContent() {
		return mGeneralMediaContent;
	}
	
	public void setGeneralMediaContent(
			ArrayList<GeneralMediaItemInterface> generalMediaContent) {
		mGeneralMediaContent = generalMediaContent;
	}
	
}
