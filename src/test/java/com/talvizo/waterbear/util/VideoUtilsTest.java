/*
 * Checks the three VideoUtils matchers. A MIME type counts as video if it starts with video/ or
 * ends with mpegurl, in any case. A URL counts only if its path, before any query or fragment,
 * ends in a known extension.
 */
package com.talvizo.waterbear.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The rules the video finder takes a response or a page URL as a video by. */
public class VideoUtilsTest {

    @Test
    public void videoMimeTypesAndUrls() {
        assertTrue(VideoUtils.isVideo("video/mp4"));
        // Lower-casing before the checks makes the type's case irrelevant, so Video/MP2T passes on
        // its video/ prefix.
        assertTrue(VideoUtils.isVideo("Video/MP2T"));
        assertTrue(VideoUtils.isVideo("application/vnd.apple.mpegurl"));
        // The check is a suffix after lower-casing, so x-mpegURL matches like vnd.apple.mpegurl.
        assertTrue(VideoUtils.isVideo("application/x-mpegURL"));
        assertFalse(VideoUtils.isVideo("text/html"));
        assertFalse(VideoUtils.isVideo(null));

        assertTrue(VideoUtils.isVideoExactly("http://h/a/movie.MP4"));
        // The query and fragment after the extension are allowed, because the pattern permits a
        // trailing part that starts with ? or #.
        assertTrue(VideoUtils.isVideoExactly("http://h/a/movie.flv?t=1#x"));
        assertTrue(VideoUtils.isVideoExactly("http://h/hls/index.m3u8"));
        // The path ends in .html; the .mp4 in the query does not count, because the extension must
        // appear before the first ? or #.
        assertFalse(VideoUtils.isVideoExactly("http://h/play.html?src=movie.mp4"));
        // The extension must be followed by the end of the URL or by ? or #, so a second extension
        // defeats it.
        assertFalse(VideoUtils.isVideoExactly("http://h/movie.mp4.html"));
        assertFalse(VideoUtils.isVideoExactly(null));

        assertTrue(VideoUtils.isM3U8Exactly("http://h/hls/index.M3U8?token=1"));
        assertFalse(VideoUtils.isM3U8Exactly("http://h/movie.mp4"));
        // Only the path is tested, so an .m3u8 inside a query parameter does not count.
        assertFalse(VideoUtils.isM3U8Exactly("http://h/page?u=index.m3u8"));
    }
}
