// Stands in for the outside "baselib" utility library's Utility (formatting helpers), written from
// its callers in this project.
package com.android.baselib.utils;

import java.util.Locale;

public class Utility {
    private static final String[] UNITS = {"B", "KB", "MB", "GB"};

    /** A byte count as readable text, e.g. 512 gives "512B" and 1572864 gives "1.50MB". */
    public static String getSize(long bytes) {
        float size = bytes;
        int unit = 0;
        while (size >= 1024 && unit < UNITS.length - 1) {
            size /= 1024;
            unit++;
        }
        return unit == 0 ? bytes + "B" : String.format(Locale.US, "%.2f%s", size, UNITS[unit]);
    }
}
