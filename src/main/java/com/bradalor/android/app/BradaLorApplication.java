/*
 * Application singleton that sets the app up at process start and holds shared state: the
 * signed-in user, two greenDAO databases, preferences, push handlers and the image loader.
 * onCreate publishes the instance first, then configures request and crash handling, push
 * callbacks, both databases, the stored user and other singletons, so later code can rely on
 * getInstance and the static user accessors. The current user is restored from preferences at
 * start, refreshed from the server by refreshUserInfo, and saved by updateToken, which also sets
 * the client's Authorization header. clearToken removes the saved data and the header. Push
 * messages either open a screen when tapped or set unread flags in preferences, and
 * checkNotifications overwrites these with counts from the server.
 */
package com.bradalor.android.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Base64;
import android.view.ViewConfiguration;

import com.bradalor.android.LoginActivity;
import com.bradalor.android.NewMainActivity;
import com.bradalor.android.R;
import com.bradalor.android.UmengMessageIntentService;
import com.bradalor.android.api.BradaLorClient;
import com.bradalor.android.api.GsonHelper;
import com.bradalor.android.api.callback.ResponseCallback;
import com.bradalor.android.api.wiki.RequestFactory;
import com.bradalor.android.api.wiki.StorageUtils;
import com.bradalor.android.api.wiki.WikiClient;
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
import com.bradalor.android.offline.download.db.RequestUrlCacheDB;
import com.bradalor.android.utils.FilesTransfer;
import com.bradalor.android.utils.LogUtils;
import com.bradalor.android.wiki.database.WikiDataCache;
import com.bradalor.sqlitedistance.db.PoiManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.NotificationMessageHandler;
import com.umeng.message.PushAgent;
import com.umeng.message.UHandler;
import com.umeng.message.entity.UMessage;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class BradaLorApplication extends Application {

    /**
     * Assigned only at the start of onCreate and never cleared.
     */
    private static BradaLorApplication INSTANCE_;
    private static final String DATABASE_NAME = "bradalor.db";
    private static final String CACHE_DATABASE_NAME = "cache.db";
    /**
     * Main database and its DAO session; getDaoSession exposes this session, for example for the
     * Trip query in refreshUserInfo.
     */
    SQLiteDatabase mSqLiteDatabase;
    DaoMaster mDaoMaster;
    DaoSession mDaoSession;

    /**
     * Second database opened with the same helper, so it has the same schema and upgrade steps but
     * lives in its own file.
     */
    SQLiteDatabase mCacheDatabase;
    DaoMaster mCacheDaoMaster;
    DaoSession mCacheDaoSession;

    /**
     * Static so getCurrentUser works without the instance; null means nobody is signed in, which
     * checkAuthorization relies on.
     */
    private static CurrentUser mCurrentUser;
    /**
     * Default for the stored id, so a restored user with no saved id gets id -1.
     */
    private static final int NO_VALUE = -1;

    SharedPreferences mPreferences;
    PushAgent mPushAgent;
    /**
     * Kept only in memory, so it is false again each time the process starts.
     */
    boolean recommandShowed = false;

    public static   BradaLorApplication getInstance() {
        return INSTANCE_;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before any other setup step, so code run during the steps below can already
        // reach the instance through getInstance().
        INSTANCE_ = this;

        // Uses reflection to make ViewConfiguration report no permanent menu key. If the private
        // field is missing or cannot be set, the exception is swallowed and startup continues.
        try {
            ViewConfiguration config = ViewConfiguration.get(this);
            Field menuKeyField = ViewConfiguration.class
                    .getDeclaredField("sHasPermanentMenuKey");
            if (menuKeyField != null) {
                menuKeyField.setAccessible(true);
                menuKeyField.setBoolean(config, false);
            }
        } catch (Exception e1) {
        }

        WikiClient.injectRequestFactory(new RequestFactory(this));

        CustomExceptionHandler.getInstance().init(getApplicationContext());

        //set push
        mPushAgent = PushAgent.getInstance(this);
        mPushAgent.setDebugMode(true);
        // Runs when a push notification is tapped. An empty custom payload opens NewMainActivity
        // on its Notification page. Otherwise the JSON fields s_type and s_id choose the target,
        // and the message title becomes the shown name. Example: {"s_type":"trip","s_id":"42"}
        // (case is ignored) gives sub_page_type "Trip", trip_id 42, from_server true and trip_name
        // set to the title. An unknown type, or a missing s_type or s_id, still opens
        // NewMainActivity, but with no sub page.
        UHandler notifyClickHandler = new UHandler(){

            @Override
            public void handleMessage(Context context, UMessage msg) {
                try {
                    Intent intent = new Intent(context, NewMainActivity.class);
                    if (TextUtils.isEmpty(msg.custom)) {
                        intent.putExtra("sub_page_type", "Notification");
                    } else {
                        JSONObject json = new JSONObject(msg.custom);
                        String sType = null;
                        String sId = null;
                        if (json.has("s_type")) {
                            sType = json.getString("s_type");
                        }
                        if (json.has("s_id")) {
                            sId = json.getString("s_id");
                        }
                        if (sType != null && sId != null) {
                            if ("Trip".equalsIgnoreCase(sType)) {
                                // Long.valueOf throws on a non-numeric s_id. The outer catch
                                // swallows the error, so no screen opens and the analytics event
                                // is not recorded.
                                long id = Long.valueOf(sId);
                                intent.putExtra("sub_page_type", "Trip");
                                intent.putExtra("trip_id", id);
                                intent.putExtra("from_server", true);
                                intent.putExtra("trip_name", msg.title);
                            } else if ("Article".equalsIgnoreCase(sType)) {
                                long id = Long.valueOf(sId);
                                intent.putExtra("sub_page_type", "Article");
                                intent.putExtra("article_title", msg.title);
                                intent.putExtra("article_id", id);
                            } else if ("Destination".equalsIgnoreCase(sType)) {
                                intent.putExtra("sub_page_type", "Destination");
                                intent.putExtra("destination_id", Long.valueOf(sId));
                                intent.putExtra("destination_name", msg.title);
                            }else if("Attraction".equalsIgnoreCase(sType)) {
                                intent.putExtra("sub_page_type", "Attraction");
                                intent.putExtra("id", Long.valueOf(sId));
                                intent.putExtra("name", msg.title);
                                intent.putExtra("type", "attractions");
                            } else if("PrivateMessage".equalsIgnoreCase(sType)) {
                                intent.putExtra("sub_page_type", "PrivateMessage");
                            } else if("Url".equalsIgnoreCase(sType)) {
                                // For Url, s_id itself is the address, and the NewMainActivity
                                // intent is replaced by a generic view intent.
                                Uri uri = Uri.parse(sId);
                                intent = new Intent(Intent.ACTION_VIEW,uri);
                            }
                        }
                    }

                    if (intent != null) {
                        // Needed because the handler's context is not guaranteed to be an
                        // activity.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }

                    MobclickAgent.onEvent(getApplicationContext(), "process_remote_notification");
                } catch (Exception e) {
                }

            }
        };
        mPushAgent.setPushIntentServiceClass(UmengMessageIntentService.class);
        mPushAgent.setNotificationClickHandler(notifyClickHandler);
        mPushAgent.setMessageHandler(new MessageHandler());

        BradaLorOpenHelper helper = new BradaLorOpenHelper(this, DATABASE_NAME, null);
        // Getting the writable database runs BradaLorOpenHelper.onUpgrade when the stored schema
        // is older, before any DAO session is built on it.
        mSqLiteDatabase = helper.getWritableDatabase();
        mDaoMaster = new DaoMaster(mSqLiteDatabase);
        mDaoSession = mDaoMaster.newSession();

        BradaLorOpenHelper cacheHelper = new BradaLorOpenHelper(this, CACHE_DATABASE_NAME, null);
        mCacheDatabase = cacheHelper.getWritableDatabase();
        mCacheDaoMaster = new DaoMaster(mCacheDatabase);
        mCacheDaoSession = mCacheDaoMaster.newSession();

        mPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Must come after mPreferences is assigned, because getStoredUser reads from it.
        mCurrentUser = getStoredUser(mPreferences);
        initImageLoader(getApplicationContext());
        WikiDataCache.createInstance(this);
        RequestUrlCacheDB.createInstance(this);
        ApiDownloadClient.init(this);
        BradaLorClient.init(this);
        SharedPreferencesManager.getInstance().init(this);
        // Runs the picture move when this app's version code is below 22, which includes the -1
        // returned when the package lookup fails.
        if(this.getVersionCode()<22){
            FilesTransfer.movePicsToNewCachePath_BaseOn_120();
        }
    }

    public void checkPoiUpdate() {
        PoiUpdateManager.checkPoiUpdate(this, PoiManager.getInstance(this));
    }

    public void refreshUserInfo() {
        // Only success is handled. There the server's user replaces the in-memory user and is
        // saved by updateToken, so on failure the stored user stays as it was.
        BradaLorClient.getToken(new ResponseCallback<CurrentUser>() {
            @Override
            public void onSuccess(JSONObject content, CurrentUser response) {
                super.onSuccess(content, response);
                if (response != null) {
                    // Trips whose remote id is null or 0 exist only on the device, so they are
                    // added to the server's count; e.g. 5 trips from the server plus 2 local ones
                    // gives 7.
                    long count = getDaoSession().queryBuilder(Trip.class).whereOr(TripDao.Properties.RemoteId.isNull(), TripDao.Properties.RemoteId.eq(0)).count();
                    response.setTripsCount((int) (response.getTripsCount() + count));
                    BradaLorApplication.setCurrentUser(response);
                    updateToken();
                }
            }
        });
    }

    public void checkNotifications() {
        // Copies unread counts from the server response into preferences. A key missing from the
        // response leaves its stored count unchanged, and any JSON or preference error is silently
        // ignored.
        BradaLorClient.checkNotification(new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                if(response !=null) {
                    try {
                        SharedPreferences.Editor editor = getPreferences().edit();
                        if(response.has("notifications_unread_count")) {
                            editor.putInt(getString(R.string.pref_int_unread_nofication_count), response.getInt("notifications_unread_count"));
                        }
                        if(response.has("pm_unread_count")) {
                            editor.putInt(getString(R.string.pref_int_unread_private_message_count), response.getInt("pm_unread_count"));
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

    public static CurrentUser getCurrentUser() {
        return mCurrentUser;
    }

    public static void setCurrentUser(CurrentUser currentUser) {
        mCurrentUser = currentUser;
    }

    public boolean isRecommandShowed() {
        return recommandShowed;
    }

    public void setRecommandShowed(boolean recommandShowed) {
        this.recommandShowed = recommandShowed;
    }

    /**
     * Sets up three loading threads that take tasks in FIFO order, an unlimited disc cache in the
     * app's picture cache directory using the shared file-name generator, a weakly held memory
     * cache, and one cached size per image in memory. ImageLoader must be initialised this way
     * before any image is displayed.
     */
    public  void initImageLoader(Context context) {
        File cacheDir = StorageUtils.getPicCacheDir(context);
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .denyCacheImageMultipleSizesInMemory()
                .threadPoolSize(3)
                .discCache(new UnlimitedDiscCache(cacheDir, CacheManager.getDefaultFileNameGenerator()))
                .memoryCache(new WeakMemoryCache())
                .discCacheFileNameGenerator(CacheManager.getDefaultFileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.FIFO)
                .build();
        ImageLoader.getInstance().init(config);
    }

    /**
     * Returns null unless a token was saved. If one was, every other field is read with defaults:
     * -1 for the id, null for strings, and 0 for gender and counts.
     */
    private CurrentUser getStoredUser(SharedPreferences preferences) {
        CurrentUser user = null;

        String requestToken = preferences.getString(getString(R.string.pref_string_current_user_token), null);
        if (requestToken != null) {
            user = new CurrentUser();
            user.setToken(requestToken);

            user.setId(preferences.getLong(getString(R.string.pref_long_current_user_id), NO_VALUE));
            user.setName(preferences.getString(getString(R.string.pref_string_current_user_name), null));
            user.setImageUrl(preferences.getString(getString(R.string.pref_string_current_user_image_url), null));
            user.setImageLargeUrl(preferences.getString(getString(R.string.pref_string_current_user_image_large_url), null));
            user.setState(preferences.getString(getString(R.string.pref_string_current_user_state), null));
            user.setMobilephone(preferences.getString(getString(R.string.pref_string_current_user_phone), null));
            user.setGender(preferences.getInt(getString(R.string.pref_string_current_user_gender), 0));
            user.setUrl(preferences.getString(getString(R.string.pref_string_current_user_url), null));
            user.setFavoritesCount(preferences.getInt(getString(R.string.pref_int_current_user_favorites_count), 0));
            user.setAttractionFavoritesCount(preferences.getInt(getString(R.string.pref_int_current_user_attraction_favorites_count), 0));
            user.setFriendsCount(preferences.getInt(getString(R.string.pref_int_current_user_friends_count), 0));
            user.setFansCount(preferences.getInt(getString(R.string.pref_int_current_user_fans_count), 0));
            user.setTripsCount(preferences.getInt(getString(R.string.pref_int_current_user_trips_count), 0));
            user.setLikesCount(preferences.getInt(getString(R.string.pref_int_current_user_likes_count), 0));
            
            String authorizationString = preferences.getString(getString(R.string.pref_string_current_user_authorizations), null);
            List<CurrentUser.Authorization> authorizations = null;
            // updateToken saves authorizations as a Gson JSON list. The TypeToken keeps the
            // element type when reading them back, and they stay unset if nothing was saved.
            if (authorizationString != null) {
                Gson gson = GsonHelper.getGsonInstance();
                authorizations = gson.fromJson(authorizationString, new TypeToken<List<CurrentUser.Authorization>>() {
                }.getType());
                user.setAuthorizations(authorizations);
            }
        }
        return user;
    }

    /**
     * Writes every field of the current user under the same keys getStoredUser reads, so a restart
     * restores the user, then sets the client's Authorization header. Does nothing when no user is
     * set.
     */
    public  void updateToken() {
        CurrentUser user = mCurrentUser;
        if (user != null) {
            SharedPreferences.Editor editor = mPreferences.edit();
            editor.putLong(getString(R.string.pref_long_current_user_id), user.getId());
            editor.putString(getString(R.string.pref_string_current_user_name), user.getName());
            editor.putString(getString(R.string.pref_string_current_user_image_url), user.getImageUrl());
            editor.putString(getString(R.string.pref_string_current_user_image_large_url), user.getImageLargeUrl());
            editor.putString(getString(R.string.pref_string_current_user_phone), user.getMobilephone());
            editor.putString(getString(R.string.pref_string_current_user_state), user.getState());
            editor.putInt(getString(R.string.pref_string_current_user_gender), user.getGender());
            editor.putString(getString(R.string.pref_string_current_user_token), user.getToken());
            editor.putString(getString(R.string.pref_string_current_user_url), user.getUrl());
            editor.putInt(getString(R.string.pref_int_current_user_favorites_count), user.getFavoritesCount());
            editor.putInt(getString(R.string.pref_int_current_user_attraction_favorites_count), user.getAttractionFavoritesCount());
            editor.putInt(getString(R.string.pref_int_current_user_friends_count), user.getFriendsCount());
            editor.putInt(getString(R.string.pref_int_current_user_fans_count), user.getFansCount());
            editor.putInt(getString(R.string.pref_int_current_user_trips_count), user.getTripsCount());
            editor.putInt(getString(R.string.pref_int_current_user_likes_count), user.getLikesCount());
            
            String authorizations = GsonHelper.getGsonInstance().toJson(user.getAuthorizations());
            editor.putString(getString(R.string.pref_string_current_user_authorizations), authorizations);
            editor.commit();
            // The header is "Basic " plus the Base64 of the token's bytes with no line breaks;
            // e.g. token "abc" becomes "Basic YWJj". The token must be non-null at this point.
            BradaLorClient.getClient().addHeader("Authorization", "Basic " + new String(Base64.encode(user.getToken().getBytes(), Base64.NO_WRAP)));
        }
    }

    /**
     * Removes every key that updateToken writes and drops the Authorization header, but does not
     * touch the in-memory user returned by getCurrentUser. After a restart no token is found, so
     * the app starts signed out.
     */
    public void clearToken() {
        final SharedPreferences.Editor editor = mPreferences.edit();
        editor.remove(getString(R.string.pref_long_current_user_id));
        editor.remove(getString(R.string.pref_string_current_user_name));
        editor.remove(getString(R.string.pref_string_current_user_image_url));
        editor.remove(getString(R.string.pref_string_current_user_image_large_url));
        editor.remove(getString(R.string.pref_string_current_user_state));
        editor.remove(getString(R.string.pref_string_current_user_phone));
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
     * Returns false and starts LoginActivity for a result when no user is set. windowFlags travel
     * as the "window_flags" extra.
     */
    public static boolean checkAuthorization(Activity activity, int windowFlags, int requestCode) {
        // The user is read once, so the returned value always matches whether the login screen was
        // started.
        CurrentUser currentUser = BradaLorApplication.getCurrentUser();
        if (currentUser == null) {
            Intent jumpIntent = new Intent(activity.getApplicationContext(), LoginActivity.class);
            jumpIntent.putExtra("window_flags", windowFlags);
            activity.startActivityForResult(jumpIntent, requestCode);
        }

        return currentUser != null;
    }

    /**
     * Held only in memory and accessed through the getter and setter below; null until it is set.
     */
    ArrayList<GeneralMediaItemInterface> mGeneralMediaContent;


    public ArrayList<GeneralMediaItemInterface> getGeneralMediaContent() {
        return mGeneralMediaContent;
    }

    public void setGeneralMediaContent(ArrayList<GeneralMediaItemInterface> generalMediaContent) {
        mGeneralMediaContent = generalMediaContent;
    }

    /**
     * Used for both databases. Columns are added based on version checks: going from 1 to 2 or
     * later adds the NODE attraction-type column and the TRIP favorites-count column, and going
     * from below 3 to exactly 3 adds the TRIP order column. Example: 1 to 3 runs both blocks,
     * while 2 to 3 runs only the second.
     */
    public static class BradaLorOpenHelper extends DaoMaster.OpenHelper {

        public BradaLorOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            LogUtils.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion);
            String sql = "";
            if (oldVersion == 1 && newVersion >= 2) {
                sql = "alter table [NODE] add [" + NodeDao.Properties.AttractionType.columnName + "] varchar(20)";
                db.execSQL(sql);

                sql = "alter table [TRIP] add [" + TripDao.Properties.FavoritesCount.columnName + "] INTEGER";
                db.execSQL(sql);
            }

            if (oldVersion < 3 && newVersion == 3) {
                sql = "alter table [TRIP] add [" + TripDao.Properties.TripOrder.columnName + "] INTEGER";
                db.execSQL(sql);
            }
        }
    }

    public int getVersionCode() {
        // Stays -1 when the package cannot be found, and onCreate treats that as an old version.
        int version = -1;
        try {
            version = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return version;
    }

    /**
     * Runs after the default handling of a push message. It does not count messages. Instead it
     * sets a flag of 1: unread notifications for an empty custom payload, or unread private
     * messages when s_type is PrivateMessage. checkNotifications later replaces these flags with
     * the server's counts.
     */
    class MessageHandler extends NotificationMessageHandler {
        @Override
        public void handleMessage(Context context, UMessage msg) {
            super.handleMessage(context, msg);
            try {
                if (TextUtils.isEmpty(msg.custom)) {
                    getPreferences().edit().putInt(getString(R.string.pref_int_unread_nofication_count), 1).commit();
                } else {
                    JSONObject json = new JSONObject(msg.custom);
                    String sType = null;
                    if (json.has("s_type")) {
                        sType = json.getString("s_type");
                    }
                    if (sType != null && "PrivateMessage".equalsIgnoreCase(sType)) {
                        getPreferences().edit().putInt(getString(R.string.pref_int_unread_private_message_count), 1).commit();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
