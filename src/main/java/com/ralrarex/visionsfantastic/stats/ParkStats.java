/*
 * Reports player activity to a stats server over HTTP, but only while sharing is on and ServerGate
 * reports active. Each client tick updates an AFK timer from position and view angle, and sent
 * chat or commands also refresh it. The same tick counts toward a heartbeat posted every 600
 * ticks. A finished ride posts a heartbeat and then a ride record. Requests are asynchronous POSTs
 * of hand-built JSON with a shared identity block, and their results feed logging that suppresses
 * repeats.
 */
package com.ralrarex.visionsfantastic.stats;

import com.ralrarex.visionsfantastic.ParkModClient;
import com.ralrarex.visionsfantastic.config.ParkConfig;
import com.ralrarex.visionsfantastic.utils.ServerGate;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.message.v1.ClientSendMessageEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;

public final class ParkStats {

    private ParkStats() { }

    private static final String STATS_URL = System.getProperty("parkmod.statsUrl", "http://203.0.113.10:8063");
    /**
     * Sent as the x-stats-key header on every request; logResult flags a 401 as a mismatch with
     * the server's key.
     */
    private static final String STATS_KEY = "YOUR_STATS_KEY";

    private static final HttpClient HTTP = HttpClient.newBuilder()
            .connectTimeout(Duration.ofSeconds(5))
            .build();

    /**
     * At 20 ticks per second, 600 ticks give the 30-second heartbeat period.
     */
    private static final int HEARTBEAT_TICKS = 20 * 30; // 30 segundos
    private static final long AFK_LIMIT_MS = 5 * 60 * 1000L; // 5 min
    /**
     * Compared squared against the squared displacement, so a move counts only if it exceeds 0.1
     * blocks in one tick.
     */
    private static final double MOVE_THRESHOLD = 0.1;

    private static int ticks = 0;
    private static boolean warned = false;
    private static String version = null;
    /**
     * Null until the first heartbeat or accepted privacy post, so syncPrivacy always sends on its
     * first eligible call.
     */
    private static Boolean syncedAnon = null; // último anon enviado al server

    private static long lastActiveMs = System.currentTimeMillis();
    /**
     * Cleared while there is no player, so trackActivity stores a fresh baseline instead of
     * comparing against the previous world's position.
     */
    private static boolean haveLast = false;
    private static double lastX, lastY, lastZ;
    private static float lastYaw, lastPitch;

    public static void init() {
        ClientTickEvents.END_CLIENT_TICK.register(ParkStats::tick);
        // Escribir en el chat cuenta como interactuar = activo.
        ClientSendMessageEvents.CHAT.register(msg -> markActive());
        ClientSendMessageEvents.COMMAND.register(cmd -> markActive());
        ParkModClient.LOGGER.info("ParkStats initialized (" + STATS_URL + ", sharing=" + ParkConfig.shareStats + ")");
    }

    // Cualquier movimiento, mirada o chat resetea el contador AFK.
    private static void markActive() { lastActiveMs = System.currentTimeMillis(); }

    /**
     * Strictly greater: 300001 ms since the last activity counts as AFK, while exactly 300000 does
     * not.
     */
    private static boolean isAfk() {
        return (System.currentTimeMillis() - lastActiveMs) > AFK_LIMIT_MS;
    }

    // Mover cámara o caminar también cuenta (moverse frente a una pantalla no es AFK).
    private static void trackActivity(Minecraft mc) {
        double x = mc.player.getX(), y = mc.player.getY(), z = mc.player.getZ();
        float yaw = mc.player.getYRot(), pitch = mc.player.getXRot();
        if (!haveLast) {
            haveLast = true;
            markActive();
        } else {
            double dx = x - lastX, dy = y - lastY, dz = z - lastZ;
            boolean moved = (dx * dx + dy * dy + dz * dz) > MOVE_THRESHOLD * MOVE_THRESHOLD;
            // A yaw or pitch change of more than one degree within a tick counts as activity, even
            // when standing still.
            boolean turned = Math.abs(yaw - lastYaw) > 1f || Math.abs(pitch - lastPitch) > 1f;
            if (moved || turned) markActive();
        }
        // The baseline advances every tick, so slow drift below the thresholds never adds up to
        // movement.
        lastX = x; lastY = y; lastZ = z; lastYaw = yaw; lastPitch = pitch;
    }

    private static void tick(Minecraft mc) {
        if (mc.player == null) haveLast = false; // al entrar al mundo, la posición inicial no cuenta como movimiento
        if (mc.player == null || !ParkConfig.shareStats || !ServerGate.isActive()) {
            ticks = HEARTBEAT_TICKS - 40; // el primer latido llega 40 ticks después de activarse
            return;
        }
        trackActivity(mc);
        // Pre-increment: the post fires on the tick that brings the counter to 600.
        if (++ticks < HEARTBEAT_TICKS) return;
        ticks = 0;
        post("/api/heartbeat", identity(mc));
        syncedAnon = ParkConfig.statsAnonymous; // el latido ya lleva el valor actual
    }

    /**
     * Empuja el valor actual de {@link ParkConfig#statsAnonymous} al server de inmediato, sin
     * esperar al siguiente latido (~30 s). Solo hace algo si su valor realmente cambió desde el
     * último envío confirmado.
     */
    public static void syncPrivacy() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || !ParkConfig.shareStats || !ServerGate.isActive()) return;
        boolean anon = ParkConfig.statsAnonymous;
        // syncedAnon is unknown while a post is in flight and set again only on a 200 reply or after
        // a heartbeat, so a failed privacy post, or a change made before the reply, is sent on the
        // next call.
        if (syncedAnon != null && syncedAnon == anon) return;
        syncedAnon = null;
        String body = "{\"uuid\":\"" + mc.player.getUUID() + "\",\"anon\":" + anon + "}";
        HTTP.sendAsync(request("/api/privacy", body), HttpResponse.BodyHandlers.discarding())
                .thenAccept(r -> { if (r.statusCode() == 200) syncedAnon = anon; })
                .exceptionally(t -> fail(t));
    }

    public static void rideDone(String rideName, long ms) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || !ParkConfig.shareStats || !ServerGate.isActive()) return;
        markActive(); // un viaje también es actividad
        // Example: if the base ends in "anon":false}, dropping its last character and appending
        // gives "anon":false,"ride":"Name","ms":95000}. This relies on identity always ending in a
        // single '}'.
        String base = identity(mc);
        // Insertar el viaje justo antes del '}' final del JSON base.
        String rideBody = base.substring(0, base.length() - 1)
                + ",\"ride\":\"" + esc(rideName) + "\",\"ms\":" + ms + "}";
        // Latido primero, luego el viaje.
        postChain(identity(mc), rideBody);
    }

    /** JSON de identidad base (uuid/name/version/afk/anon), reutilizable para heartbeat y rides. */
    private static String identity(Minecraft mc) {
        // Values are concatenated by hand, so the name and version pass through esc. afk and anon
        // are read at call time, so each request carries the current state.
        return "{\"uuid\":\"" + mc.player.getUUID() + "\""
                + ",\"name\":\"" + esc(mc.player.getName().getString()) + "\""
                + ",\"version\":\"" + esc(version()) + "\""
                + ",\"afk\":" + isAfk()
                + ",\"anon\":" + ParkConfig.statsAnonymous + "}";
    }

    private static String version() {
        // Looked up once from the mod container with id parkmod and cached; "?" when that
        // container is absent.
        if (version == null) {
            version = FabricLoader.getInstance().getModContainer("parkmod")
                    .map(c -> c.getMetadata().getVersion().getFriendlyString()).orElse("?");
        }
        return version;
    }

    private static HttpRequest request(String path, String json) {
        return HttpRequest.newBuilder(URI.create(STATS_URL + path))
                .timeout(Duration.ofSeconds(8))
                .header("content-type", "application/json")
                .header("x-stats-key", STATS_KEY)
                .POST(HttpRequest.BodyPublishers.ofString(json))
                .build();
    }

    private static void post(String path, String json) {
        // The response body is discarded and only the status code reaches logResult; transport
        // errors go to fail.
        HTTP.sendAsync(request(path, json), HttpResponse.BodyHandlers.discarding())
                .thenAccept(r -> logResult(path, r.statusCode()))
                .exceptionally(ParkStats::fail);
    }

    private static void postChain(String heartbeatJson, String rideJson) {
        // The ride post starts after the heartbeat response arrives, whatever its status. If the
        // heartbeat completes exceptionally, thenCompose is skipped, so the ride is not sent.
        HTTP.sendAsync(request("/api/heartbeat", heartbeatJson), HttpResponse.BodyHandlers.discarding())
                .thenCompose(r -> {
                    logResult("/api/heartbeat", r.statusCode());
                    return HTTP.sendAsync(request("/api/ride", rideJson), HttpResponse.BodyHandlers.discarding());
                })
                .thenAccept(r -> logResult("/api/ride", r.statusCode()))
                .exceptionally(ParkStats::fail);
    }

    // 401 = el STATS_KEY de este mod no coincide con el INGEST_KEY del server.
    private static int lastStatus = 0;
    private static void logResult(String path, int status) {
        // Logs only when the status changes, with one value shared by all paths. A run of 200s
        // logs OK once, and a following 401 logs one warning.
        if (status == lastStatus) return;
        lastStatus = status;
        if (status == 200) ParkModClient.LOGGER.info("[stats] " + path + " OK");
        else ParkModClient.LOGGER.warning("[stats] server answered " + status + " for " + path
                + (status == 401 ? " - STATS_KEY does not match INGEST_KEY" : ""));
    }

    private static Void fail(Throwable t) {
        // Only the first connection failure is logged, since warned is never cleared.
        if (!warned) {
            warned = true;
            ParkModClient.LOGGER.warning("[stats] could not reach stats server: " + t.getMessage());
        }
        return null;
    }

    private static String esc(String s) {
        StringBuilder b = new StringBuilder();
        for (char c : s.toCharArray()) {
            // Quotes and backslashes gain a preceding backslash, and control characters below 0x20
            // become spaces, so a"b becomes a\"b.
            if (c == '"' || c == '\\') b.append('\\').append(c);
            else if (c < 0x20) b.append(' ');
            else b.append(c);
        }
        return b.toString();
    }
}
