/*
 * Tests the two remote tables, ride times and Mickey clues, served from paths in DATA, with
 * request counts per path in DATA_HITS. load puts a System.nanoTime comment before the body, so
 * each call serves a new version, then calls the given checkNow until one more request is counted.
 * The tests cover /datacheck output, polling only behind the server gate with caching, and each
 * file's line rules, including that a file with no valid line keeps the previous table.
 */
package com.ralrarex.visionsfantastic.utils;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralrarex.visionsfantastic.ParkTest;
import com.ralrarex.visionsfantastic.mickey.MickeyClues;
import com.ralrarex.visionsfantastic.mickey.MickeyCluesRemote;
import com.ralrarex.visionsfantastic.ride.RideTimesRemote;

import java.nio.file.Files;
import java.util.List;

import net.fabricmc.loader.api.FabricLoader;
import org.junit.jupiter.api.Test;

class RemoteDataTest extends ParkTest {
    static final String RIDES = "/dl/ride_times.dat", CLUES = "/dl/mickey_clues.dat";

    static int hits(String path) { return DATA_HITS.getOrDefault(path, 0); }

    /** Serves TEXT (made unique, so it is always a new version) and has the mod check it now. */
    static void load(String path, String text, Runnable checkNow) throws Exception {
        DATA.put(path, ("# " + System.nanoTime() + "\n" + text).getBytes(UTF_8));
        int n = hits(path);
        for (int i = 0; i < 250 && hits(path) == n; i++) { checkNow.run(); Thread.sleep(20); }
        assertEquals(n + 1, hits(path));
    }

    static boolean chatHas(int from, String text) {
        List<String> c = chat();
        return c.subList(from, c.size()).stream().anyMatch(l -> l.contains(text));
    }

    static String last(String prefix) {
        // reversed puts the newest line first, so this returns the latest line with that prefix,
        // or an empty string if there is none.
        return chat().reversed().stream().filter(l -> l.startsWith(prefix)).findFirst().orElse("");
    }

    // /datacheck checks both files now and reports their status.
    @Test
    void dataCheckChecksNowAndReports() throws Exception {
        run("join example.org", "say /datacheck");
        // Off the park nothing is downloaded, and /datacheck says so for the ride times.
        assertTrue(last("Ride times: ").contains("(not connected to imaginefun.net, so no downloads)"));
        DATA.put(RIDES, ("# 16 " + System.nanoTime() + "\nDC Ride|60000\nDC Two|70000\n").getBytes(UTF_8));
        DATA.put(CLUES, ("# 16 " + System.nanoTime() + "\nthe sixteenth clue text @ 1 2 3\n").getBytes(UTF_8));
        run("join play.imaginefun.net", "say /datacheck");
        assertTrue(last("Mickey clues: ").contains("last check"));
        assertTrue(await(() -> Long.valueOf(70000).equals(RideTimesRemote.get("dc two"))
                && MickeyCluesRemote.all().size() == 1));
        run("say /datacheck");
        assertTrue(last("Ride times: ").startsWith("Ride times: 2 rides, last check "), last("Ride times: "));
        assertTrue(last("Mickey clues: ").startsWith("Mickey clues: 1 clues, last check "), last("Mickey clues: "));
        assertTrue(!last("Ride times: ").contains("last update never") && !last("Ride times: ").contains("not connected"));
    }

    // Polled every 600 ticks only behind the gate, first soon after joining; announced and cached.
    @Test
    void pollsBehindGateAndCaches() throws Exception {
        String body = "# 17 " + System.nanoTime() + "\nPoll Ride|75000\n";
        run("leave", "tick", "join example.org");
        Thread.sleep(300); // a request an earlier test started has ended
        DATA.put(RIDES, body.getBytes(UTF_8));
        int n = hits(RIDES);
        // 700 ticks on another server, more than one 600-tick poll period, bring no request.
        run("tick 700");
        Thread.sleep(300);
        assertEquals(n, hits(RIDES));
        run("leave", "tick", "join play.imaginefun.net");
        int from = chat().size();
        // After joining the park, the first fetch comes within 100 ticks rather than after a full
        // period.
        run("tick 100");
        assertTrue(await(() -> Long.valueOf(75000).equals(RideTimesRemote.get("poll ride"))));
        assertTrue(await(() -> chatHas(from, "[Visions] Database updated")));
        assertEquals(body, Files.readString(FabricLoader.getInstance().getConfigDir().resolve("parkmod_ride_times.dat")));
        // With the first 100 ticks this makes 699 ticks since joining without a second request;
        // the next tick, the 700th, sends it.
        run("tick 599");
        Thread.sleep(300);
        assertEquals(n + 1, hits(RIDES));
        run("tick");
        assertTrue(await(() -> hits(RIDES) == n + 2));
    }

    // Ride times file rules: key|ms|name, formatting codes dropped, 1 s .. 2 h, bad lines skipped; an all-bad file keeps the table.
    @Test
    void rideTimesParsing() throws Exception {
        run("join play.imaginefun.net");
        // The formatting code, outer spaces and \r are stripped and the key lowercased, so "space
        // ride" maps to 90000 named Space Mountain; "Lo" has no name and keeps its own; everything
        // after the second bar, "A|B", is the name; "1,500" and "90_000" lose their separators;
        // 999 and 7200001 fall outside 1000..7200000; "abc", the empty key, the line without a bar
        // and the empty line are skipped.
        load(RIDES, "\u00A7aSpace Ride |90_000| Space Mountain \r\nLo|1000\nhi|7200000|A|B\nkey only|1,500\n"
                + "low|999\nhigh|7200001\nnum|abc\n|5000\nnobar\n\n", RideTimesRemote::checkNow);
        assertTrue(await(() -> RideTimesRemote.get("lo") != null));
        assertEquals(90000L, RideTimesRemote.get("space ride"));
        assertEquals(1000L, RideTimesRemote.get("lo"));
        assertEquals(7200000L, RideTimesRemote.get("hi"));
        assertEquals(1500L, RideTimesRemote.get("key only"));
        assertNull(RideTimesRemote.get("low"));
        assertNull(RideTimesRemote.get("high"));
        assertNull(RideTimesRemote.get("num"));
        // The names are in case-insensitive order, which puts "key only" between "A|B" and "Lo".
        assertEquals(List.of("A|B", "key only", "Lo", "Space Mountain"), RideTimesRemote.names());
        int from = chat().size();
        load(RIDES, "low|999\nnobar\n", RideTimesRemote::checkNow);
        assertTrue(await(() -> chatHas(from, "Error in database! Reverting to old.")));
        assertEquals(90000L, RideTimesRemote.get("space ride"));
    }

    // Mickey clue rules: text @ x y z (commas, pipes, spaces), text normalized and >= 12 chars,
    // finite coordinates within 30,000,000, block centre; an all-bad file keeps the table.
    @Test
    void mickeyCluesParsing() throws Exception {
        run("join play.imaginefun.net");
        // The first clue is lowercased with its formatting code, apostrophe and punctuation
        // removed, and its coordinates use comma, space and pipe separators. "twelve chars" is
        // exactly 12 characters and sits on the 30000000 bound. Rejected are the eleven-character
        // text, the two-coordinate line, 30000001, NaN, a non-number and the line without @.
        load(CLUES, "\u00A76The Castle\u2019s tower, meets the sky! @ 10, 64 | -20\ntwelve chars @ 30000000 0 -30000000\n"
                + "eleven char @ 1 2 3\nlong enough clue text @ 1 2\nlong enough clue text @ 1 2 30000001\n"
                + "long enough clue text @ NaN 1 2\nlong enough clue text @ 1 x 2\nno separator at all 1 2 3\n",
                MickeyCluesRemote::checkNow);
        assertTrue(await(() -> MickeyCluesRemote.all().size() == 2));
        // Each coordinate gets 0.5 added for the block centre, so 10, 64, -20 becomes 10.5, 64.5,
        // -19.5.
        assertEquals(List.of(new MickeyClues.Clue("the castles tower meets the sky", 10.5, 64.5, -19.5),
                new MickeyClues.Clue("twelve chars", 30000000.5, 0.5, -29999999.5)), MickeyCluesRemote.all());
        int from = chat().size();
        load(CLUES, "short @ 1 2 3\n", MickeyCluesRemote::checkNow);
        assertTrue(await(() -> chatHas(from, "Error in database! Reverting to old.")));
        assertEquals(2, MickeyCluesRemote.all().size());
    }
}
