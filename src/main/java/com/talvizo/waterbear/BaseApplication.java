/*
 * Sets up the app's shared state when the process starts. It opens SPStorage and builds AppInfo
 * from the stored tv id, session id and peer id, creating the peer id on first launch and saving
 * it back. It then opens the play history database, sets the cache directory and registers the
 * upgrade listener before Bugly starts. instance() lets other classes reach this object, and each
 * setter writes AppInfo back through SPStorage so the stored copy follows every change. A static
 * list of open activities lets exit finish them all before killing the process.
 */
package com.talvizo.waterbear;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

import com.media.cache.CacheManager;
import com.talvizo.waterbear.base.AppInfo;
import com.talvizo.waterbear.base.BaseConfig;
import com.talvizo.waterbear.base.SPStorage;
import com.talvizo.waterbear.db.DaoMaster;
import com.talvizo.waterbear.db.DaoSession;
import com.talvizo.waterbear.view.UpgradeActivity;
import com.tencent.bugly.Bugly;
import com.tencent.bugly.beta.Beta;
import com.tencent.bugly.beta.UpgradeInfo;
import com.tencent.bugly.beta.upgrade.UpgradeListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

/**
 * The app: keeps the AppInfo (peer id, tv id, session id) stored through SPStorage, the play
 * history database, the open screens, and Bugly's upgrade check.
 */
public class BaseApplication extends Application {
    private static final String TAG = BaseApplication.class.getSimpleName();

    /**
     * Set in onCreate, which runs before any activity or service of the app is created.
     */
    private static BaseApplication mInstance;
    private static final List<Activity> mActivities = new ArrayList<>();

    private AppInfo mAppInfo;
    private DaoSession mDaoSession;

    public static BaseApplication instance() {
        return mInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
        // Must run before SPStorage.instance() can be used.
        SPStorage.init(this);
        SPStorage storage = SPStorage.instance();
        mAppInfo = new AppInfo();
        // Called for its side effect: it loads the package info into mAppInfo before saveAppInfo
        // stores it.
        getVersion(this);
        mAppInfo.setTvid(storage.getTvid());
        mAppInfo.setSessionid(storage.getSessionid());
        // The peer id is made on the first launch only and kept from then on
        String peerid = storage.getPeerid();
        mAppInfo.setFirstLaunch(peerid.isEmpty());
        // The new id is a random UUID without dashes, 32 hex digits;
        // "123e4567-e89b-12d3-a456-426614174000" becomes "123e4567e89b12d3a456426614174000".
        mAppInfo.setPeerid(peerid.isEmpty() ? UUID.randomUUID().toString().replace("-", "") : peerid);
        storage.saveAppInfo(mAppInfo);

        // DevOpenHelper drops and recreates the tables when the schema version rises, so such an
        // upgrade empties the play history.
        mDaoSession = new DaoMaster(new DaoMaster.DevOpenHelper(this, BaseConfig.DB_NAME).getWritableDb()).newSession();
        CacheManager.setCacheDir(new File(BaseConfig.DEFAULT_CACHE_DIR));

        // Set before init: Bugly then hands a found upgrade to this listener instead of its own dialog
        Beta.upgradeListener = new UpgradeListener() {
            @Override
            public void onUpgrade(int ret, UpgradeInfo strategy, boolean isManual, boolean isSilence) {
                // A null strategy means no upgrade was found; a screen started from the
                // application context needs the new-task flag.
                if (strategy != null) {
                    Intent intent = new Intent(getApplicationContext(), UpgradeActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            }
        };
        Bugly.init(this, BaseConfig.BUGLY_APP_ID, BaseConfig.BUGLY_DEBUG);
    }

    /**
     * The list keeps insertion order and has no duplicate check, so adding the same activity twice
     * keeps two entries.
     */
    public static void addActivity(Activity activity) {
        // Screens already closing are dropped so the list does not hold them
        for (Iterator<Activity> it = mActivities.iterator(); it.hasNext(); ) {
            if (it.next().isFinishing()) {
                it.remove();
            }
        }
        mActivities.add(activity);
    }

    /** Closes every screen and ends the app's process. */
    public static void exit() {
        for (Activity activity : mActivities) {
            activity.finish();
        }
        // Cleared after the finish calls, then the process is killed.
        mActivities.clear();
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    public boolean isAuthorized() {
        return mAppInfo.isAuthorized();
    }

    public String getSessionid() {
        return mAppInfo.getSessionid();
    }

    public void setSessionid(String sessionid) {
        mAppInfo.setSessionid(sessionid);
        SPStorage.instance().saveAppInfo(mAppInfo);
    }

    /**
     * Clears the stored session through cleanSession rather than saveAppInfo, unlike the setters.
     */
    public void cleanSessionid() {
        mAppInfo.setSessionid("");
        SPStorage.instance().cleanSession();
    }

    public String getPeerid() {
        return mAppInfo.getPeerid();
    }

    public String getTvid() {
        return mAppInfo.getTvid();
    }

    public void setTvid(String tvid) {
        mAppInfo.setTvid(tvid);
        SPStorage.instance().saveAppInfo(mAppInfo);
    }

    /** The version name, read from the package info (which AppInfo keeps); null if unknown. */
    public String getVersion(Context context) {
        try {
            mAppInfo.setPackageInfo(context.getPackageManager().getPackageInfo(context.getPackageName(), 0));
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "no package info", e);
        }
        return mAppInfo.getVername();
    }

    /**
     * The player settings are read from SPStorage on each call, not kept in AppInfo.
     */
    public int getPlayerType() {
        return SPStorage.instance().getPlayerType();
    }

    public int getPlayerCodec() {
        return SPStorage.instance().getPlayerCodec();
    }

    public boolean getPlayerCached() {
        return SPStorage.instance().getPlayerCached();
    }

    public void setPlayerConfig(int playerType, int playerCodec, boolean playerCached) {
        SPStorage.instance().savePlayerConfig(playerType, playerCodec, playerCached);
    }

    public DaoSession getDaoSession() {
        return mDaoSession;
    }
}
