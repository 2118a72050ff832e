// Stand-in for org.xwalk.core.XWalkWebResourceResponse of the Crosswalk web runtime: the answer to
// one request. Nothing parses a body here, so only the MIME type is kept.
package org.xwalk.core;

public class XWalkWebResourceResponse {
    private final String mimeType;

    XWalkWebResourceResponse(String mimeType) {
        this.mimeType = mimeType;
    }

    public String getMimeType() {
        return mimeType;
    }
}
