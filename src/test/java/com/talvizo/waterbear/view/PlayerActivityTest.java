/*
 * Tests the player screen under Robolectric's ShadowMediaPlayer, which plays only data sources it
 * has media info for. open installs a provider that records each source URL in sources and returns
 * the given info. It then builds PlayerActivity with the URL extra and fires the texture listener
 * as if the surface had appeared. key and press send remote key events and run the main looper
 * after each, so posted work runs before the assertions. JUnit makes a new instance for each test,
 * so sources starts empty in every test.
 */
package com.talvizo.waterbear.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.TextureView;
import android.widget.TextView;

import com.android.player.PlayerView;
import com.talvizo.waterbear.BaseApplication;
import com.talvizo.waterbear.R;
import com.talvizo.waterbear.TestSupport;
import com.talvizo.waterbear.base.BaseConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class PlayerActivityTest extends TestSupport {
    /** The URLs the players were given, in order. */
    private final List<String> sources = new ArrayList<>();

    /**
     * Registers every data source as info (the host's part: ShadowMediaPlayer plays nothing it
     * doesn't know), opens the player and hands it its surface as a TextureView would.
     */
    private PlayerActivity open(String path, ShadowMediaPlayer.MediaInfo info) {
        // The provider is asked once for each data source a player is given, so sources also
        // counts retries; the private dataSource field is read by reflection.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            sources.add(ReflectionHelpers.getField(source, "dataSource"));
            return info;
        });
        PlayerActivity activity = Robolectric.buildActivity(PlayerActivity.class, new Intent()
                .putExtra(PlayerActivity.EXTRA_VIDEOURL, TestSupport.server().baseUrl() + path)).setup().get();
        TextureView texture = activity.findViewById(R.id.texture_view);
        // The listener gets a SurfaceTexture with texture name 0 and a 1920x1080 size, which is
        // what starts the playback here.
        texture.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 1920, 1080);
        // Runs the work the activity posted to the main looper before the test reads the player
        // state.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private static void key(PlayerActivity activity, int action, int code) {
        activity.dispatchKeyEvent(new KeyEvent(action, code));
        // Idling after each event lets handlers posted by the key run before the caller checks
        // anything.
        ShadowLooper.idleMainLooper();
    }

    private static void press(PlayerActivity activity, int code) {
        // A full press is a DOWN followed by an UP, as the remote sends them.
        key(activity, KeyEvent.ACTION_DOWN, code);
        key(activity, KeyEvent.ACTION_UP, code);
    }

    @Test
    public void playsAndAnswersTheRemote() {
        // MediaInfo(60000, 0) gives a 60000 ms duration and no preparation delay, which shows as
        // an end time of 01:00.
        PlayerActivity activity = open("/media/movie.mp4", new ShadowMediaPlayer.MediaInfo(60000, 0));
        PlayerView player = activity.findViewById(R.id.player_view);
        TextView time = activity.findViewById(R.id.tv_cur_time);
        assertEquals(TestSupport.server().baseUrl() + "/media/movie.mp4", sources.get(0));
        assertTrue(player.isPlaying());
        assertEquals("01:00", ((TextView) activity.findViewById(R.id.tv_end_time)).getText().toString());
        // right seeks 10 s on, left back again
        press(activity, KeyEvent.KEYCODE_DPAD_RIGHT);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("00:11", time.getText().toString());
        // Left goes back 10 s from 11 s, then one second plays: 11 - 10 + 1 = 2 s, shown as 00:02.
        press(activity, KeyEvent.KEYCODE_DPAD_LEFT);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("00:02", time.getText().toString());
        assertTrue(player.isPlaying());
        // OK pauses, OK again resumes
        press(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        assertFalse(player.isPlaying());
        press(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(player.isPlaying());
        // the menu saves a changed player type
        key(activity, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU);
        AlertDialog menu = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        menu.findViewById(R.id.type_exoplayer).performClick();
        confirm(menu);
        // Choosing the ExoPlayer option and confirming stores player type 2 in the application.
        assertEquals(2, BaseApplication.instance().getPlayerType());
        // Back asks first
        key(activity, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        AlertDialog exit = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        assertFalse(activity.isFinishing());
        confirm(exit);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void viewMadeInCodeHoldsItsLayoutOnce() {
        PlayerActivity activity = open("/media/movie.mp4", new ShadowMediaPlayer.MediaInfo(60000, 0));
        PlayerView inflated = activity.findViewById(R.id.player_view);
        // A PlayerView built in code must have the same number of children as the inflated one, so
        // its layout is added only once.
        assertEquals(inflated.getChildCount(), new PlayerView(activity).getChildCount());
    }

    @Test
    public void systemPlayerTypeHandsTheUrlOn() {
        BaseApplication.instance().setPlayerConfig(3, 2, false);
        String url = TestSupport.server().baseUrl() + "/media/movie.mp4";
        PlayerActivity activity = Robolectric.buildActivity(PlayerActivity.class,
                new Intent().putExtra(PlayerActivity.EXTRA_VIDEOURL, url)).setup().get();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse(url), view.getData());
        assertEquals("video/*", view.getType());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void errorRetriesOnceWithTheOtherPlayerThenCloses() {
        ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(60000, 0);
        // The error is what 1, extra 0, at 500 ms of playback; the same info serves both the first
        // and the retry player.
        info.scheduleErrorAtOffset(500, 1, 0);
        PlayerActivity activity = open("/media/movie.mp4", info);
        PlayerView player = activity.findViewById(R.id.player_view);
        // At 500 ms the first player fails: a toast names the compatible player and a second
        // source has been set, which is playing.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertEquals("尝试使用兼容播放器播放", ShadowToast.getTextOfLatestToast());
        assertEquals(2, sources.size());
        assertTrue(player.isPlaying());
        assertFalse(activity.isFinishing());
        // Another 500 ms brings the retry to the same error, and this time the screen finishes
        // with the error toast instead of trying again.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertTrue(activity.isFinishing());
        assertEquals(activity.getString(R.string.tip_play_video_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void hlsWithTheCacheOnPlaysFromTheCacheFolder() throws Exception {
        BaseApplication.instance().setPlayerConfig(1, 2, true);
        PlayerActivity activity = open("/media/hls/index.m3u8", new ShadowMediaPlayer.MediaInfo(6000, 0));
        // The local source is set asynchronously, so the test waits for the first recorded URL.
        TestSupport.waitFor(() -> !sources.isEmpty());
        URL local = new URL(sources.get(0));
        assertEquals("127.0.0.1", local.getHost());
        // the local playlist lies in the cache folder and names the segments cached beside it
        File dir = new File(BaseConfig.DEFAULT_CACHE_DIR, local.getPath()).getParentFile();
        // 2.ts is the last segment the check on the playlist below names.
        TestSupport.waitFor(() -> new File(dir, "2.ts").isFile());
        // The \A delimiter makes the Scanner return the whole stream as one token.
        String playlist = new Scanner(local.openStream(), "UTF-8").useDelimiter("\\A").next();
        // Each segment line follows its info line ending in a comma, and names the cached file by
        // its bare name in the same folder.
        assertTrue(playlist.contains(",\n0.ts\n") && playlist.contains(",\n2.ts\n"));
        assertTrue(((PlayerView) activity.findViewById(R.id.player_view)).isPlaying());
    }
}
