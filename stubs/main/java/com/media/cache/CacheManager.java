// Stands in for the outside local video cache library (package com.media.cache): it keeps HLS
// videos in a cache folder, serves them to the player through a local proxy URL and reports the
// folder's size; written from its callers in this project.
package com.media.cache;

import java.io.File;
import java.io.IOException;
import java.util.Locale;
import java.util.Map;

public class CacheManager {
    private static File sCacheDir;
    private static LocalProxyServer sServer;

    /** The folder the videos are cached in; the application sets it when it starts. */
    public static void setCacheDir(File dir) {
        sCacheDir = dir;
    }

    static File getCacheDir() {
        return sCacheDir;
    }

    /**
     * Starts caching an HLS playlist and its segments on a background thread, in a folder of its
     * own named after the URL; the listener hears on the main thread until the task is cancelled.
     */
    public static HlsCacheTask startCache(String url, Map<String, String> headers, CacheListener listener) {
        HlsCacheTask task = new HlsCacheTask(url, headers,
                new File(sCacheDir, Integer.toHexString(url.hashCode())), listener);
        task.start();
        return task;
    }

    /** The proxy URL of a file in a video's folder; the proxy starts on first use. */
    static synchronized String localUrl(File file) throws IOException {
        if (sServer == null) {
            sServer = new LocalProxyServer();
        }
        return "http://127.0.0.1:" + sServer.getPort() + "/" + file.getParentFile().getName() + "/" + file.getName();
    }

    /** Bytes in the cache folder. */
    public static long getCachedSize() {
        return sizeOf(sCacheDir);
    }

    /** The cache folder's size as text, e.g. "1.50MB". */
    public static String getCachedSizeMB() {
        return String.format(Locale.US, "%.2fMB", getCachedSize() / 1048576f);
    }

    /** Empties the cache folder. */
    public static void deleteCacheFile() {
        deleteChildren(sCacheDir);
    }

    static long sizeOf(File file) {
        File[] children = file.listFiles();
        if (children == null) {
            return file.length();
        }
        long size = 0;
        for (File child : children) {
            size += sizeOf(child);
        }
        return size;
    }

    private static void deleteChildren(File dir) {
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteChildren(child);
                child.delete();
            }
        }
    }
}
