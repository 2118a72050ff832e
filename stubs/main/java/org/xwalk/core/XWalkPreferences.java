// Stand-in for org.xwalk.core.XWalkPreferences of the Crosswalk web runtime: global runtime switches.
package org.xwalk.core;

public class XWalkPreferences {
    public static final String REMOTE_DEBUGGING = "remote-debugging";

    /** Taken without effect: the stand-in opens no debug port. */
    public static void setValue(String key, boolean enabled) {
    }
}
