// Stand-in for org.xwalk.core.XWalkCookieManager of the Crosswalk web runtime: the runtime-wide
// cookie jar, filled by the responses that XWalkView requests get.
package org.xwalk.core;

import java.io.IOException;
import java.net.CookieManager;
import java.net.URI;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class XWalkCookieManager {
    private static final CookieManager jar = new CookieManager();
    private static boolean accept = true;

    public void setAcceptCookie(boolean accept) {
        XWalkCookieManager.accept = accept;
    }

    /** The cookies stored for the URL as one "name=value; name=value" string, or null. */
    public String getCookie(String url) {
        try {
            List<String> cookies = jar.get(URI.create(url),
                    Collections.<String, List<String>>emptyMap()).get("Cookie");
            return cookies == null || cookies.isEmpty() ? null : String.join("; ", cookies);
        } catch (IOException e) {
            return null;
        }
    }

    static void store(String url, Map<String, List<String>> responseHeaders) throws IOException {
        if (accept) {
            jar.put(URI.create(url), responseHeaders);
        }
    }
}
