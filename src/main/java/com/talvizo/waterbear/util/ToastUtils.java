/*
 * Shows short or long toasts from any thread by posting each one to the main looper with the
 * application context.
 */
package com.talvizo.waterbear.util;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.talvizo.waterbear.BaseApplication;

/**
 * Toasts that may be asked for from any thread: each is posted to the main looper.
 */
public class ToastUtils {

    public static void showShortSafe(int resId) {
        // The resource text is resolved on the calling thread before the post.
        show(BaseApplication.instance().getString(resId), Toast.LENGTH_SHORT);
    }

    public static void showShortSafe(String text) {
        show(text, Toast.LENGTH_SHORT);
    }

    public static void showLongSafe(int resId) {
        show(BaseApplication.instance().getString(resId), Toast.LENGTH_LONG);
    }

    private static void show(final String text, final int duration) {
        // A new Handler on the main looper each time, so the caller's thread does not matter.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Uses the application context, so the toast does not depend on any screen still
                // being open.
                Toast.makeText(BaseApplication.instance(), text, duration).show();
            }
        });
    }
}
