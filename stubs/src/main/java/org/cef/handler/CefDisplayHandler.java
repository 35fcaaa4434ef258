// Stand-in for MCEF/JCEF: no real browser; only the console callback the mod uses.
package org.cef.handler;

import org.cef.CefSettings;
import org.cef.browser.CefBrowser;

public interface CefDisplayHandler {

    /** Returns true if the handler consumed the message. */
    boolean onConsoleMessage(CefBrowser browser, CefSettings.LogSeverity level,
                             String message, String source, int line);
}
