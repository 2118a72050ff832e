/*
 * Opens DirectoryActivity from a directory entry given as JSON in an intent extra, after logging
 * in against the API server replacement. Each screen waits until its grid has the expected number
 * of items, and clicking an item returns the intent it started. That intent either opens a nested
 * DirectoryActivity or a VideoBrowserActivity. Header texts, the breadcrumb title built from
 * parent and child names, and item texts are read by id.
 */
package com.talvizo.waterbear.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.talvizo.waterbear.R;
import com.talvizo.waterbear.TestSupport;
import com.owen.tvgridlayout.TvGridLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class DirectoryActivityTest extends TestSupport {

    /** Opens the directory the intent names and waits for its list of count items. */
    private static DirectoryActivity open(Intent intent, int count) {
        DirectoryActivity directory = Robolectric.buildActivity(DirectoryActivity.class, intent).setup().get();
        // The grid is filled from a server answer, so the wait holds until exactly count items are
        // present, not just the first one.
        TestSupport.waitFor(() -> list(directory).getChildCount() == count);
        return directory;
    }

    private static TvGridLayout list(DirectoryActivity directory) {
        return directory.findViewById(R.id.resource_listview);
    }

    /** Clicks item i and returns the intent it starts. */
    private static Intent click(DirectoryActivity directory, int i) {
        list(directory).getChildAt(i).performClick();
        // Null if the click started nothing.
        return shadowOf(directory).getNextStartedActivity();
    }

    /** The entry FavoriteActivity hands on for a directory (single-quoted JSON, which fastjson reads). */
    private static Intent entry(String fields) {
        // Only the braces are added; each caller writes the fields itself.
        return new Intent().putExtra(DirectoryActivity.EXTRA_DATA, "{" + fields + "}");
    }

    @Test
    public void ownDirectoryListsNestsAndPlays() throws IOException {
        // Without a session the directory calls would be answered as not logged in.
        login();
        DirectoryActivity directory = open(entry("dirid:'D1101',title:'电影',favid:'F1001',resnum:3,"
                + "fav_master:1,fav_name:'我的收藏',fav_enddate:'2030-12-31'"), 3);
        View root = directory.getWindow().getDecorView();
        assertEquals("我的收藏", text(root, R.id.favorite_name));
        // The end date is shown wrapped in parentheses.
        assertEquals("(2030-12-31)", text(root, R.id.favorite_date));
        assertEquals("资源总计 3", text(root, R.id.directory_stat));
        // A sub-directory item shows its resource count as its remark.
        assertEquals("资源总计 1", text(list(directory).getChildAt(0), R.id.item_remark));
        assertEquals("追风少年", text(list(directory).getChildAt(2), R.id.item_title));

        // Item 0 is a sub-directory: its intent opens another DirectoryActivity, which lists one
        // item.
        DirectoryActivity nested = open(click(directory, 0), 1);
        // The nested screen's name joins the parent title and its own with " / ", and keeps the
        // favorite's name.
        assertEquals("电影 / 科幻", text(nested.getWindow().getDecorView(), R.id.directory_name));
        assertEquals("我的收藏", text(nested.getWindow().getDecorView(), R.id.favorite_name));
        Intent play = click(nested, 0);
        assertEquals(VideoBrowserActivity.class.getName(), play.getComponent().getClassName());
        // The playable item is an m3u8 stream and is started with type 2 and the server's full
        // URL.
        assertEquals(2, play.getIntExtra("type", 0));
        assertEquals(TestSupport.server().baseUrl() + "/media/hls/index.m3u8", play.getStringExtra("url"));
    }

    @Test
    public void friendDirectoryAsksTheFriendServiceAtEveryLevel() throws IOException {
        login();
        // fav_master 0 marks a favorite shared by someone else; D2101 holds two items.
        DirectoryActivity directory = open(entry("dirid:'D2101',title:'动画',favid:'F2001',resnum:2,"
                + "fav_master:0,fav_name:'小林的收藏',fav_enddate:'2029-06-30'"), 2);
        // A video item's remark is its episode label rather than a count.
        assertEquals("第1集", text(list(directory).getChildAt(1), R.id.item_remark));
        DirectoryActivity nested = open(click(directory, 0), 1);
        assertEquals("动画 / 短片", text(nested.getWindow().getDecorView(), R.id.directory_name));
        assertEquals("云上小熊", text(list(nested).getChildAt(0), R.id.item_title));
        // an entry that can't be read closes the screen
        assertTrue(Robolectric.buildActivity(DirectoryActivity.class).setup().get().isFinishing());
    }
}
