// Stand-in for org.xwalk.core.XWalkUIClient of the Crosswalk web runtime: the page-level callbacks
// of an XWalkView. Only onPageLoadStopped is ever called here, as no script runs.
package org.xwalk.core;

public class XWalkUIClient {

    /**
     * Crosswalk's LoadStatus also has CANCELLED, for a load the user stopped; this stub's has not.
     */
    public enum LoadStatus { FINISHED, FAILED }

    public enum ConsoleMessageType { DEBUG, ERROR, LOG, INFO, WARNING }

    public XWalkUIClient(XWalkView view) {
    }

    public void onPageLoadStopped(XWalkView view, String url, LoadStatus status) {
    }

    public void onJavascriptCloseWindow(XWalkView view) {
    }

    public void onFullscreenToggled(XWalkView view, boolean enterFullscreen) {
    }

    public boolean onJsAlert(XWalkView view, String url, String message,
            XWalkJavascriptResult result) {
        return false;
    }

    public boolean onJsConfirm(XWalkView view, String url, String message,
            XWalkJavascriptResult result) {
        return false;
    }

    public boolean onJsPrompt(XWalkView view, String url, String message, String defaultValue,
            XWalkJavascriptResult result) {
        return false;
    }

    public boolean onConsoleMessage(XWalkView view, String message, int lineNumber,
            String sourceId, ConsoleMessageType messageType) {
        return false;
    }

    public void onRequestFocus(XWalkView view) {
    }
}
