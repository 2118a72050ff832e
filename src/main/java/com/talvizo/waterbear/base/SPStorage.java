/*
 * Wraps the app's private preference file as a process-wide singleton: init must run once with a
 * Context before instance() returns anything but null. Generic typed getters and setters sit
 * beside helpers that store app identifiers, the session id and player settings under keys built
 * as SP_PREFIX_APP plus a DataKey name. Every write goes through its own editor and commit, so
 * each setter or helper is saved synchronously on the calling thread.
 */
package com.talvizo.waterbear.base;

import android.content.Context;
import android.content.SharedPreferences;

public class SPStorage {

    /**
     * Null until init runs; instance() does not create it.
     */
    private static SPStorage mInstance;
    private SharedPreferences mPreferences = null;

    private SPStorage(Context context) {
        // also can use PreferenceManager.getDefaultSharedPreferences(context)
        if (null == mPreferences) {
            // MODE_PRIVATE keeps the "waterbear" file accessible only to this app.
            mPreferences = context.getSharedPreferences(BaseConfig.SP_NAME, Context.MODE_PRIVATE);
        }
    }

    public static void init(Context context) {
        // Only the first call creates the instance; later calls ignore their Context.
        if (null == mInstance) {
            synchronized (SPStorage.class) {
                if (null == mInstance) {
                    mInstance = new SPStorage(context);
                }
            }
        }
    }

    public static SPStorage instance() {
        return mInstance;
    }

    public void setString(String key, String value) {
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putString(key, value);
        // commit writes before returning and reports success as a boolean, which is ignored here.
        editor.commit();
    }

    public void setInt(String key, int value) {
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    public void setLong(String key, long value) {
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putLong(key, value);
        editor.commit();
    }

    public void setBoolean(String key, boolean value) {
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    public String getString(String key, String defValue) {
        return mPreferences.getString(key, defValue);
    }

    public int getInt(String key, int defValue) {
        return mPreferences.getInt(key, defValue);
    }

    public long getLong(String key, long defValue) {
        return mPreferences.getLong(key, defValue);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return mPreferences.getBoolean(key, defValue);
    }

    public boolean contains(String key) {
        return mPreferences.contains(key);

    }

    public void remove(String key) {
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.remove(key);
        editor.commit();
    }

    /**
     * All keys are removed in one commit, so either all or none of the removals are saved.
     */
    public void remove(String... keys) {

        SharedPreferences.Editor editor = mPreferences.edit();
        for (String key : keys) {
            editor.remove(key);
        }
        editor.commit();
    }


    public void saveAppInfo(AppInfo appInfo) {
        // Keys end up as app_peerid, app_tvid, app_first_launch and app_sessionid, all saved in
        // one commit.
        SharedPreferences.Editor editor = mPreferences.edit();
        // A null peer id or tv id removes its key, as SharedPreferences treats a null string as a
        // removal; the getters then return "".
        editor.putString(BaseConfig.SP_PREFIX_APP + BaseConfig.DataKey.PEERID, appInfo.getPeerid());
        editor.putString(BaseConfig.SP_PREFIX_APP + BaseConfig.DataKey.TVID, appInfo.getTvid());
        editor.putBoolean(BaseConfig.SP_PREFIX_APP + BaseConfig.DataKey.FIRST_LAUNCH, appInfo.isFirstLaunch());
        editor.putString(BaseConfig.SP_PREFIX_APP + BaseConfig.DataKey.SESSIONID, appInfo.getSessionid());
        editor.commit();
    }

    public String getPeerid() {
        return mPreferences.getString(BaseConfig.SP_PREFIX_APP + BaseConfig.DataKey.PEERID, "");
    }

    public String getTvid() {
        return mPreferences.getString(BaseConfig.SP_PREFIX_APP + BaseConfig.DataKey.TVID, "");
    }

    public boolean getFirstLaunch() {
        return mPreferences.getBoolean(BaseConfig.SP_PREFIX_APP + BaseConfig.DataKey.FIRST_LAUNCH, false);
    }

    public String getSessionid() {
        // Returns "" when no session was saved or after cleanSession.
        return mPreferences.getString(BaseConfig.SP_PREFIX_APP + BaseConfig.DataKey.SESSIONID, "");
    }

    public void cleanSession() {
        SharedPreferences.Editor editor = mPreferences.edit();
        // Removes only the session id; peer id, tv id and the first-launch flag stay.
        editor.remove(BaseConfig.SP_PREFIX_APP + BaseConfig.DataKey.SESSIONID);
        editor.commit();
    }

    public void savePlayerConfig(int playerType, int playerCodec, boolean playerCached) {
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putInt(BaseConfig.SP_PREFIX_APP + BaseConfig.DataKey.PLAYER_TYPE, playerType);
        editor.putInt(BaseConfig.SP_PREFIX_APP + BaseConfig.DataKey.PLAYER_CODEC, playerCodec);
        editor.putBoolean(BaseConfig.SP_PREFIX_APP + BaseConfig.DataKey.PLAYER_CACHED, playerCached);
        editor.commit();
    }

    /**
     * Changes just the cached flag, leaving the stored player type and codec as they were.
     */
    public void savePlayerCached(boolean playerCached) {
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putBoolean(BaseConfig.SP_PREFIX_APP + BaseConfig.DataKey.PLAYER_CACHED, playerCached);
        editor.commit();
    }

    public int getPlayerType() {
        // Falls back to 1 when no type was saved; getPlayerCodec falls back to 2 and
        // getPlayerCached to false.
        return mPreferences.getInt(BaseConfig.SP_PREFIX_APP + BaseConfig.DataKey.PLAYER_TYPE, 1);
    }

    public int getPlayerCodec() {
        return mPreferences.getInt(BaseConfig.SP_PREFIX_APP + BaseConfig.DataKey.PLAYER_CODEC, 2);
    }

    public boolean getPlayerCached() {
        return mPreferences.getBoolean(BaseConfig.SP_PREFIX_APP + BaseConfig.DataKey.PLAYER_CACHED, false);
    }

}
