// Stand-in for org.xwalk.core.XWalkView of the Crosswalk web runtime: the web view of the browser
// screens. It parses no HTML and draws nothing: loadUrl makes the one request for an http(s) URL
// off the main thread, then passes it through the clients on the main thread as the runtime would.
package org.xwalk.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class XWalkView extends FrameLayout {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final XWalkSettings settings = new XWalkSettings();
    private final Map<String, Object> javascriptInterfaces = new HashMap<String, Object>();
    private XWalkResourceClient resourceClient = new XWalkResourceClient(this);
    private XWalkUIClient uiClient = new XWalkUIClient(this);
    private boolean destroyed;

    public XWalkView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XWalkSettings getSettings() {
        return settings;
    }

    public void setResourceClient(XWalkResourceClient client) {
        resourceClient = client;
    }

    public void setUIClient(XWalkUIClient client) {
        uiClient = client;
    }

    public void addJavascriptInterface(Object object, String name) {
        javascriptInterfaces.put(name, object);
    }

    /** Loads an http(s) URL; anything else ("javascript:" among them) is taken without effect. */
    public void loadUrl(final String url) {
        if (url == null || !url.matches("(?i)https?://.*")) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (destroyed) {
                    return;
                }
                Map<String, String> headers = new HashMap<String, String>();
                if (settings.getUserAgentString() != null) {
                    headers.put("User-Agent", settings.getUserAgentString());
                }
                final XWalkWebResourceRequest request = new XWalkWebResourceRequest(url, headers);
                resourceClient.onLoadStarted(XWalkView.this, url);
                XWalkWebResourceResponse answer =
                        resourceClient.shouldInterceptLoadRequest(XWalkView.this, request);
                if (answer != null) {
                    finishLoad(request, answer);
                    return;
                }
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        XWalkWebResourceResponse response = null;
                        try {
                            response = fetch(request);
                        } catch (IOException e) {
                            // The load fails: no response headers, status FAILED.
                        }
                        final XWalkWebResourceResponse result = response;
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (!destroyed) {
                                    finishLoad(request, result);
                                }
                            }
                        });
                    }
                }).start();
            }
        });
    }

    /** Runs a script with the given base content; no script runs here, so it is taken without effect. */
    public void loadUrl(String url, String content) {
    }

    private static XWalkWebResourceResponse fetch(XWalkWebResourceRequest request)
            throws IOException {
        String url = request.getUrl().toString();
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // This stub adds no Cookie header from XWalkCookieManager, unlike the Crosswalk
            // runtime.
            for (Map.Entry<String, String> header : request.getRequestHeaders().entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            connection.getResponseCode();
            XWalkCookieManager.store(url, connection.getHeaderFields());
            String type = connection.getContentType();
            return new XWalkWebResourceResponse(type == null ? null : type.split(";")[0].trim());
        } finally {
            connection.disconnect();
        }
    }

    private void finishLoad(XWalkWebResourceRequest request, XWalkWebResourceResponse response) {
        String url = request.getUrl().toString();
        if (response != null) {
            resourceClient.onReceivedResponseHeaders(this, request, response);
        }
        // Progress is reported once, at 100, unlike Crosswalk, which reports it as the page loads.
        resourceClient.onProgressChanged(this, 100);
        resourceClient.onLoadFinished(this, url);
        uiClient.onPageLoadStopped(this, url, response != null
                ? XWalkUIClient.LoadStatus.FINISHED : XWalkUIClient.LoadStatus.FAILED);
    }

    public void pauseTimers() {
    }

    public void resumeTimers() {
    }

    public void onHide() {
    }

    public void onShow() {
    }

    /** Later results of a load are dropped, as a destroyed runtime makes no more callbacks. */
    public void onDestroy() {
        destroyed = true;
    }

    public void clearCache(boolean includeDiskFiles) {
    }

    public void clearMatches() {
    }

    public void clearSslPreferences() {
    }

    public void clearFormData() {
    }
}
