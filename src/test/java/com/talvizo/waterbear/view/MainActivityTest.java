/*
 * Tests the home screen against the test server data: it builds MainActivity and waits until
 * today's row holds four cells and the first type title is filled. It then checks the head grid,
 * the today row and six type rows, and clicks cells to check which screen each starts and with
 * what extras. The home field is shared with open, so the test must set it before the first open
 * call.
 */
package com.talvizo.waterbear.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.talvizo.waterbear.BaseApplication;
import com.talvizo.waterbear.R;
import com.talvizo.waterbear.TestSupport;
import com.owen.tvgridlayout.TvGridLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends TestSupport {
    /**
     * Set by the test before open is used, since open reads the started intents from this
     * activity's shadow.
     */
    private MainActivity home;

    /** Clicks the cell and returns the intent it starts, checking the screen it names. */
    private Intent open(View cell, Class<?> screen) {
        cell.performClick();
        // Pops the oldest intent this activity started; a cell that starts nothing gives null and
        // fails on the next line.
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void fillsFromTheDataAndEveryCellOpensItsScreen() {
        home = Robolectric.buildActivity(MainActivity.class).setup().get();
        View root = home.getWindow().getDecorView();
        TvGridLayout head = home.findViewById(R.id.head_view);
        TvGridLayout today = home.findViewById(R.id.today_recommend_view);
        // Both conditions are needed: one checks that the today row is filled and the other that
        // the type rows are filled.
        TestSupport.waitFor(() -> today.getChildCount() == 4 && !text(root, R.id.video_type_title1).isEmpty());
        assertEquals("水熊频道上线", text(head.getChildAt(1), R.id.item_title));
        assertEquals("城市夜行", text(today.getChildAt(1), R.id.video_title));
        // seven types fill the six rows; the empty fourth type hides its title and row
        String[] titles = {"电影", "电视剧", "综艺", "", "动漫", "纪录片"};
        int[] names = {R.id.video_type_title1, R.id.video_type_title2, R.id.video_type_title3,
            R.id.video_type_title4, R.id.video_type_title5, R.id.video_type_title6};
        int[] lists = {R.id.video_type_list_view1, R.id.video_type_list_view2, R.id.video_type_list_view3,
            R.id.video_type_list_view4, R.id.video_type_list_view5, R.id.video_type_list_view6};
        // For each of the six rows, index 3 has an empty title, so its row must be GONE with no
        // cells; every other row is VISIBLE with two cells.
        for (int i = 0; i < 6; i++) {
            TvGridLayout row = home.findViewById(lists[i]);
            assertEquals(titles[i], text(root, names[i]));
            assertEquals(titles[i].isEmpty() ? View.GONE : View.VISIBLE, row.getVisibility());
            assertEquals(titles[i].isEmpty() ? 0 : 2, row.getChildCount());
        }

        // URLs built from server data are compared against the test server's base URL plus the
        // path.
        String base = TestSupport.server().baseUrl();
        Intent product = open(head.getChildAt(0), ProductActivity.class);
        assertEquals("水熊电视盒子", JSON.parseObject(product.getStringExtra("data")).getString("title"));
        product = open(head.getChildAt(2), ProductActivity.class);
        assertEquals("P1002", JSON.parseObject(product.getStringExtra("data")).getString("productid"));
        assertEquals(base + "/page/index.html", open(head.getChildAt(1), BrowserActivity.class).getStringExtra("url"));
        // Without a session, cell 3 opens the auth screen with type 0; once any session id is set,
        // the same cell opens the favorite screen.
        assertEquals(0, open(head.getChildAt(3), AuthActivity.class).getIntExtra("type", -1));
        BaseApplication.instance().setSessionid("session");
        open(head.getChildAt(3), FavoriteActivity.class);
        open(head.getChildAt(4), VideoHistoryActivity.class);
        Intent shop = open(head.getChildAt(5), ShopActivity.class);
        assertEquals("S1001", JSON.parseObject(shop.getStringExtra("data")).getString("shopid"));
        open(head.getChildAt(7), AboutUsActivity.class);

        // A today cell plays a plain MP4 with type 1.
        Intent video = open(today.getChildAt(1), VideoBrowserActivity.class);
        assertEquals(base + "/media/movie.mp4", video.getStringExtra("url"));
        assertEquals(1, video.getIntExtra("type", 0));
        // The first cell of the last type row passes its title on to the video browser.
        video = open(((TvGridLayout) home.findViewById(lists[5])).getChildAt(0), VideoBrowserActivity.class);
        assertEquals("冰川之下", video.getStringExtra("title"));
    }
}
