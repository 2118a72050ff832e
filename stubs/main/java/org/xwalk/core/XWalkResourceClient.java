// Stand-in for org.xwalk.core.XWalkResourceClient of the Crosswalk web runtime: the callbacks an
// XWalkView makes while it loads; the defaults let everything load as it comes.
package org.xwalk.core;

import android.net.http.SslError;
import android.webkit.ValueCallback;

import java.io.InputStream;

public class XWalkResourceClient {

    public XWalkResourceClient(XWalkView view) {
    }

    public void onLoadStarted(XWalkView view, String url) {
    }

    public void onLoadFinished(XWalkView view, String url) {
    }

    public void onProgressChanged(XWalkView view, int progressInPercent) {
    }

    public boolean shouldOverrideUrlLoading(XWalkView view, String url) {
        return false;
    }

    /** A non-null answer is used instead of the network. */
    public XWalkWebResourceResponse shouldInterceptLoadRequest(XWalkView view,
            XWalkWebResourceRequest request) {
        return null;
    }

    public void onReceivedResponseHeaders(XWalkView view, XWalkWebResourceRequest request,
            XWalkWebResourceResponse response) {
    }

    public void onReceivedSslError(XWalkView view, ValueCallback<Boolean> callback, SslError error) {
        callback.onReceiveValue(false);
    }

    /**
     * Encoding and data are dropped here; Crosswalk's response keeps both.
     */
    public XWalkWebResourceResponse createXWalkWebResourceResponse(String mimeType,
            String encoding, InputStream data) {
        return new XWalkWebResourceResponse(mimeType);
    }
}
