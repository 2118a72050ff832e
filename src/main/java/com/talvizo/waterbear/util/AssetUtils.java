/*
 * Reads a file bundled in the app's assets as UTF-8 text, and parses one as a JSON array with
 * fastjson.
 */
package com.talvizo.waterbear.util;

import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class AssetUtils {

    /** The asset's text (UTF-8), or null when it can't be read. */
    public static String readFile(Context context, String name) {
        // The stream closes whether the read succeeds or fails.
        try (InputStream in = context.getAssets().open(name)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            // read returns -1 at the end; each pass copies only the n bytes it read.
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            Log.e("AssetUtils", "can't read asset " + name, e);
            return null;
        }
    }

    public static JSONArray getJSONArray(Context context, String name) {
        // When the asset can't be read, null is what gets passed to the parser.
        return JSON.parseArray(readFile(context, name));
    }
}
