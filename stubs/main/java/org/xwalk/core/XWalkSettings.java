// Stand-in for org.xwalk.core.XWalkSettings of the Crosswalk web runtime: the settings of one
// XWalkView. Only the user agent matters here (it is sent with the view's requests); the stand-in
// runs no script, draws nothing and keeps no cache, so the other settings are taken without effect.
package org.xwalk.core;

public class XWalkSettings {
    private String userAgent;

    /**
     * Null until set in this stub; Crosswalk gives its default agent.
     */
    String getUserAgentString() {
        return userAgent;
    }

    public void setUserAgentString(String userAgent) {
        this.userAgent = userAgent;
    }

    public void setLoadWithOverviewMode(boolean overview) {
    }

    public void setUseWideViewPort(boolean use) {
    }

    public void setJavaScriptEnabled(boolean enabled) {
    }

    public void setAllowUniversalAccessFromFileURLs(boolean allow) {
    }

    public void setAllowContentAccess(boolean allow) {
    }

    public void setAllowFileAccessFromFileURLs(boolean allow) {
    }

    public void setAllowFileAccess(boolean allow) {
    }

    public void setBlockNetworkImage(boolean block) {
    }

    public void setLoadsImagesAutomatically(boolean load) {
    }

    public void setCacheMode(int mode) {
    }

    public void setMediaPlaybackRequiresUserGesture(boolean require) {
    }
}
