/*
 * Tests BrowserActivity's page loading and its guard on the URL it is given. The activity is
 * created and started without resume, which lets the test swap in recording clients before the
 * main looper delivers any load callback. Resuming and running the looper then shows the callbacks
 * in order and the view on screen, after which Back must ask before it closes. A missing URL or
 * one that is not http must close with a toast without ever reaching XWalk ready.
 */
package com.talvizo.waterbear.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;

import com.talvizo.waterbear.R;
import com.talvizo.waterbear.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.xwalk.core.XWalkResourceClient;
import org.xwalk.core.XWalkUIClient;
import org.xwalk.core.XWalkView;
import org.xwalk.core.XWalkWebResourceRequest;
import org.xwalk.core.XWalkWebResourceResponse;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BrowserActivityTest extends TestSupport {

    /** Created and started: onXWalkReady has begun the load, whose callbacks wait for the looper. */
    private static ActivityController<BrowserActivity> open(String url) {
        // Stops before resume, so callbacks queued by the load stay unrun until the test runs the
        // looper.
        return Robolectric.buildActivity(BrowserActivity.class,
                new Intent().putExtra(BrowserActivity.EXTRA_URL, url)).create().start();
    }

    @Test
    public void loadsThePageThroughTheView() {
        String url = TestSupport.server().baseUrl() + "/page/index.html";
        ActivityController<BrowserActivity> controller = open(url);
        BrowserActivity activity = controller.get();
        // Ready is reached in create and start already, without resume.
        assertTrue(activity.isXWalkReady());
        // The screen's own clients only pass to the defaults; these record what reaches them.
        final List<String> calls = new ArrayList<>();
        XWalkView view = activity.walkView;
        // The recording clients are set before the looper runs, so they get the queued callbacks
        // and the screen's own clients do not.
        view.setResourceClient(new XWalkResourceClient(view) {
            @Override
            public void onLoadStarted(XWalkView v, String u) {
                calls.add("started " + u);
            }

            @Override
            public void onReceivedResponseHeaders(XWalkView v, XWalkWebResourceRequest request,
                    XWalkWebResourceResponse response) {
                calls.add("headers " + response.getMimeType());
            }

            @Override
            public void onProgressChanged(XWalkView v, int progress) {
                calls.add("progress " + progress);
            }

            @Override
            public void onLoadFinished(XWalkView v, String u) {
                calls.add("finished " + u);
            }
        });
        view.setUIClient(new XWalkUIClient(view) {
            @Override
            public void onPageLoadStopped(XWalkView v, String u, LoadStatus status) {
                calls.add("stopped " + status);
            }
        });
        // Resuming and making the view visible is what the assertion on isShown below depends on.
        controller.resume().visible();
        // Runs the main looper until the UI client reports the page finished, for at most ten
        // seconds.
        TestSupport.waitFor(() -> calls.contains("stopped FINISHED"));
        // Exact list equality, so an extra, missing or reordered callback fails the test, and
        // progress is expected only once, at 100.
        assertEquals(Arrays.asList("started " + url, "headers text/html", "progress 100",
                "finished " + url, "stopped FINISHED"), calls);
        assertTrue(view.isShown());
        // Back asks first; only the exit button closes the screen
        activity.onBackPressed();
        // Showing the dialog alone must not finish the activity; only its positive button does.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertFalse(activity.isFinishing());
        confirm(dialog);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void missingOrNonHttpUrlToastsAndCloses() {
        // A missing extra and a non-http scheme take the same path: toast, finish, never ready.
        for (String url : new String[]{null, "ftp://example.com/a.html"}) {
            BrowserActivity activity = open(url).get();
            // Runs what onCreate posted, such as the toast and the finish.
            ShadowLooper.idleMainLooper();
            assertTrue(activity.isFinishing());
            assertFalse(activity.isXWalkReady());
            assertEquals(RuntimeEnvironment.getApplication().getString(R.string.tip_error_url),
                    ShadowToast.getTextOfLatestToast());
            // Cleared so the next URL's toast check cannot pass on the previous toast.
            ShadowToast.reset();
        }
    }
}
