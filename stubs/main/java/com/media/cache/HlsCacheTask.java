// Stands in for the outside local video cache library (package com.media.cache): its download
// task, written from the player's callers in this project.
package com.media.cache;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Downloads one HLS media playlist and the segments it lists into its folder. The local playlist
 * (segments renamed 0.ts, 1.ts, ...) is handed out first, then the segments follow in order, each
 * written under a temporary name and renamed when complete; segments already there are kept.
 */
public class HlsCacheTask extends Thread {
    private final Handler mMain = new Handler(Looper.getMainLooper());
    private final String mUrl;
    private final Map<String, String> mHeaders;
    private final File mDir;
    private final CacheListener mListener;
    private volatile boolean mCancelled;

    HlsCacheTask(String url, Map<String, String> headers, File dir, CacheListener listener) {
        mUrl = url;
        mHeaders = headers;
        mDir = dir;
        mListener = listener;
    }

    /** Stops the downloads; events not yet delivered are dropped. Called on the main thread. */
    public void cancel() {
        mCancelled = true;
    }

    @Override
    public void run() {
        boolean ready = false;
        try {
            ByteArrayOutputStream playlist = new ByteArrayOutputStream();
            try (InputStream in = open(mUrl)) {
                copy(in, playlist);
            }
            String text = playlist.toString("UTF-8");
            // Only a media playlist is cached; a master playlist (variants) or anything else is not.
            if (!text.startsWith("#EXTM3U") || text.contains("#EXT-X-STREAM-INF")) {
                throw new IOException("not an HLS media playlist: " + mUrl);
            }
            List<String> segments = new ArrayList<>();
            StringBuilder local = new StringBuilder();
            for (String line : text.split("\r?\n")) {
                if (!line.isEmpty() && !line.startsWith("#")) {
                    segments.add(new URL(new URL(mUrl), line.trim()).toString());
                    line = (segments.size() - 1) + ".ts";
                }
                local.append(line).append('\n');
            }
            File playlistFile = new File(mDir, "index.m3u8");
            write(new ByteArrayInputStream(local.toString().getBytes("UTF-8")), playlistFile);
            final String localUrl = CacheManager.localUrl(playlistFile);
            ready = true;
            deliver(new Runnable() {
                @Override
                public void run() {
                    mListener.onCacheReady(localUrl);
                }
            });
            for (int i = 0; i < segments.size() && !mCancelled; i++) {
                File file = new File(mDir, i + ".ts");
                if (!file.exists()) {
                    long start = System.nanoTime();
                    try (InputStream in = open(segments.get(i))) {
                        write(in, file);
                    }
                    final float speed = file.length() * 1e9f / Math.max(1, System.nanoTime() - start);
                    deliver(new Runnable() {
                        @Override
                        public void run() {
                            mListener.onCacheSpeedChanged(speed);
                        }
                    });
                }
                final int percent = (i + 1) * 100 / segments.size();
                final long size = CacheManager.sizeOf(mDir);
                deliver(new Runnable() {
                    @Override
                    public void run() {
                        mListener.onCacheProgressChanged(percent, size);
                    }
                });
            }
            deliver(new Runnable() {
                @Override
                public void run() {
                    mListener.onCacheFinished();
                }
            });
        } catch (IOException e) {
            Log.w("HlsCacheTask", "caching failed: " + mUrl, e);
            // Once the player reads the local playlist, a missing segment shows up there instead.
            if (!ready) {
                deliver(new Runnable() {
                    @Override
                    public void run() {
                        mListener.onCacheForbidden(mUrl);
                    }
                });
            }
        }
    }

    private void deliver(final Runnable event) {
        mMain.post(new Runnable() {
            @Override
            public void run() {
                if (!mCancelled) {
                    event.run();
                }
            }
        });
    }

    private InputStream open(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        if (mHeaders != null) {
            for (Map.Entry<String, String> header : mHeaders.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
        }
        if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
            throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
        }
        return connection.getInputStream();
    }

    private static void write(InputStream in, File file) throws IOException {
        // named per task: a task cancelled mid-segment may still be writing the same segment
        File part = new File(file.getPath() + "." + Thread.currentThread().getId() + ".part");
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(part)) {
            copy(in, out);
        }
        if (!part.renameTo(file)) {
            throw new IOException("can't write " + file);
        }
    }

    static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
    }
}
