/*
 * Checks what BaseApplication keeps across launches. A launch is imitated by clearing SPStorage's
 * singleton and creating a fresh BaseApplication on the running one's base context, so the new
 * instance reads what the old one stored. The peer id must stay the same on every launch, tv and
 * session ids must come back, and clearing the session must also hold on the next launch.
 */
package com.talvizo.waterbear;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** What the app keeps from one launch to the next through SPStorage. */
@RunWith(RobolectricTestRunner.class)
public class BaseApplicationTest extends TestSupport {

    /** Starts the app again on the same storage, as a new process would. */
    private static BaseApplication relaunch() {
        // Captured before the reset, because its base context is what the new instance must share.
        final BaseApplication running = BaseApplication.instance();
        // Without this, the new application would reuse the old SPStorage object and its values in
        // memory instead of reading what was stored.
        TestSupport.resetStorage();
        BaseApplication app = new BaseApplication() {
            {
                // The instance initializer runs before onCreate, so the context is attached by the
                // time onCreate reads storage.
                attachBaseContext(running.getBaseContext());
            }
        };
        app.onCreate();
        return app;
    }

    @Test
    public void peerIdMadeOnceAndIdsKeptAcrossLaunches() {
        BaseApplication first = BaseApplication.instance();
        String peerid = first.getPeerid();
        assertFalse(peerid.isEmpty());
        first.setTvid("tv1");
        first.setSessionid("s1");

        BaseApplication second = relaunch();
        assertEquals(peerid, second.getPeerid());
        assertEquals("tv1", second.getTvid());
        assertEquals("s1", second.getSessionid());
        assertTrue(second.isAuthorized());
        // Clearing the session must reach storage as well: the third launch below still finds no
        // session.
        second.cleanSessionid();
        assertFalse(second.isAuthorized());

        BaseApplication third = relaunch();
        assertEquals(peerid, third.getPeerid());
        assertFalse(third.isAuthorized());
    }
}
