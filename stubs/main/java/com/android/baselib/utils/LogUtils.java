// Stands in for the outside "baselib" utility library's LogUtils (short log helpers), written from
// its callers in this project.
package com.android.baselib.utils;

import android.util.Log;

public class LogUtils {
    private static final String TAG = "LogUtils";

    public static void w(String msg) {
        Log.w(TAG, msg);
    }

    public static void d(String msg) {
        Log.d(TAG, msg);
    }
}
