package com.ralrarex.visionsfantastic.audio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralrarex.visionsfantastic.ParkTest;
import com.ralrarex.visionsfantastic.config.ParkConfig;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import net.dimaskama.mcef.api.MCEFApi;
import net.dimaskama.mcef.api.MCEFBrowser;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class AudioTest extends ParkTest {
    private HttpServer page;
    /**
     * Counts requests to the page, so a test can tell that the browser loaded it exactly once.
     */
    private final AtomicInteger hits = new AtomicInteger();
    private String url;
    private List<String> hosts;
    private boolean auto;
    private int volume;

    @BeforeEach
    void setUp() throws Exception {
        // ParkConfig fields are static and shared by every test in the JVM, so their values are
        // kept here and written back in tearDown.
        hosts = ParkConfig.allowedHosts;
        auto = ParkConfig.audioAutoConnect;
        volume = ParkConfig.audioVolume;
        ParkConfig.allowedHosts = List.of("openaudiomc.net", "127.0.0.1");
        ParkConfig.audioAutoConnect = true;
        ParkConfig.audioVolume = 30;
        page = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        page.createContext("/", ex -> {
            hits.incrementAndGet();
            byte[] body = "<button>Start audio session</button>".getBytes();
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        page.start();
        // System.nanoTime gives each test its own path, and browser() matches the URL exactly, so
        // a browser left from an earlier test is never picked up.
        url = "http://127.0.0.1:" + page.getAddress().getPort() + "/session/" + System.nanoTime();
    }

    @AfterEach
    void tearDown() throws Exception {
        ParkConfig.allowedHosts = hosts;
        ParkConfig.audioAutoConnect = auto;
        ParkConfig.audioVolume = volume;
        run("leave");
        page.stop(0);
    }

    /**
     * Null when no browser was opened for this test's URL.
     */
    private MCEFBrowser browser() {
        return MCEFApi.browsers().stream().filter(b -> b.url().equals(url)).findFirst().orElse(null);
    }

    /**
     * Counts only exact "/audio" lines among what the player sent since joining.
     */
    private long audioCommands() {
        return sent().stream().filter("/audio"::equals).count();
    }

    // After joining with no link, /audio is sent; the chat link opens the page in the
    // browser, the volume and auto-play scripts run with the set volume, and an ended session
    // closes the browser and runs /audio again.
    @Test
    void linkOpensBrowserAndEndedSessionAsksAgain() throws Exception {
        // The join fallback is due on the 160th tick: 159 ticks leave no /audio, and one more tick
        // sends the first.
        run("join play.imaginefun.net", "tick 159");
        assertEquals(0, audioCommands());
        run("tick");
        assertEquals(1, audioCommands());

        run("link " + url + " Click here to connect to the audio client");
        MCEFBrowser b = browser();
        assertTrue(b != null, "browser opened");
        assertTrue(await(() -> b.pageStatus().equals("loaded 200")), b.pageStatus());
        assertEquals(1, hits.get());
        run("tick 20");
        String script = b.scripts().get(0);
        // audioVolume 30 reaches the script as 30 / 100 written with three decimals, 0.300.
        assertTrue(script.contains("window.__vfMaster = 0.300;"), script);
        assertTrue(script.contains(AutoPlayScript.STATUS_TAG), script);

        run("tick 200", "server Your audio session has been ended.");
        assertTrue(b.isClosed());
        assertTrue(chat().contains("§e[Visions] Audio session ended, reconnecting..."), chat().toString());
        // The reconnect /audio comes 40 ticks after the ended message: after 39 the count is still
        // 1.
        run("tick 39");
        assertEquals(1, audioCommands());
        run("tick");
        assertEquals(2, audioCommands());
    }

    // An ended message right after opening is ignored; later one is caught even with colour
    // codes inside (AudioSessionWatcher strips them).
    @Test
    void endedMessageSuppressedThenReadThroughColours() throws Exception {
        run("join play.imaginefun.net", "link " + url + " Click here to connect to the audio client");
        MCEFBrowser b = browser();
        run("server Your audio session has been ended.", "tick 200");
        // No /audio appears even after 200 ticks here, so once a link has opened the join fallback
        // is not sent.
        assertTrue(!b.isClosed() && audioCommands() == 0, "ended within the suppress window is ignored");

        // The § colour codes split the words apart, and this line also lacks the full stop the
        // earlier one had.
        run("server \u00a77Your \u00a7caudio session has been ended", "tick 40");
        assertTrue(b.isClosed());
        assertEquals(1, audioCommands());
    }

    // The page reporting "ended" through the auto-play script's console tag also reconnects.
    @Test
    void pageEndedStatusReconnects() throws Exception {
        run("join play.imaginefun.net", "link " + url + " Click here to connect to the audio client");
        MCEFBrowser b = browser();
        // A status line from the page other than "ended" leaves the browser open.
        run("browser console [VF-AUDIO] ok", "tick");
        assertFalse(b.isClosed());
        run("browser console " + AutoPlayScript.STATUS_TAG + " ended", "tick 40");
        assertTrue(b.isClosed());
        assertEquals(1, audioCommands());
    }

    // Links are opened only on the park server and only while auto-connect is on.
    @Test
    void linkIgnoredOffParkOrWhenAutoConnectOff() throws Exception {
        // On a server other than the park's, neither the browser nor the fallback /audio appears,
        // so nothing at all is sent.
        run("join play.example.org", "link " + url + " Click here to connect to the audio client", "tick 200");
        assertTrue(browser() == null && sent().isEmpty());

        ParkConfig.audioAutoConnect = false;
        // With auto-connect off, both link wordings are ignored and no /audio is sent either.
        run("join play.imaginefun.net", "link " + url + " Click here to connect to the audio client",
                "link " + url + " Click here to open the web client", "tick 200");
        assertTrue(browser() == null && sent().isEmpty());
    }
}
