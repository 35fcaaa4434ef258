/*
 * Stand-in for the parkmod stats server: a small working replacement that runs on 127.0.0.1.
 *
 * It takes what the mod sends (heartbeats, finished rides, privacy changes) as JSON POSTs carrying
 * the header x-stats-key, keeps it in memory and prints one line per stored thing. No database, no
 * web pages: only what the mod needs to talk to.
 *
 * Run: java standin.StatsServer [port]   (default 8063; key from env INGEST_KEY or -DINGEST_KEY)
 */
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Each of the three paths runs through handle, which requires an exact path match, POST, an
 * x-stats-key equal to the key under MessageDigest.isEqual, a JSON object body of at most 64 KiB
 * and a non-blank uuid before the matching action writes to the shared PLAYERS and RIDES. Any
 * rejection, and any RuntimeException from an action, ends in a 4xx JSON reply. A ride keeps an
 * existing player's lastHeartbeat. Privacy on an unknown uuid creates a player with no name, no
 * version and lastHeartbeat 0.
 */
public final class StatsServer {
    private static final int MAX_BODY = 64 * 1024;

    /** Last known state of one player. */
    public record Player(String uuid, String name, String version, boolean afk, boolean anon, long lastHeartbeat) {
    }

    /** One finished ride. */
    public record Ride(String uuid, String name, String version, String ride, long ms, boolean anon, long at) {
    }

    public static final Map<String, Player> PLAYERS = new ConcurrentHashMap<>();
    public static final List<Ride> RIDES = new CopyOnWriteArrayList<>();

    private StatsServer() {
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8063;
        String key = System.getenv("INGEST_KEY");
        if (key == null || key.isEmpty()) {
            key = System.getProperty("INGEST_KEY");
        }
        if (key == null || key.isEmpty()) {
            System.err.println("[stats] INGEST_KEY is required (env or -DINGEST_KEY)");
            System.exit(2);
        }
        start(port, key);
        System.out.println("[stats] listening on http://127.0.0.1:" + port);
    }

    /** Starts the server on 127.0.0.1:port; call stop(0) on the result to end it. */
    public static HttpServer start(int port, String key) throws IOException {
        if (key == null || key.isEmpty()) {
            throw new IllegalArgumentException("key is required");
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/api/heartbeat", ex -> handle(ex, key, StatsServer::heartbeat));
        server.createContext("/api/ride", ex -> handle(ex, key, StatsServer::ride));
        server.createContext("/api/privacy", ex -> handle(ex, key, StatsServer::privacy));
        server.start();
        return server;
    }

    private interface Action {
        void apply(JsonObject body, String uuid);
    }

    private static void handle(HttpExchange ex, String key, Action action) throws IOException {
        try (ex) {
            if (!ex.getRequestURI().getPath().equals(ex.getHttpContext().getPath())) {
                reply(ex, 404, "{\"ok\":false,\"error\":\"not found\"}");
                return;
            }
            if (!"POST".equals(ex.getRequestMethod())) {
                ex.getResponseHeaders().set("Allow", "POST");
                reply(ex, 405, "{\"ok\":false,\"error\":\"method not allowed\"}");
                return;
            }
            String given = ex.getRequestHeaders().getFirst("x-stats-key");
            if (given == null || !MessageDigest.isEqual(given.getBytes(StandardCharsets.UTF_8),
                    key.getBytes(StandardCharsets.UTF_8))) {
                reply(ex, 401, "{\"ok\":false,\"error\":\"bad key\"}");
                return;
            }
            JsonObject body;
            try {
                body = JsonParser.parseString(readBody(ex.getRequestBody())).getAsJsonObject();
            } catch (RuntimeException | IOException e) {
                reply(ex, 400, "{\"ok\":false,\"error\":\"bad json\"}");
                return;
            }
            String uuid = str(body, "uuid");
            if (uuid == null || uuid.isBlank()) {
                reply(ex, 400, "{\"ok\":false,\"error\":\"missing uuid\"}");
                return;
            }
            try {
                action.apply(body, uuid);
            } catch (RuntimeException e) {
                reply(ex, 400, "{\"ok\":false,\"error\":\"bad field\"}");
                return;
            }
            reply(ex, 200, "{\"ok\":true}");
        }
    }

    private static void heartbeat(JsonObject b, String uuid) {
        Player p = new Player(uuid, str(b, "name"), str(b, "version"), bool(b, "afk"), bool(b, "anon"),
                System.currentTimeMillis());
        PLAYERS.put(uuid, p);
        System.out.println("[stats] heartbeat " + p.name() + " " + uuid + " afk=" + p.afk() + " anon=" + p.anon());
    }

    private static void ride(JsonObject b, String uuid) {
        String ride = str(b, "ride");
        if (ride == null || !b.has("ms")) {
            throw new IllegalArgumentException("ride and ms are required");
        }
        Ride r = new Ride(uuid, str(b, "name"), str(b, "version"), ride, b.get("ms").getAsLong(), bool(b, "anon"),
                System.currentTimeMillis());
        RIDES.add(r);
        PLAYERS.compute(uuid, (k, old) -> new Player(uuid, r.name(), r.version(), bool(b, "afk"), r.anon(),
                old == null ? r.at() : old.lastHeartbeat()));
        System.out.println("[stats] ride " + r.name() + " \"" + ride + "\" " + r.ms() + " ms");
    }

    private static void privacy(JsonObject b, String uuid) {
        boolean anon = bool(b, "anon");
        PLAYERS.compute(uuid, (k, old) -> old == null
                ? new Player(uuid, null, null, false, anon, 0L)
                : new Player(uuid, old.name(), old.version(), old.afk(), anon, old.lastHeartbeat()));
        System.out.println("[stats] privacy " + uuid + " anon=" + anon);
    }

    private static String readBody(InputStream in) throws IOException {
        byte[] data = in.readNBytes(MAX_BODY + 1);
        if (data.length > MAX_BODY) {
            throw new IOException("body too large");
        }
        return new String(data, StandardCharsets.UTF_8);
    }

    private static String str(JsonObject o, String field) {
        JsonElement e = o.get(field);
        return e == null || !e.isJsonPrimitive() ? null : e.getAsString();
    }

    private static boolean bool(JsonObject o, String field) {
        JsonElement e = o.get(field);
        return e != null && !e.isJsonNull() && e.getAsBoolean();
    }

    private static void reply(HttpExchange ex, int code, String json) throws IOException {
        byte[] out = json.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(code, out.length);
        ex.getResponseBody().write(out);
    }
}
