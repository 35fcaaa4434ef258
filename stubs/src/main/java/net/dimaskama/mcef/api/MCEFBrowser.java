// Stand-in for MCEF/JCEF: no real browser; the page is fetched over HTTP, scripts are recorded, not run.
package net.dimaskama.mcef.api;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CompletionException;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.cef.CefClient;
import org.cef.CefSettings;
import org.cef.browser.CefBrowser;
import org.cef.handler.CefDisplayHandler;

public final class MCEFBrowser {

    private static final ExecutorService HTTP_THREADS = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "mcef-standin-http");
        t.setDaemon(true);
        return t;
    });
    private static final HttpClient HTTP = HttpClient.newBuilder()
            .executor(HTTP_THREADS)
            .followRedirects(HttpClient.Redirect.NORMAL)
            .connectTimeout(Duration.ofSeconds(10))
            .build();

    private final String url;
    private final CefBrowser cef;
    private final List<String> scripts = new CopyOnWriteArrayList<>();
    private volatile String pageStatus = "loading";
    private volatile boolean closed;

    MCEFBrowser(CefClient client, String url) {
        this.url = Objects.requireNonNull(url, "url");
        this.cef = new Cef(client);
    }

    void load() {
        HttpRequest request;
        try {
            request = HttpRequest.newBuilder(URI.create(url)).timeout(Duration.ofSeconds(30)).GET().build();
        } catch (RuntimeException e) {
            pageStatus = "failed: " + e.getClass().getSimpleName();
            return;
        }
        HTTP.sendAsync(request, HttpResponse.BodyHandlers.discarding()).whenComplete((response, error) -> {
            if (error == null) {
                pageStatus = "loaded " + response.statusCode();
            } else {
                Throwable cause = error instanceof CompletionException && error.getCause() != null
                        ? error.getCause() : error;
                pageStatus = "failed: " + cause.getClass().getSimpleName();
            }
        });
    }

    /** Nothing is drawn, so the size does not matter. */
    public void resize(int w, int h) {
    }

    public void close() {
        closed = true;
        MCEFApi.closed(this);
    }

    public CefBrowser getCefBrowser() {
        return cef;
    }

    /** Stand-in only: the URL the browser was created with. */
    public String url() {
        return url;
    }

    /** Stand-in only: "loading", "loaded <status code>" or "failed: <exception name>". */
    public String pageStatus() {
        return pageStatus;
    }

    /** Stand-in only: every script passed to executeJavaScript while open, in order; size() is the count. */
    public List<String> scripts() {
        return List.copyOf(scripts);
    }

    /** Stand-in only. */
    public boolean isClosed() {
        return closed;
    }

    /** Stand-in only: acts as if the page logged this with console.log; ignored once closed. */
    public void console(String message) {
        if (closed) return;
        for (CefDisplayHandler handler : cef.getClient().displayHandlers()) {
            handler.onConsoleMessage(cef, CefSettings.LogSeverity.LOGSEVERITY_INFO, message, url, 0);
        }
    }

    private final class Cef implements CefBrowser {

        private final CefClient client;

        Cef(CefClient client) {
            this.client = client;
        }

        @Override
        public CefClient getClient() {
            return client;
        }

        @Override
        public void executeJavaScript(String code, String scriptUrl, int line) {
            if (!closed && code != null) scripts.add(code);
        }

        @Override
        public String getURL() {
            return url;
        }
    }
}
