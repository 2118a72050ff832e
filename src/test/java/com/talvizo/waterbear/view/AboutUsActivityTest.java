/*
 * Drives AboutUsActivity against a cache directory holding one segment file of known size. It
 * checks the version line and the cache size shown, that confirming the clean dialog deletes the
 * file and shows zero, and that the player settings dialog stores its choices in BaseApplication.
 */
package com.talvizo.waterbear.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.widget.TextView;

import com.talvizo.waterbear.BaseApplication;
import com.talvizo.waterbear.R;
import com.talvizo.waterbear.TestSupport;
import com.talvizo.waterbear.base.BaseConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.RandomAccessFile;

@RunWith(RobolectricTestRunner.class)
public class AboutUsActivityTest extends TestSupport {

    @Test
    public void showsVersionCleansCacheAndSavesPlayerSettings() throws Exception {
        // The segment lies in a subdirectory, so the cleaner and the size count must walk into
        // nested directories.
        File segment = new File(BaseConfig.DEFAULT_CACHE_DIR, "video/0.ts");
        segment.getParentFile().mkdirs();
        try (RandomAccessFile file = new RandomAccessFile(segment, "rw")) {
            // 1572864 bytes is 1.5 × 1048576, which shows as 1.50MB.
            file.setLength(1572864);
        }
        AboutUsActivity activity = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        assertEquals("当前应用版本： 1.0.0", ((TextView) activity.findViewById(R.id.app_version)).getText().toString());
        TextView size = activity.findViewById(R.id.video_cache_size);
        assertEquals("1.50MB", size.getText().toString());

        activity.findViewById(R.id.video_cache_clean).performClick();
        // The clean click only opens a dialog; nothing is deleted until its positive button runs.
        confirm((AlertDialog) ShadowAlertDialog.getLatestDialog());
        assertFalse(segment.exists());
        // The same TextView is updated in place after cleaning, so the reference taken before
        // still reflects the new value.
        assertEquals("0.00MB", size.getText().toString());

        activity.findViewById(R.id.player_settings).performClick();
        AlertDialog settings = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The choice type_mideoplayer is stored as player type 3, and cache_yes is stored as
        // caching on.
        settings.findViewById(R.id.type_mideoplayer).performClick();
        settings.findViewById(R.id.cache_yes).performClick();
        confirm(settings);
        assertEquals(3, BaseApplication.instance().getPlayerType());
        assertTrue(BaseApplication.instance().getPlayerCached());
    }
}
