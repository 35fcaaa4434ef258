/*
 * Tests RemoteDataFile against a local HTTP server that answers conditional GETs, with a validator
 * that accepts only text starting with "good" and records each accepted body in applied. check
 * sends exactly one request by repeating checkNow until the server's request count grows, so each
 * call matches one server exchange, in order. The tests cover applying and caching new versions,
 * skipping 304 and unchanged bodies, keeping old data when a body is rejected or too large,
 * restoring the cache on init, and reporting unusable URLs through describe.
 */
package com.ralrarex.visionsfantastic.utils;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralrarex.visionsfantastic.ParkTest;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.fabricmc.loader.api.FabricLoader;
import org.junit.jupiter.api.Test;

class RemoteDataFileTest extends ParkTest {
    /** Conditional file server: 304 when If-None-Match equals the current ETag, else 200 with the body. */
    static final class Server implements AutoCloseable {
        final HttpServer http;
        volatile byte[] body = new byte[0];
        volatile String etag;
        final List<String> ifNoneMatch = new CopyOnWriteArrayList<>();
        final List<String> agents = new CopyOnWriteArrayList<>();

        Server() throws Exception {
            // Port 0 lets the system pick a free port, and url reads it back.
            http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            http.createContext("/f.dat", ex -> {
                String inm = ex.getRequestHeaders().getFirst("If-None-Match");
                agents.add(ex.getRequestHeaders().getFirst("User-Agent"));
                // String.valueOf turns a missing header into the text "null", which is what the
                // expected header lists below contain.
                ifNoneMatch.add(String.valueOf(inm));
                if (etag != null && etag.equals(inm)) {
                    // A response length of -1 sends the 304 with no body.
                    ex.sendResponseHeaders(304, -1);
                } else {
                    if (etag != null) ex.getResponseHeaders().set("ETag", etag);
                    byte[] b = body;
                    ex.sendResponseHeaders(200, b.length);
                    try (OutputStream out = ex.getResponseBody()) { out.write(b); }
                }
                ex.close();
            });
            http.start();
        }

        String url() { return "http://127.0.0.1:" + http.getAddress().getPort() + "/f.dat"; }

        void serve(String text, String tag) { body = text.getBytes(UTF_8); etag = tag; }

        @Override
        public void close() { http.stop(0); }
    }

    /**
     * JUnit creates a new instance per test method, so each test starts with an empty record of
     * applied bodies.
     */
    final List<String> applied = new CopyOnWriteArrayList<>();

    RemoteDataFile file(String url, String cache) {
        return new RemoteDataFile("test", url, cache, t -> {
            if (!t.startsWith("good")) return false;
            applied.add(t);
            return true;
        });
    }

    /** One request: checkNow is ignored while the previous request is still running, so retry until it goes out. */
    static void check(RemoteDataFile f, Server s) throws Exception {
        int n = s.agents.size();
        // At most 250 tries of 20 ms, about 5 s, before the assertion fails.
        for (int i = 0; i < 250 && s.agents.size() == n; i++) { f.checkNow(); Thread.sleep(20); }
        assertEquals(n + 1, s.agents.size());
    }

    static long count(int from, String text) {
        List<String> c = chat();
        return c.subList(from, c.size()).stream().filter(l -> l.contains(text)).count();
    }

    static Path cache(String name) { return FabricLoader.getInstance().getConfigDir().resolve(name); }

    // 200 applies, caches and announces; 304 and an unchanged 200 body do nothing.
    @Test
    void conditionalGetAppliesOnlyChanges() throws Exception {
        run("join play.imaginefun.net");
        int from = chat().size();
        try (Server s = new Server()) {
            // A cache file name of its own keeps this test's cached copy apart from those of the
            // other tests.
            RemoteDataFile f = file(s.url(), "parkmod_t200.dat");
            s.serve("good 1", "\"v1\"");
            check(f, s);
            assertTrue(await(() -> count(from, "Database updated") == 1));
            assertEquals("good 1", Files.readString(cache("parkmod_t200.dat")));
            check(f, s); // If-None-Match "v1" -> 304
            s.serve("good 1", null);
            check(f, s); // 200, same body; went out after the 304 was handled
            assertTrue(!f.describe().contains("last error"), f.describe());
            s.serve("good 2", "\"v2\"");
            check(f, s);
            assertTrue(await(() -> count(from, "Database updated") == 2));
            // Four requests: none tagged yet; the v1 tag, answered with 304; v1 again, while the
            // server sends 200 without a tag; and after that untagged 200 the client holds no tag,
            // so the last request carries none.
            assertEquals(List.of("null", "\"v1\"", "\"v1\"", "null"), s.ifNoneMatch);
            // Every request identifies itself with the same User-Agent.
            assertEquals(List.of("parkmod"), s.agents.stream().distinct().toList());
            assertEquals(List.of("good 1", "good 2"), applied);
            assertEquals("good 2", Files.readString(cache("parkmod_t200.dat")));
        }
    }

    // A rejected body or one over 256 KiB keeps the old data and cache; the error is announced once per version.
    @Test
    void badOrOversizeBodyKeepsOldData() throws Exception {
        run("join play.imaginefun.net");
        int from = chat().size();
        try (Server s = new Server()) {
            RemoteDataFile f = file(s.url(), "parkmod_tbad.dat");
            s.serve("good old", null);
            check(f, s);
            assertTrue(await(() -> applied.size() == 1));
            s.serve("bad data", null);
            check(f, s);
            // The same rejected version is fetched twice but is announced once.
            check(f, s);
            assertTrue(await(() -> count(from, "Error in database! Reverting to old.") == 1));
            assertTrue(f.describe().contains("no valid entries; keeping the old data"), f.describe());
            // "good" plus 262141 x's is 262145 bytes, one more than the 262144 limit.
            String over = "good" + "x".repeat(256 * 1024 - 3);
            s.serve(over, null);
            check(f, s);
            check(f, s);
            assertTrue(f.describe().contains("larger than 262144 bytes"), f.describe());
            assertEquals(List.of("good old"), applied);
            assertEquals("good old", Files.readString(cache("parkmod_tbad.dat")));
            // "good" plus 262140 x's is 262144 bytes, so it is accepted and applied as the second
            // version.
            s.serve("good" + "x".repeat(256 * 1024 - 4), null); // exactly the limit
            check(f, s);
            assertTrue(await(() -> applied.size() == 2));
            assertEquals(1, count(from, "Error in database"));
        }
    }

    // init restores the cached copy, and the same content downloaded afterwards is not announced.
    @Test
    void initRestoresCache() throws Exception {
        run("join play.imaginefun.net");
        int from = chat().size();
        Files.writeString(cache("parkmod_tinit.dat"), "good cached");
        try (Server s = new Server()) {
            s.serve("good cached", null);
            RemoteDataFile f = file(s.url(), "parkmod_tinit.dat");
            f.init();
            // init applies the cached copy before it returns, without waiting for a download.
            assertEquals(List.of("good cached"), applied);
            assertTrue(await(() -> s.agents.size() == 1)); // init checks at once
            check(f, s); // goes out only after init's request was handled
            MC.runTasks();
            // The downloaded body equals the restored cache, so it is neither applied again nor
            // announced.
            assertEquals(List.of("good cached"), applied);
            assertEquals(0, count(from, "Database updated"));
        }
    }

    // Unusable URLs are reported by describe and send nothing.
    @Test
    void urlProblemsAreReported() throws Exception {
        run("join play.imaginefun.net");
        // Each case pairs a URL with the text describe must contain after checkNow: a null URL, a
        // non-http scheme, the placeholder host and a space in the host.
        String[][] cases = {
                {null, "the URL is empty"},
                {"ftp://host/x.dat", "it must start with http:// or https:// but starts with \"ftp://host/x\""},
                {"https://example.com/x.dat", "it is still the example.com placeholder"},
                {"http://bad host/x.dat", "last error: the download URL is not valid"}};
        for (String[] c : cases) {
            RemoteDataFile f = file(c[0], "parkmod_turl.dat");
            f.checkNow();
            assertTrue(f.describe().contains(c[1]), f.describe());
        }
    }
}
