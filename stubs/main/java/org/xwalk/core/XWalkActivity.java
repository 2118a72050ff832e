// Stand-in for org.xwalk.core.XWalkActivity of the Crosswalk web runtime: an Activity that tells
// its subclass when the runtime is ready, written from the screens that extend it.
package org.xwalk.core;

import android.app.Activity;

public abstract class XWalkActivity extends Activity {
    private boolean ready;

    /** Runs once, the first time the activity starts; an activity finished in onCreate never gets it. */
    protected abstract void onXWalkReady();

    public boolean isXWalkReady() {
        return ready;
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (!ready && !isFinishing()) {
            ready = true;
            onXWalkReady();
        }
    }
}
