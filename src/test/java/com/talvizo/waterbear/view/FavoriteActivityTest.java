/*
 * Tests the favorite screen against the test server after logging in through TestSupport. Each
 * test builds FavoriteActivity and uses waitFor until the asynchronous answers have filled the
 * views, then reads the text of views and the intents that clicks start. The first test covers the
 * header, the menu of favorites, the body listing, opening a resource and directories, switching
 * to a friend's favorite and back, and logout. The second ends the session right after creation,
 * so the friend list request is refused.
 */
package com.talvizo.waterbear.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.talvizo.waterbear.BaseApplication;
import com.talvizo.waterbear.R;
import com.talvizo.waterbear.TestSupport;
import com.owen.tvgridlayout.TvGridLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class FavoriteActivityTest extends TestSupport {

    /** Clicks the item, checks the screen it opens and returns that intent. */
    private static Intent open(View item, Class<?> screen) {
        // The screen is expected to start exactly one activity per click.
        item.performClick();
        // This pops the oldest started intent not yet read from the application's queue; if the
        // click started nothing it is null and the next line throws a NullPointerException.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void showsOwnFavoriteSwitchesOpensAndLogsOut() throws IOException {
        // The session id is kept so that after logout the server can be asked about it directly.
        String session = login();
        // setup() runs the whole lifecycle up to resume, but the screen's requests answer later,
        // so every check on server data waits first.
        FavoriteActivity favorite = Robolectric.buildActivity(FavoriteActivity.class).setup().get();
        View root = favorite.getWindow().getDecorView();
        TvGridLayout menu = favorite.findViewById(R.id.friend_listview);
        TvGridLayout body = favorite.findViewById(R.id.resource_listview);
        // Three menu cells: the own favorite at 0, then two friends.
        TestSupport.waitFor(() -> menu.getChildCount() == 3);
        assertEquals("我的收藏", text(root, R.id.favorite_name));
        assertEquals("2030-12-31", text(root, R.id.favorite_status));
        assertEquals("ID F1001", text(root, R.id.favorite_id));
        // The password text is checked only after its view has been clicked.
        root.findViewById(R.id.favorite_password).performClick();
        assertEquals("6688", text(root, R.id.favorite_password));
        // The add button is expected to show a dialog at once.
        root.findViewById(R.id.favorite_add).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // the own favorite first with its count, then the friends with their end dates
        assertEquals("资源总计 6", text(menu.getChildAt(0), R.id.friend_date));
        assertEquals("2024-01-31", text(menu.getChildAt(2), R.id.friend_date));
        // directories first, then resources
        assertEquals(4, body.getChildCount());
        assertEquals("资源总计 3", text(body.getChildAt(0), R.id.item_remark));
        assertEquals("第1集", text(body.getChildAt(2), R.id.item_remark));

        // Playing a resource starts the video browser with type 2 and the HLS playlist URL.
        Intent play = open(body.getChildAt(2), VideoBrowserActivity.class);
        assertEquals(2, play.getIntExtra("type", 0));
        assertTrue(play.getStringExtra("url").endsWith("/media/hls/index.m3u8"));
        // The directory screen gets its data as a JSON string, which names the directory and marks
        // it with fav_master 1 as part of the own favorite.
        JSONObject dir = JSON.parseObject(open(body.getChildAt(0), DirectoryActivity.class).getStringExtra("data"));
        assertEquals("D1101", dir.getString("dirid"));
        assertEquals(1, dir.getIntValue("fav_master"));

        // Clicking a friend loads that favorite's listing asynchronously, so the wait ends once
        // the first title becomes the friend's first directory.
        menu.getChildAt(1).performClick();
        TestSupport.waitFor(() -> "动画".equals(text(body.getChildAt(0), R.id.item_title)));
        dir = JSON.parseObject(open(body.getChildAt(0), DirectoryActivity.class).getStringExtra("data"));
        // A friend's directory carries fav_master 0 and the friend favorite's name and end date.
        assertEquals(0, dir.getIntValue("fav_master"));
        assertEquals("小林的收藏", dir.getString("fav_name"));
        assertEquals("2029-06-30", dir.getString("fav_enddate"));
        // the own favorite again comes from the cache, at once
        menu.getChildAt(0).performClick();
        // No wait here: the own listing must already be shown right after the click.
        assertEquals("电影", text(body.getChildAt(0), R.id.item_title));

        root.findViewById(R.id.favorite_logout).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(favorite::isFinishing);
        // After the screen finishes, the application no longer counts as authorized.
        assertFalse(BaseApplication.instance().isAuthorized());
        // The old session is checked on the server until its info request answers errcode 4101.
        TestSupport.waitFor(() -> call("/favorite/info?sessionid=" + session).getIntValue("errcode") == 4101);
    }

    @Test
    public void friendListRefusedLeavesTheMenuEmpty() throws IOException {
        login();
        // Only create() runs here, so onCreate has started the requests before the session is
        // cleaned on the next line.
        FavoriteActivity favorite = Robolectric.buildActivity(FavoriteActivity.class).create().get();
        // the session ends while the favorite's answer is on its way, so the friend list is refused
        BaseApplication.instance().cleanSessionid();
        TestSupport.waitFor(() -> "我的收藏".equals(text(favorite.getWindow().getDecorView(), R.id.favorite_name)));
        // The name still shows, but the refused friend list leaves not even the own favorite's
        // cell in the menu.
        assertEquals(0, ((TvGridLayout) favorite.findViewById(R.id.friend_listview)).getChildCount());
    }
}
