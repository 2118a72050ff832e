/*
 * Tests the play history screen against the greenDAO table: it inserts 52 rows and checks that the
 * grid shows the newest 50 with the newest first. It then checks that clicking a row replays its
 * page in the video browser with the row's type, and that the clean button empties both the grid
 * and the table.
 */
package com.talvizo.waterbear.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.owen.tvgridlayout.TvGridLayout;
import com.talvizo.waterbear.BaseApplication;
import com.talvizo.waterbear.R;
import com.talvizo.waterbear.TestSupport;
import com.talvizo.waterbear.db.PlayHistory;
import com.talvizo.waterbear.db.PlayHistoryDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The play history from the greenDAO table, its replay and its clean. */
@RunWith(RobolectricTestRunner.class)
public class VideoHistoryActivityTest extends TestSupport {

    @Test
    public void newestFiftyRowsReplayAndClean() {
        PlayHistoryDao dao = BaseApplication.instance().getDaoSession().getPlayHistoryDao();
        // 52 rows saved oldest first: the two oldest are left out
        for (int i = 0; i < 52; i++) {
            // Arguments: a null id, type i % 2 + 1 (1 or 2), title, page URL and a time one minute
            // later per row; row 51 gets type 51 % 2 + 1 = 2 and time 10:51:00.
            dao.insert(new PlayHistory(null, i % 2 + 1, "t" + i, "http://h/p" + i + ".html",
                    String.format("2024-01-01 10:%02d:00", i)));
        }
        VideoHistoryActivity activity = Robolectric.buildActivity(VideoHistoryActivity.class).setup().get();
        TvGridLayout grid = activity.findViewById(R.id.history_listview);
        // 52 rows minus the two oldest, t0 and t1, leaves 50 cells.
        assertEquals(50, grid.getChildCount());
        View newest = grid.getChildAt(0);
        assertEquals("t51", text(newest, R.id.item_title));
        // Type 2 shows as the favorites label.
        assertEquals("收藏夹", text(newest, R.id.item_type));
        // The shown time drops the year: 2024-01-01 10:51:00 becomes 01-01 10:51:00.
        assertEquals("01-01 10:51:00", text(newest, R.id.item_time));
        // The last cell is t2, the oldest row still shown.
        assertEquals("t2", text(grid.getChildAt(49), R.id.item_title));

        newest.performClick();
        Intent replay = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoBrowserActivity.class.getName(), replay.getComponent().getClassName());
        assertEquals("http://h/p51.html", replay.getStringExtra(VideoBrowserActivity.EXTRA_URL));
        // The replay carries the row's page URL and its type, 2 for row 51.
        assertEquals(2, replay.getIntExtra(VideoBrowserActivity.EXTRA_TYPE, 0));

        // The clean runs at once, with no dialog, clearing the grid and every row of the table.
        activity.findViewById(R.id.btn_clean).performClick();
        assertEquals(0, grid.getChildCount());
        assertEquals(0, dao.count());
    }
}
