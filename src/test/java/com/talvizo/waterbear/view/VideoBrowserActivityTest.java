/*
 * Tests the video browser, which finds a video on a page or takes a direct media URL and hands it
 * to the player. play opens the browser with type 1, the URL and a title, then waits until it
 * starts PlayerActivity. It checks that the browser finishes, that the page URL is passed on, and
 * that the play history holds exactly one row for that page with the title. The tests cover a page
 * whose video comes with request headers, the answers to page dialogs, and direct MP4 and HLS
 * URLs.
 */
package com.talvizo.waterbear.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.talvizo.waterbear.BaseApplication;
import com.talvizo.waterbear.TestSupport;
import com.talvizo.waterbear.db.PlayHistory;
import com.talvizo.waterbear.db.PlayHistoryDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.xwalk.core.XWalkJavascriptResult;
import org.xwalk.core.XWalkUIClient;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VideoBrowserActivityTest extends TestSupport {

    /** Opens the finder on the page and returns the intent it starts the player with. */
    private static Intent play(String url) {
        final VideoBrowserActivity activity = Robolectric.buildActivity(VideoBrowserActivity.class,
                new Intent().putExtra(VideoBrowserActivity.EXTRA_TYPE, 1)
                        .putExtra(VideoBrowserActivity.EXTRA_URL, url)
                        .putExtra(VideoBrowserActivity.EXTRA_TITLE, "片名")).setup().get();
        // peek leaves the intent in the queue, so getNextStartedActivity below still reads it.
        TestSupport.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertTrue(activity.isFinishing());
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(url, intent.getStringExtra("pageurl"));
        // The greenDAO query selects every history row whose page URL equals this URL.
        List<PlayHistory> rows = BaseApplication.instance().getDaoSession().getPlayHistoryDao()
                .queryBuilder().where(PlayHistoryDao.Properties.Pageurl.eq(url)).list();
        assertEquals(1, rows.size());
        assertEquals("片名", rows.get(0).getTitle());
        return intent;
    }

    @Test
    public void pageAnsweringWithVideoOpensThePlayerWithItsHeaders() {
        String url = TestSupport.server().baseUrl() + "/page/play.html";
        play(url);
        // a second visit replaces the page's history row
        Intent intent = play(url);
        assertEquals(url, intent.getStringExtra("videourl"));
        assertEquals("video/mp4", intent.getStringExtra("mimetype"));
        // The headers go as a JSON object; the User-Agent passed on is the one containing iPhone.
        assertTrue(JSON.parseObject(intent.getStringExtra("header")).getString("User-Agent")
                .contains("iPhone"));
        // an image name in the query makes no image request of the page
        play(url + "?cover=poster.png");
    }

    @Test
    public void pageDialogsAreAnsweredAtOnce() {
        VideoBrowserActivity activity = Robolectric.buildActivity(VideoBrowserActivity.class,
                new Intent().putExtra(VideoBrowserActivity.EXTRA_TYPE, 1).putExtra(VideoBrowserActivity.EXTRA_URL,
                        TestSupport.server().baseUrl() + "/page/index.html")).setup().get();
        // The UI client is a private field of the walk view, so it is read by reflection.
        XWalkUIClient ui = ReflectionHelpers.getField(activity.walkView, "uiClient");
        final List<String> answers = new ArrayList<>();
        // The result records each answer in call order, to show which one every handler gives.
        XWalkJavascriptResult result = new XWalkJavascriptResult() {
            @Override
            public void confirm() {
                answers.add("confirm");
            }

            @Override
            public void cancel() {
                answers.add("cancel");
            }
        };
        // Each handler returns true; alert confirms, while confirm and prompt cancel, giving the
        // list checked below.
        assertTrue(ui.onJsAlert(activity.walkView, "", "a", result));
        assertTrue(ui.onJsConfirm(activity.walkView, "", "b", result));
        assertTrue(ui.onJsPrompt(activity.walkView, "", "c", "", result));
        assertEquals(Arrays.asList("confirm", "cancel", "cancel"), answers);
    }

    @Test
    public void directVideoUrlOpensThePlayer() {
        // Both an MP4 file and an HLS playlist are played directly.
        for (String path : new String[]{"/media/movie.mp4", "/media/hls/index.m3u8"}) {
            String url = TestSupport.server().baseUrl() + path;
            Intent intent = play(url);
            assertEquals(url, intent.getStringExtra("videourl"));
            // A direct URL passes no MIME type and an empty header object.
            assertFalse(intent.hasExtra("mimetype"));
            assertEquals("{}", intent.getStringExtra("header"));
        }
    }
}
