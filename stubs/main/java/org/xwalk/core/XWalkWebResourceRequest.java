// Stand-in for org.xwalk.core.XWalkWebResourceRequest of the Crosswalk web runtime: one request an
// XWalkView makes, as its resource client sees it.
package org.xwalk.core;

import android.net.Uri;

import java.util.Map;

public class XWalkWebResourceRequest {
    private final Uri url;
    private final Map<String, String> headers;

    XWalkWebResourceRequest(String url, Map<String, String> headers) {
        this.url = Uri.parse(url);
        this.headers = headers;
    }

    public Uri getUrl() {
        return url;
    }

    public Map<String, String> getRequestHeaders() {
        return headers;
    }
}
