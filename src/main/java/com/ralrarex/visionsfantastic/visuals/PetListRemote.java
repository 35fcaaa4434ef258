/*
 * Maintains the prefix list PetHider matches against. It starts from built-in defaults, switches
 * to a cached file in the config directory at init, then polls an HTTP source every 600 ticks
 * while the park gate is active. Fetches run asynchronously. A 200 response that parses to a
 * non-empty list differing from the current one replaces the list and rewrites the cache. A 304,
 * any other status, a network error or an empty list leaves the current list alone. prefixes and
 * etag are written from the HTTP completion and read on the game thread.
 */
package com.ralrarex.visionsfantastic.visuals;

import com.ralrarex.visionsfantastic.utils.ServerGate;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;

/**
 * Keeps {@link PetHider}'s pet list fresh: the list is a plain text file of model-id prefixes on a
 * file server, re-checked periodically while on the park server.
 *
 * <p>The last good list is cached to disk and loaded at startup; until then the built-in defaults
 * apply. Errors and empty lists never replace a working list.</p>
 */
public final class PetListRemote {

    private PetListRemote() {}

    /** Plain UTF-8, one prefix per line, {@code #} comments; lines are lowercased when parsed. */
    private static final String URL = System.getProperty("parkmod.dataUrl", "http://203.0.113.10:25579") + "/dl/pets.dat";

    /** Re-check every 30 seconds (conditional GETs). */
    private static final int CHECK_EVERY_TICKS = 600;

    /** Built-in fallback, used until a cached or fetched list is available. */
    private static final List<String> DEFAULTS = List.of("aabb:pet_", "aabb:orangefluffy/", "aabb:tba_louis/");

    private static final HttpClient HTTP = HttpClient.newBuilder()
            .connectTimeout(Duration.ofSeconds(5)).build();

    /** Disk cache of the last fetched list that had entries. */
    private static final Path CACHE = FabricLoader.getInstance().getConfigDir().resolve("parkmod_pets.dat");

    /**
     * Always an immutable list, either the defaults or a List.copyOf from parse, so readers can
     * iterate it without locking while it is swapped whole.
     */
    private static volatile List<String> prefixes = DEFAULTS;
    /** Conditional-get handle: while nothing changed server-side, polls cost a 304 and no body. */
    private static volatile String etag = null;
    private static int ticks = 0;
    /**
     * Set by the first warning and never reset, so only the first failure of any kind is logged.
     */
    private static boolean warned = false;

    public static void init() {
        // Warm the prefixes cache off the last successful fetch.
        try {
            if (Files.exists(CACHE)) {
                List<String> cached = parse(Files.readString(CACHE, StandardCharsets.UTF_8));
                // An empty or comment-only cache keeps the defaults.
                if (!cached.isEmpty()) prefixes = cached;
            }
        } catch (IOException e) {
            com.ralrarex.visionsfantastic.ParkModClient.LOGGER.warning("[pets] could not read cached list: " + e.getMessage());
        }
        ClientTickEvents.END_CLIENT_TICK.register(PetListRemote::tick);
    }

    /** Current rule set for {@link PetHider}. */
    public static List<String> prefixes() { return prefixes; }

    private static void tick(Minecraft mc) {
        // Only fetch on the park server; after arriving, the first fetch comes shortly.
        boolean onPark = ServerGate.isActive();
        // Off the park the counter is held 40 ticks short of the interval, so the first fetch
        // fires on the 40th tick after the gate opens, about two seconds.
        if (!onPark) { ticks = CHECK_EVERY_TICKS - 40; return; }
        if (++ticks < CHECK_EVERY_TICKS) return;
        ticks = 0;
        fetch();
    }

    private static void fetch() {
        HttpRequest.Builder req = HttpRequest.newBuilder(URI.create(URL))
                .timeout(Duration.ofSeconds(8)).GET();
        // With a stored etag the request is conditional, and an unchanged file answers 304 with no
        // body.
        if (etag != null) req.header("If-None-Match", etag);
        HTTP.sendAsync(req.build(), HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8))
                .thenAccept(r -> {
                    // This callback may run off the game thread, which is why the shared fields it
                    // writes are volatile.
                    if (r.statusCode() == 304) return; // unchanged since last check
                    if (r.statusCode() != 200) {
                        warnOnce("pet list server answered " + r.statusCode());
                        return;
                    }
                    List<String> list = parse(r.body());
                    if (list.isEmpty()) { warnOnce("pet list file had no entries: keeping the previous list"); return; }
                    // The etag is stored only after a non-empty parse, and it is refreshed even
                    // when the list is unchanged. If the header is absent it becomes null and the
                    // next request is unconditional.
                    etag = r.headers().firstValue("etag").orElse(null);
                    // List.equals compares in order, so merely reordering lines in the file counts
                    // as a change.
                    if (!list.equals(prefixes)) {
                        prefixes = list;
                        com.ralrarex.visionsfantastic.ParkModClient.LOGGER.info("[pets] list updated: "
                                + list.size() + " prefixes " + list);
                        try {
                            // The raw body is cached rather than the parsed list, and parse runs
                            // on it again at the next startup.
                            Files.writeString(CACHE, r.body(), StandardCharsets.UTF_8);
                        } catch (IOException e) {
                            com.ralrarex.visionsfantastic.ParkModClient.LOGGER.warning("[pets] could not cache list: " + e.getMessage());
                        }
                    }
                })
                .exceptionally(t -> { warnOnce("could not reach pet list: " + t.getMessage()); return null; });
    }

    private static List<String> parse(String text) {
        List<String> out = new ArrayList<>();
        // \R matches any line-break sequence, so LF and CRLF files parse alike. An empty text
        // yields one empty line and therefore an empty list.
        for (String line : text.split("\\R")) {
            String s = line.trim().toLowerCase(Locale.ROOT);
            if (!s.isEmpty() && !s.startsWith("#")) out.add(s);
        }
        // Copied into an immutable list so it can be shared as prefixes.
        return List.copyOf(out);
    }

    private static void warnOnce(String msg) {
        if (!warned) {
            warned = true;
            com.ralrarex.visionsfantastic.ParkModClient.LOGGER.warning("[pets] " + msg);
        }
    }
}
