/*
 * Polls one remote text file over HTTP and hands each changed version to the applier predicate,
 * keeping the last accepted body on disk. init first restores and applies the cached copy, then a
 * client tick counter calls fetch every 600 ticks while a world is loaded, and checkNow calls
 * fetch directly. fetch checks the server gate and the URL, then sends an asynchronous conditional
 * GET whose response reaches onResponse, which compares the body's SHA-256 with the hash of what
 * is applied. The status, error, hash and validator fields are volatile because response callbacks
 * write them while describe and the next request read them.
 */
package com.ralrarex.visionsfantastic.utils;

import com.ralrarex.visionsfantastic.ParkModClient;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.Arrays;
import java.util.HexFormat;
import java.util.function.Predicate;
import java.util.logging.Level;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

/**
 * Keeps one small, text-based file in sync with an HTTP(S) link.
 *
 *   every 30 seconds (while connected to imaginefun.net):
 *     a single conditional GET, with ETag / If-Modified-Since;
 *       "304 Not Modified"  -> nothing to do
 *       anything else       -> the file itself
 *   the file is only applied if its content actually changed, and only
 *   if the applier accepts it: a broken file keeps the old data.
 *
 * Every request goes out with a "parkmod" User-Agent. The last good file
 * is cached in config/ so it keeps working offline and after restarts.
 */
public final class RemoteDataFile {
    /**
     * One client is shared by all instances: connects time out after 5 seconds, and the NORMAL
     * policy follows redirects except from HTTPS to HTTP.
     */
    private static final HttpClient CLIENT = HttpClient.newBuilder()
            .connectTimeout(Duration.ofSeconds(5))
            .followRedirects(HttpClient.Redirect.NORMAL)
            .build();
    /**
     * 600 ticks at 20 ticks per second.
     */
    private static final int CHECK_INTERVAL_TICKS = 30 * 20; // 30 seconds
    /**
     * 262144 bytes; a larger body is still downloaded in full, then rejected in onResponse.
     */
    private static final int MAX_BYTES = 256 * 1024;

    private final String label;
    private final String url;
    private final String cacheName;
    /**
     * Receives the whole body decoded as UTF-8 and returns true when it took the data; false
     * leaves the previous data in place.
     */
    private final Predicate<String> applier;

    /**
     * True from just before a request is sent until it completes, so a tick or manual trigger
     * during that time starts no second request.
     */
    private volatile boolean fetching;
    private volatile long lastCheckMs; // wall clock, for the status line
    /**
     * Stays zero until a download is applied, which ago shows as "never".
     */
    private volatile long lastUpdateMs;
    private volatile String lastError = "";
    // Hashes (not times) say "already applied" / "already found broken",
    // so the same content is never announced twice.
    private volatile String currentHash = "";
    /**
     * Hash of the last rejected body, so the chat error appears once per bad version rather than
     * on every check.
     */
    private volatile String lastInvalidHash = "";
    /**
     * Validators from the last handled 200 response; they live only in memory, so the first
     * request after a start is unconditional.
     */
    private volatile String etag;
    private volatile String lastModified;

    /**
     * Touched only from the tick listener.
     */
    private int tickCounter;
    /**
     * Keeps the "waiting" log line to one per stretch of inactive gate; fetch resets it once the
     * gate passes.
     */
    private boolean gateLogged;

    public RemoteDataFile(String label, String url, String cacheName, Predicate<String> applier) {
        this.label = label;
        // A null URL becomes empty, so urlProblem reports it instead of a NullPointerException
        // being thrown later.
        this.url = url == null ? "" : url.trim();
        this.cacheName = cacheName;
        this.applier = applier;
    }

    /**
     * Call once: the cache is loaded first so currentHash already describes the restored data
     * before any download is compared with it.
     */
    public void init() {
        loadCache();
        ClientTickEvents.END_CLIENT_TICK.register(mc -> {
            if (mc.level == null) {
                // Without a world the counter is parked at 500, so the first check after joining
                // comes after 100 ticks (600 - 500), about 5 seconds, instead of a full 30.
                tickCounter = 500; // and check soon after joining
                return;
            }
            if (++tickCounter >= CHECK_INTERVAL_TICKS) {
                tickCounter = 0;
                fetch();
            }
        });
        // Immediate attempt; when not yet connected it only writes the waiting line.
        fetch();
    }

    /** Manual trigger bypassing the periodic tick interval. */
    public void checkNow() {
        fetch();
    }

    /** One line of live status. */
    public String describe() {
        // Example result: "last check 12 s ago, last update never", followed by any URL, gate or
        // error notes.
        String problem = urlProblem();
        return "last check " + ago(lastCheckMs)
                + ", last update " + ago(lastUpdateMs)
                + (problem != null ? " (URL problem: " + problem + ")" : "")
                + (!ServerGate.isActive() ? " (not connected to imaginefun.net, so no downloads)" : "")
                + (lastError.isEmpty() ? "" : ", last error: " + lastError);
    }

    /**
     * Why the configured URL cannot be used, or null when it looks usable.
     */
    private String urlProblem() {
        // Checks run in order and the first failing one is reported.
        if (url.isEmpty()) return "the URL is empty";
        boolean https = url.startsWith("https://");
        boolean http = url.startsWith("http://");
        if (!https && !http) return "it must start with http:// or https:// but starts with \"" + head() + "\"";
        // Only the literal example.com host at the start of the URL is rejected here.
        if (url.startsWith("https://example.com/") || url.startsWith("http://example.com/")) {
            return "it is still the example.com placeholder";
        }
        return null;
    }

    private String head() {
        return url.length() > 12 ? url.substring(0, 12) : url;
    }

    private void fetch() {
        // While the gate is closed nothing else runs, so lastCheckMs and lastError stay as they
        // were.
        if (!ServerGate.isActive()) {
            if (!gateLogged) {
                gateLogged = true;
                ParkModClient.LOGGER.info("[" + label + "] waiting: not connected to imaginefun.net");
            }
            return;
        }
        gateLogged = false;
        // logOnce also stamps lastCheckMs, so describe still shows that a check took place.
        String problem = urlProblem();
        if (problem != null) {
            logOnce("URL problem: " + problem);
            return;
        }
        if (fetching) return;

        HttpRequest.Builder b;
        try {
            // URI.create throws IllegalArgumentException for strings that pass the prefix check
            // but are malformed, such as ones containing spaces.
            b = HttpRequest.newBuilder(URI.create(url))
                    .timeout(Duration.ofSeconds(10))
                    .header("User-Agent", "parkmod");
        } catch (IllegalArgumentException e) {
            logOnce("the download URL is not valid: " + e.getMessage());
            return;
        }
        // Conditional GET: the server answers 304 (no body) when nothing
        // changed.
        if (etag != null) b.header("If-None-Match", etag);
        if (lastModified != null) b.header("If-Modified-Since", lastModified);

        // Cleared in whenComplete however the request ends.
        fetching = true;
        CLIENT.sendAsync(b.build(), HttpResponse.BodyHandlers.ofByteArray())
                .thenAccept(this::onResponse)
                .exceptionally(t -> {
                    // Reached both when the request fails and when onResponse or the applier
                    // throws; such failures usually arrive wrapped in CompletionException, so the
                    // logged class name may be the wrapper's.
                    logOnce("download failed: " + t.getClass().getSimpleName()
                            + " " + t.getMessage());
                    return null;
                })
                .whenComplete((v, t) -> fetching = false);
    }

    private void onResponse(HttpResponse<byte[]> resp) {
        // Stamped for every response, including 304.
        lastCheckMs = System.currentTimeMillis();
        int status = resp.statusCode();
        if (status == 304) return; // unchanged
        // Any other status, such as 404 or 500, is logged once per distinct code and leaves the
        // validators unchanged.
        if (status != 200) {
            logOnce("HTTP " + status);
            return;
        }
        byte[] body = resp.body();
        // The validators are not updated here, so the next request still carries the older ones.
        if (body.length > MAX_BYTES) {
            logOnce("file is larger than " + MAX_BYTES + " bytes; ignored");
            return;
        }
        String hash = sha256(body);
        // Covers servers that answer 200 with an unchanged body: only the validators are refreshed
        // and nothing is announced.
        if (hash.equals(currentHash)) {
            remember(resp);
            return; // same content, nothing to do
        }
        // Apply BEFORE caching: a broken file must never become the cache
        // that the mod restores from on the next start.
        if (!applier.test(new String(body, StandardCharsets.UTF_8))) {
            logOnce("downloaded file has no valid entries; keeping the old data");
            // Remember what was sent, or a server that always delivers the
            // broken file would resend it on every check.
            remember(resp);
            if (!hash.equals(lastInvalidHash)) { // announce once per bad version
                lastInvalidHash = hash;
                announce("\u00A7c[Visions] Error in database! Reverting to old.");
            }
            return;
        }
        // Clearing lastError means the next failure is logged again even if its text matches an
        // earlier one.
        currentHash = hash;
        lastUpdateMs = System.currentTimeMillis();
        lastError = "";
        remember(resp);
        // Only a body the applier accepted is written to the cache.
        saveCache(body);
        ParkModClient.LOGGER.info("[" + label + "] updated from the database");
        announce("\u00A7a[Visions] Database updated"); // only on real change
    }

    /**
     * A missing header becomes null, which drops that condition from the next request.
     */
    private void remember(HttpResponse<byte[]> resp) {
        etag = resp.headers().firstValue("ETag").orElse(null);
        lastModified = resp.headers().firstValue("Last-Modified").orElse(null);
    }

    /**
     * onResponse may run off the client thread, so the message is posted to it with execute; the
     * player check skips it if the world was left in the meantime.
     */
    private static void announce(String text) {
        Minecraft mc = Minecraft.getInstance();
        mc.execute(() -> {
            if (mc.player != null) mc.player.sendSystemMessage(Component.literal(text));
        });
    }

    /**
     * The file sits directly in Fabric's config directory under cacheName.
     */
    private Path cacheFile() {
        return FabricLoader.getInstance().getConfigDir().resolve(cacheName);
    }

    /**
     * An accepted cache sets currentHash, so an identical download is not announced again after a
     * restart; a missing or rejected cache leaves it empty, so the first download is applied.
     */
    private void loadCache() {
        Path file = cacheFile();
        if (!Files.exists(file)) return;
        try {
            byte[] body = Files.readAllBytes(file);
            if (applier.test(new String(body, StandardCharsets.UTF_8))) {
                currentHash = sha256(body);
            }
        } catch (IOException e) {
            ParkModClient.LOGGER.log(Level.WARNING, "[" + label + "] could not read the cached file", e);
        }
    }

    /**
     * The body goes to a sibling ".tmp" file first and is then moved over the cache, so the cache
     * file is replaced only once the whole body has been written; a failure is logged while the
     * in-memory data stays applied.
     */
    private void saveCache(byte[] body) {
        try {
            Path file = cacheFile();
            Path tmp = file.resolveSibling(file.getFileName() + ".tmp");
            Files.write(tmp, body);
            Files.move(tmp, file, StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            ParkModClient.LOGGER.log(Level.WARNING, "[" + label + "] could not save the cache", e);
        }
    }

    /**
     * Gives 64 lowercase hex characters.
     */
    private static String sha256(byte[] data) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(data));
        } catch (Exception e) {
            return Integer.toHexString(Arrays.hashCode(data)); // fallback when SHA-256 is unavailable
        }
    }

    /**
     * Integer division: 61500 ms ago gives "61 s ago".
     */
    private static String ago(long at) {
        if (at == 0L) return "never";
        return (System.currentTimeMillis() - at) / 1000 + " s ago";
    }

    /** Log a problem once instead of on every check. */
    private void logOnce(String message) {
        // Messages are compared only with the most recent one: errors A, B, A are logged three
        // times, and lastError is reset only by a successful update.
        lastCheckMs = System.currentTimeMillis(); // fetch() was reached
        if (!message.equals(lastError)) {
            lastError = message;
            ParkModClient.LOGGER.warning("[" + label + "] " + message);
        }
    }
}
