/*
 * Stores app flags and cached values in the app's default SharedPreferences through one enum
 * singleton that shares a single reader and a single editor. init must run before any other
 * method, because both fields stay null until it sets them. Keys built from a prefix plus an id or
 * currency code keep the per-destination wiki, search and exchange-rate entries apart, and
 * clearAllCache removes all of them in one pass.
 */
package com.bradalor.android.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public enum SharedPreferencesManager {

    INSTANCE;

    private static final String KEY_FIRST_OFFLINE = "KEY_FIRST_OFFLINE";
    private static final String KEY_MOVEFILE_FLAG = "KEY_MOVEFILE_FLAG";
    //历史目的地，key值
    public static final String KEY_HISTORY_DESTINATIONS = "KEY_HISTORY_DESTINATIONS";
    //记录被分享的目的地id，key值
    public static final String KEY_SHARED_DEST_ID = "KEY_SHARED_DEST_ID";
    //汇率 key前缀
    public static final String KEY_EC_RATE = "key_ec_";
    //上次汇率请求时间
    public static final String KEY_CURRENCY_EXCHANGE_REQUEST_TIME = "KEY_CURRENCY_EXCHANGE_REQUEST_TIME";
    //搜索历史 key前缀
    public static final String KEY_SEARCH_HISTORY_ = "KEY_SEARCH_HISTORY_";
    //wiki页每个目的地的历史文字id ——>值
    public static final String KEY_WIKI_HISTORY_TEXT = "KEY_WIKI_HISTORY_TEXT_";
    //wiki页每个目的地的历史文章段落 id ——>值
    public static final String KEY_WIKI_PAGE_INDEX = "KEY_WIKI_PAGE_INDEX_";
    //使用说明
    public static final String KEY_EDUCATION_USER = "KEY_EDUCATION_USER";


    private SharedPreferences sharedPreference;
    private SharedPreferences.Editor editor;

    public void init(Context mContext) {
        sharedPreference = PreferenceManager.getDefaultSharedPreferences(mContext);
        editor = sharedPreference.edit();
    }

    public static SharedPreferencesManager getInstance() {
        return INSTANCE;
    }

    /**
     * Reads the flag with a default of true and writes false on the first read, so the first call
     * returns true and every later call returns false. clearAllCache keeps this key, so clearing
     * does not reset it.
     */
    public boolean isFirstOffline() {
        boolean flag = sharedPreference.getBoolean(KEY_FIRST_OFFLINE, true);
        if (flag){
            editor.putBoolean(KEY_FIRST_OFFLINE, false);
            editor.apply();
        }
        return flag;
    }

    //数据迁移标记
    public boolean isNeedMoveFile(){
        // Defaults to true until setNeedMoveFile stores a value, so a fresh install reports that a
        // move is needed.
        boolean flag =  sharedPreference.getBoolean(KEY_MOVEFILE_FLAG,true);
        return flag;
    }

    public void setNeedMoveFile(boolean able){
        editor.putBoolean(KEY_MOVEFILE_FLAG, able);
        editor.apply();
    }
    //历史目的地buffer的获取

    public String getHistoryDestinations() {
        return sharedPreference.getString(KEY_HISTORY_DESTINATIONS, "");
    }
    //存入历史
    public void setHistoryDestinations(String data){
        editor.putString(KEY_HISTORY_DESTINATIONS,data);
        editor.apply();
    }
//获取已分享的目的地id串
    public String getSharedDestinationIdsSB() {
        return sharedPreference.getString(KEY_SHARED_DEST_ID, "");
    }
//添加该目的地id
    public void unlockDetinationID(long destinatonId) {
        // Ids of zero or below are ignored. Each id is stored as "@id@;", so 42 appends "@42@;".
        // The @ on both sides makes the contains check exact: an existing "@142@;" does not hide
        // 42, and an id already stored leaves the string unchanged.
        if (destinatonId > 0){
            String destinationID = "@"+String.valueOf(destinatonId)+"@";
            StringBuilder sbBuilder = new StringBuilder();
            sbBuilder.append(getSharedDestinationIdsSB());
            if (!sbBuilder.toString().contains(destinationID)){
                sbBuilder.append(destinationID).append(";");
                editor.putString(KEY_SHARED_DEST_ID,sbBuilder.toString());
                editor.apply();
            }
        }
    }

    //汇率相关
    public long getLastRequestCurrencyTime(){
        return sharedPreference.getLong(KEY_CURRENCY_EXCHANGE_REQUEST_TIME, 0);
    }
    public void setLastRequestCurrencyTime(long time){
        editor.putLong(KEY_CURRENCY_EXCHANGE_REQUEST_TIME, time);
        editor.apply();
    }
    public boolean isLastRequestCurrencyTimeExpired(){
        // Six hours is 21,600,000 ms. When no time is stored, the default of 0 makes this true, so
        // the first check asks for a fresh request.
        return System.currentTimeMillis() - getLastRequestCurrencyTime() > 6 * 60 * 60 * 1000;
    }
    public float getExchangeRateByCurrencyCode(String key) {
        // The code "same", in any letter case, gives a rate of 1 without a lookup. A code with no
        // stored rate also gives 1. The key must not be null, because equalsIgnoreCase is called
        // on it.
        return key.equalsIgnoreCase("same") ? 1 : sharedPreference.getFloat(KEY_EC_RATE + key, 1);
    }
    public void setExchangeRateByCurrencyCode(String key, float rate) {
        editor.putFloat(KEY_EC_RATE + key, rate);
        editor.apply();
    }

    //清空全部缓存，包括汇率、wiki和搜索历史
    public void clearAllCache(){
        // This removes every key in the default preferences except the first-offline,
        // move-file and education flags and the shared destination ids.
        for (String key : sharedPreference.getAll().keySet()) {
            if (!key.equals(KEY_FIRST_OFFLINE) && !key.equals(KEY_MOVEFILE_FLAG)
                    && !key.equals(KEY_EDUCATION_USER) && !key.equals(KEY_SHARED_DEST_ID)) {
                editor.remove(key);
            }
        }
        editor.apply();
    }
//获取上次wiki的进入的id
    public String getWikiHistoryTextID(long id){
        // Returns null when nothing was stored for this id.
        return sharedPreference.getString(KEY_WIKI_HISTORY_TEXT + String.valueOf(id),null);
    }
    public void setWikiHistoryTextByID(long id,String textID){
        editor.putString(KEY_WIKI_HISTORY_TEXT + String.valueOf(id), textID);
        editor.apply();
    }
    //记录上次wiki标记，继续上次的阅读
    public int getWikiPageIndexByID(long id){
        // -1 means no page index was saved for this id.
        return sharedPreference.getInt(KEY_WIKI_PAGE_INDEX + String.valueOf(id),-1);
    }
    public void setWikiPageIndexByID(long id, int pageIndex){
        editor.putInt(KEY_WIKI_PAGE_INDEX + String.valueOf(id), pageIndex);
        editor.apply();
    }

    //获取是否需要引导
    public boolean isNeedEDucationUser(){
        // Uses the same one-shot pattern as isFirstOffline: true on the first call, then false
        // afterwards.
        boolean isNeed = sharedPreference.getBoolean(KEY_EDUCATION_USER, true);
        if (isNeed){
            editor.putBoolean(KEY_EDUCATION_USER,false);
            editor.apply();
        }
        return isNeed;
    }



    //设置历史记录
    public void setSearchHistoryListByID(long id,List<String> historyListData){
        putList(KEY_SEARCH_HISTORY_+ String.valueOf(id),historyListData);
    }
    //获取历史
    public List<String> getSearchHistoryListByID(long id){
        return getList(KEY_SEARCH_HISTORY_+ String.valueOf(id));
    }



    //setList
    public void putList(String key,List<String> marray){
        // A null list stores a null string, which the Editor treats as removing the key, so a
        // later getList returns an empty list. Unlike the other setters, this uses commit, which
        // writes synchronously.
        if (marray == null){
            editor.putString(key, null);
            editor.commit();
        }else{
            String[] mystringlist = marray.toArray(new String[marray.size()]);
            // Elements are joined with a fixed separator string, and getList splits on the same
            // string, so both sides must keep it identical.
            editor.putString(key, TextUtils.join("‚‗‚", mystringlist));
            editor.commit();
        }
    }
//getList
    public ArrayList<String> getList(String key){
        // A missing key reads as "", which TextUtils.split turns into an empty array. The caller
        // therefore gets an empty, modifiable ArrayList rather than null.
        String[] mylist = TextUtils.split(sharedPreference.getString(key, ""), "‚‗‚");
        ArrayList<String> gottenlist = new ArrayList<String>(Arrays.asList(mylist));
        return gottenlist;
    }
}
