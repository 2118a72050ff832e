/*
 * Collects app-wide constants: storage names and directories, server addresses, header names,
 * preference and request keys, and the numeric codes used for results and Handler messages;
 * getVideoSourceTypeName turns a source type code into its display label.
 */
package com.talvizo.waterbear.base;

import android.os.Environment;

public interface BaseConfig {
    boolean DEBUG = true;
    String SP_NAME = "waterbear";
    /**
     * Prefixed onto DataKey names to form preference keys, e.g. SP_PREFIX_APP + DataKey.PEERID
     * gives "app_peerid".
     */
    String SP_PREFIX_APP = "app_";
    String SP_PREFIX_USER = "user_";
    String IMG_BASE_URL = "http://img0.streamhost.example/";
    String DB_NAME = "waterbear_db";
    /**
     * Read once when the interface is first initialized, so later changes to the storage path are
     * not picked up.
     */
    String SDCARD_DIR = Environment.getExternalStorageDirectory().getAbsolutePath();
    String DEFAULT_CACHE_DIR = SDCARD_DIR + "/WaterBearPlayer";
    // the system property waterbear.api.base, when set before the app starts, points the app at another API server
    String API_BASE_URL = System.getProperty("waterbear.api.base", "http://api.streamhost.example");
    String BUGLY_APP_ID = "YOUR_BUGLY_APP_ID";
    boolean BUGLY_DEBUG = false;
    String HTTP_ORIGIN = "http://app.streamhost.example";
    String WX_AUTH_URL = "http://m.streamhost.example/?#/home/tv_auth";

    /**
     * UNKNOWN and any value not listed fall to the default label.
     */
    static String getVideoSourceTypeName(int type) {
        switch (type) {
            case VideoSourceType.RECOMMEND:
                return "推荐";
            case VideoSourceType.FAVORITE:
                return "收藏夹";
            case VideoSourceType.HISTORY:
                return "历史";
            default:
                return "未知";
        }
    }

    interface HttpHeaderKey {
        String REFERER = "Referer";
        String USER_AGENT = "User-Agent";
        String HOST = "Host";
        String RANGE = "Range";
        String COOKIE = "Cookie";
        String ACCEPT = "Accept";
        String ORIGIN = "Origin";
    }

    interface DataKey {
        String SESSIONID = "sessionid";
        String PEERID = "peerid";
        String TVID = "tvid";
        String PLAYER_TYPE = "player_type"; // int
        String PLAYER_CODEC = "player_codec"; // int
        String PLAYER_CACHED = "player_cached"; // boolean
        String MEID = "meid";
        String IMEI = "imei";
        String SERIAL = "serial";
        String ANDROIDID = "androidid";
        String BRAND = "brand";
        String MODEL = "model";
        String FIRST_LAUNCH = "first_launch"; // boolean
        String USERID = "userid";
        String URL = "url";
        String HEADER = "header";
        String HOME_DATA = "home_data";
    }

    interface VideoSourceType {
        int UNKNOWN = 0;
        int RECOMMEND = 1;
        int FAVORITE = 2;
        int HISTORY = 3;
    }

    interface ErrorCode {
        /**
         * A result counts as successful only when its code equals OK; NOK is what a result keeps
         * when the reply lacks the expected fields.
         */
        int OK = 0;
        int NOK = 1;
        int INTERNAL_ERROR = 4000;
        int REQUEST_ERROR = 4001;
        int METHOD_ERROR = 4002;
        int PARAMETER_ERROR = 4003;
        int VALIDATION_ERROR = 4004;
        int SERVICE_BUSY = 4005;
        int FORBIDDEN = 4006;
        int TOKEN_INVALID = 4007;
        int INFO_NULL = 4008;

        /**
         * A parsed reply with this code clears the app's stored session id.
         */
        int SESSION_INVALID = 4101;
        int USERNAME_ERROR = 4102;
        int PASSWORD_ERROR = 4103;
        int PASSWORD_UNSET = 4104;
        int ACCOUNT_UNBOUND = 4110;
        int ACCOUNT_EXISTED = 4108;
        int ACCOUNT_NULL = 4107;
        int ACCOUNT_BLOCKED = 4109;
        /**
         * Given to the result of a call that failed, threw while being built, or whose body could
         * not be parsed into a JSON object.
         */
        int UNCONNECT_SERVER = 401;

    }

    interface MsgWhat {
        int NOK = 0;
        int OK = 1;
        /**
         * Sent when a call that needs a session is made while none is held.
         */
        int UNLOGGED = 2;
        int LOGIN = 0x101;

    }

}
