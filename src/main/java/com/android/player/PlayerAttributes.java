package com.android.player;

/** Options a CommonPlayer is created with. */
public class PlayerAttributes {
    /**
     * False by default, so startLocalProxy hands on the original URL unless this is switched on.
     */
    private boolean mVideoCacheSwitch;

    public void setVideoCacheSwitch(boolean enable) {
        mVideoCacheSwitch = enable;
    }

    public boolean isVideoCacheSwitch() {
        return mVideoCacheSwitch;
    }
}
