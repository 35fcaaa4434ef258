// Stand-in for MCEF/JCEF: no real browser; only the members the mod calls.
package org.cef.browser;

import org.cef.CefClient;

public interface CefBrowser {

    CefClient getClient();

    /** Does not run anything in the stand-in; the implementation only records the script. */
    void executeJavaScript(String code, String url, int line);

    String getURL();
}
