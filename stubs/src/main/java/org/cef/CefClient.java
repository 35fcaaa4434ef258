// Stand-in for MCEF/JCEF: no real browser; a client only keeps the display handlers added to it.
package org.cef;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.cef.handler.CefDisplayHandler;

public class CefClient {

    private final List<CefDisplayHandler> displayHandlers = new CopyOnWriteArrayList<>();

    public CefClient addDisplayHandler(CefDisplayHandler handler) {
        if (handler != null) displayHandlers.add(handler);
        return this;
    }

    /** Stand-in only: the handlers added so far, in order, for delivering console messages. */
    public List<CefDisplayHandler> displayHandlers() {
        return List.copyOf(displayHandlers);
    }
}
