/*
 * Walks album list, album detail and photo pager with activities built from the intents each one
 * starts. Every count is taken from the bundled video_list.json, so the assertions follow the
 * asset's size. The pager's page badge is read by drawing it onto a canvas that captures drawText,
 * then checked through auto-play, a key press and the end of a non-looping run.
 */
package com.talvizo.waterbear.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.owen.tvgridlayout.TvGridLayout;
import com.owen.tvgridlayout.TvVerticalScrollGridLayout;
import com.talvizo.waterbear.R;
import com.talvizo.waterbear.TestSupport;
import com.talvizo.waterbear.util.AssetUtils;
import com.zhpan.bannerview.BannerViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** The album list, album detail and the photo pager, all filled from the bundled video_list.json. */
@RunWith(RobolectricTestRunner.class)
public class AlbumPhotoTest extends TestSupport {

    @Test
    public void albumToPhotoPagerWhoseBadgeFollowsThePage() {
        AlbumListActivity list = Robolectric.buildActivity(AlbumListActivity.class).setup().get();
        // The test reads the same asset the screens use, so n is the count they should show.
        JSONArray entries = AssetUtils.getJSONArray(list, "video_list.json");
        int n = entries.size();
        TvGridLayout albums = ((TvVerticalScrollGridLayout) list.findViewById(R.id.album_list_view)).getTvGridLayout();
        assertEquals(n, albums.getChildCount());
        // Item 1 is checked against entry 1, so the grid order must follow the JSON order.
        TextView title = albums.getChildAt(1).findViewById(R.id.album_title);
        assertEquals(entries.getJSONObject(1).getString("title"), title.getText().toString());
        albums.getChildAt(1).performClick();
        // The click only records the started intent; the detail activity is built from it by hand.
        Intent detailIntent = shadowOf(list).getNextStartedActivity();
        assertEquals(AlbumDetailActivity.class.getName(), detailIntent.getComponent().getClassName());

        AlbumDetailActivity detail = Robolectric.buildActivity(AlbumDetailActivity.class, detailIntent).setup().get();
        TvGridLayout photos = ((TvVerticalScrollGridLayout) detail.findViewById(R.id.photo_list_view)).getTvGridLayout();
        assertEquals(n, photos.getChildCount());
        // The OK key on the focused photo opens the pager.
        assertTrue(photos.getChildAt(2).requestFocus());
        // Both the down and the up event are sent, since the click may fire on either.
        detail.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        detail.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER));
        Intent photoIntent = shadowOf(detail).getNextStartedActivity();
        assertEquals(PhotoActivity.class.getName(), photoIntent.getComponent().getClassName());

        PhotoActivity pager = Robolectric.buildActivity(PhotoActivity.class, photoIntent).setup().get();
        BannerViewPager view = pager.findViewById(R.id.photo_viewpager);
        // The badge is added after the pages, which makes it the pager's last child.
        View badge = view.getChildAt(view.getChildCount() - 1);
        // One child per photo plus the badge: n pages give n + 1 children.
        assertEquals(n + 1, view.getChildCount());
        assertEquals("1/" + n, badgeText(badge));
        // Auto-play moves on after 3 s, DPAD right moves one more page.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("2/" + n, badgeText(badge));
        // Only the down event is sent; that alone moves one page.
        pager.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        assertEquals("3/" + n, badgeText(badge));
        // Looping is off: auto-play stops at the last page.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3L * n + 9));
        assertEquals(n + "/" + n, badgeText(badge));
    }

    /** The text the badge draws. */
    private static String badgeText(View badge) {
        // A one-element array, so the anonymous canvas can store into it from inside the override.
        final String[] text = new String[1];
        // The bitmap exists only to give the canvas a target. The override keeps the last string
        // drawn and draws nothing.
        badge.draw(new Canvas(Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String s, float x, float y, Paint paint) {
                text[0] = s;
            }
        });
        // Null if the badge drew no text.
        return text[0];
    }
}
