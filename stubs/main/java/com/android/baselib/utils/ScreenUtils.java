// Stands in for the outside "baselib" utility library's ScreenUtils (screen metrics), written from
// its callers in this project.
package com.android.baselib.utils;

import android.content.Context;

public class ScreenUtils {

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
