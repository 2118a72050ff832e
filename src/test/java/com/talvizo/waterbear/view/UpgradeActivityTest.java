package com.talvizo.waterbear.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Process;

import com.talvizo.waterbear.BaseApplication;
import com.talvizo.waterbear.TestSupport;
import com.talvizo.waterbear.base.BaseConfig;
import com.tencent.bugly.beta.Beta;
import com.tencent.bugly.beta.UpgradeInfo;
import com.tencent.bugly.crashreport.CrashReport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;

/**
 * UpgradeActivity reads Beta.getUpgradeInfo() and Beta.getStrategyTask() in onCreate; Beta's
 * upgrade module only starts in the process named after the package, which Bugly can't read under
 * Robolectric, and the upgrade info only comes from Bugly's server. So the screen itself can't be
 * built here: what is tested is how it is reached (the listener the app gives Bugly) and the app
 * exit its Back key calls.
 */
@RunWith(RobolectricTestRunner.class)
public class UpgradeActivityTest extends TestSupport {

    @Test
    public void buglyReportingAnUpgradeOpensTheScreen() {
        Application app = RuntimeEnvironment.getApplication();
        // Bugly is started with the app's ID when the app starts.
        assertEquals(BaseConfig.BUGLY_APP_ID, CrashReport.getAppID());
        // Null upgrade info opens nothing.
        Beta.upgradeListener.onUpgrade(0, null, false, false);
        assertNull(shadowOf(app).getNextStartedActivity());
        // Any non-null info opens the screen.
        Beta.upgradeListener.onUpgrade(0, new UpgradeInfo(null), false, false);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(UpgradeActivity.class.getName(), intent.getComponent().getClassName());
        // Started from the application, not an activity, so Android needs FLAG_ACTIVITY_NEW_TASK.
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void exitClosesEveryScreenAndEndsTheProcess() {
        // An open screen, so the exit has something to close.
        VideoHistoryActivity screen = Robolectric.buildActivity(VideoHistoryActivity.class).setup().get();
        BaseApplication.exit();
        assertTrue(screen.isFinishing());
        // ShadowProcess records the kill instead of ending the test JVM.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
