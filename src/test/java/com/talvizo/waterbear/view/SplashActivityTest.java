/*
 * Tests the splash screen's two paths for the storage permission. Granted: the go request stores
 * the tv id the server returns, and only after one more second of main-looper time does the screen
 * start the home screen and finish. Refused: the screen asks for the permission, and a denial
 * passed to onRequestPermissionsResult finishes it, with nothing started afterwards.
 */
package com.talvizo.waterbear.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.talvizo.waterbear.BaseApplication;
import com.talvizo.waterbear.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest extends TestSupport {
    /**
     * The same one-permission array is granted in one test and denied in the other.
     */
    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @Test
    public void grantedSendsGoAndOpensHomeAfterOneSecond() {
        // Granting before the activity is built lets it skip the request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // the go request's answer stores the tv id the server gives
        TestSupport.waitFor(() -> !BaseApplication.instance().getTvid().isEmpty());
        // The server has answered, but the home screen waits for the delay.
        assertNull(shadowOf(splash).getNextStartedActivity());
        // Advancing the main looper clock by one second runs the delayed start.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void refusedPermissionClosesTheScreen() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertFalse(splash.isFinishing());
        // Without the grant, Robolectric records the permission request as an intent with
        // ACTION_REQUEST_PERMISSIONS.
        Intent dialog = shadowOf(splash).getNextStartedActivity();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, dialog.getAction());
        // The result is delivered by hand, with request code 1 and a denial for the one
        // permission.
        splash.onRequestPermissionsResult(1, STORAGE, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(splash.isFinishing());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // Even after the second that would have opened the home screen, nothing is started.
        assertNull(shadowOf(splash).getNextStartedActivity());
    }
}
