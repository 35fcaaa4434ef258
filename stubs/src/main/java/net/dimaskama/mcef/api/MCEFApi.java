// Stand-in for MCEF/JCEF: no real browser; browsers only fetch their page over HTTP and record scripts.
package net.dimaskama.mcef.api;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;

import org.cef.CefClient;

public final class MCEFApi {

    private static final CompletableFuture<Void> INIT = CompletableFuture.completedFuture(null);
    private static final MCEFApi INSTANCE = new MCEFApi();
    private static final List<MCEFBrowser> OPEN = new CopyOnWriteArrayList<>();

    // One client shared by every browser, so a handler added once sees all of them.
    private final CefClient client = new CefClient();

    private MCEFApi() {
    }

    /** Nothing to start here: always the same, already completed future. */
    public static CompletableFuture<?> initialize() {
        return INIT;
    }

    public static MCEFApi getInstance() {
        return INSTANCE;
    }

    public MCEFBrowser createBrowser(String url, boolean transparent) {
        MCEFBrowser browser = new MCEFBrowser(client, url);
        OPEN.add(browser);
        browser.load();
        return browser;
    }

    /** Stand-in only: the browsers not yet closed, in creation order. */
    public static List<MCEFBrowser> browsers() {
        return List.copyOf(OPEN);
    }

    static void closed(MCEFBrowser browser) {
        OPEN.remove(browser);
    }
}
