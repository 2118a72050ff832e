// Stand-in for org.xwalk.core.XWalkJavascriptResult of the Crosswalk web runtime: the answer handle
// of a page's alert, confirm or prompt. No script runs here, so no dialog ever asks for it.
package org.xwalk.core;

public interface XWalkJavascriptResult {
    void confirm();

    void cancel();
}
