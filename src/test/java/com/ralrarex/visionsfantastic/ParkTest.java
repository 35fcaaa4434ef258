package com.ralrarex.visionsfantastic;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import standin.Launcher;
import standin.RelayServer;
import standin.StatsServer;

/**
 * Base of the tests: the mod is loaded once per JVM through the host stand-in, as the game loads
 * it, with its outside addresses pointed at servers on 127.0.0.1 that run inside the test.
 */
public abstract class ParkTest {
    public static final Minecraft MC = Launcher.MC;
    public static final Path GAME_DIR;
    /** Files the data server hands out, by path (e.g. "/dl/ride_times.dat"); absent paths are 404. */
    public static final Map<String, byte[]> DATA = new ConcurrentHashMap<>();
    public static final Map<String, Integer> DATA_HITS = new ConcurrentHashMap<>();
    public static final String STATS_KEY = "YOUR_STATS_KEY";

    static {
        try {
            GAME_DIR = Files.createTempDirectory("parkmod-test");
            HttpServer data = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            data.createContext("/", ex -> {
                String path = ex.getRequestURI().getPath();
                DATA_HITS.merge(path, 1, Integer::sum);
                byte[] body = DATA.get(path);
                ex.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
                if (body != null) try (OutputStream out = ex.getResponseBody()) { out.write(body); }
                ex.close();
            });
            data.start();
            int statsPort = freePort(), relayPort = freePort();
            StatsServer.start(statsPort, STATS_KEY);
            RelayServer.start(relayPort);
            System.setProperty("parkmod.dataUrl", "http://127.0.0.1:" + data.getAddress().getPort());
            System.setProperty("parkmod.statsUrl", "http://127.0.0.1:" + statsPort);
            System.setProperty("parkmod.relayUrl", "ws://127.0.0.1:" + relayPort + "/");
            Launcher.start(GAME_DIR);
        } catch (Exception e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    private static int freePort() throws IOException {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    /** Plays the game's side, one launcher line each (see the README for the words). */
    protected static void run(String... lines) throws Exception {
        for (String line : lines) Launcher.run(line);
    }

    /** Every line that reached the chat so far. */
    protected static List<String> chat() {
        return MC.gui.chat;
    }

    /** What the player sent to the server since joining. */
    protected static List<String> sent() {
        return MC.getConnection().sent;
    }

    /** Waits until the condition holds (background work: HTTP, websocket), up to five seconds. */
    protected static boolean await(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            MC.runTasks();
        }
        return condition.getAsBoolean();
    }
}
