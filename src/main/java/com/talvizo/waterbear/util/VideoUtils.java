package com.talvizo.waterbear.util;

import java.util.Locale;
import java.util.regex.Pattern;

public class VideoUtils {

    /** A URL whose path (before any query or fragment) ends in a video file extension. */
    private static final Pattern VIDEO_URL = Pattern.compile(
            "^[^?#]*\\.(mp4|m4v|m3u8|flv|f4v|mkv|webm|mov|avi|wmv|3gp|mpg|mpeg|ts)([?#].*)?$",
            Pattern.CASE_INSENSITIVE);
    /**
     * Same anchoring as VIDEO_URL but for .m3u8 only, so a query such as ?u=index.m3u8 doesn't
     * match.
     */
    private static final Pattern M3U8_URL = Pattern.compile("^[^?#]*\\.m3u8([?#].*)?$",
            Pattern.CASE_INSENSITIVE);

    /** video/*, and the HLS playlist types (application/vnd.apple.mpegurl, application/x-mpegurl...). */
    public static boolean isVideo(String mimeType) {
        if (mimeType == null) {
            return false;
        }
        // Locale.US keeps the lowering independent of the device locale, so "Video/MP2T" becomes
        // "video/mp2t" everywhere.
        String type = mimeType.toLowerCase(Locale.US);
        return type.startsWith("video/") || type.endsWith("mpegurl");
    }

    /**
     * True only when the path itself ends in the extension. "movie.mp4.html" and
     * "play.html?src=movie.mp4" don't match.
     */
    public static boolean isVideoExactly(String url) {
        return url != null && VIDEO_URL.matcher(url).matches();
    }

    public static boolean isM3U8Exactly(String url) {
        return url != null && M3U8_URL.matcher(url).matches();
    }
}
