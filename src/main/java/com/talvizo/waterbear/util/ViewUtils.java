/*
 * Static view helpers: a short toast, and a conversion from dp to whole pixels.
 */
package com.talvizo.waterbear.util;

import android.content.Context;
import android.widget.Toast;

public class ViewUtils {

    public static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static int dp2px(Context context, float dp) {
        // Adding 0.5 before the cast rounds to the nearest pixel: 11 dp at density 1.5 gives 16.5
        // + 0.5 = 17.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
