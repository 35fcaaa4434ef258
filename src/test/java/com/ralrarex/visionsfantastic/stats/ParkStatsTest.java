/*
 * Checks that the mod reports to the stats service only on the park server: a heartbeat with the
 * player's UUID, name and version within 600 ticks, and one POST per finished ride.
 * rideAndOverview starts a ride from the sidebar, ends it with a Ride Overview line, then replaces
 * the sidebar with one that has no ride section. posted searches StatsServer.RIDES for the records
 * the mod sent.
 */
package com.ralrarex.visionsfantastic.stats;

import static org.junit.jupiter.api.Assertions.*;

import com.ralrarex.visionsfantastic.ParkTest;
import com.ralrarex.visionsfantastic.config.ParkConfig;

import org.junit.jupiter.api.Test;
import standin.StatsServer;

class ParkStatsTest extends ParkTest {
    static void rideAndOverview(String name) throws Exception {
        run("sidebar x | CURRENT RIDE | " + name + " | Time: 0:20", "tick", "server Ride Overview", "tick", "sidebar x | Coins", "tick");
    }

    static boolean posted(String ride) {
        return StatsServer.RIDES.stream().anyMatch(r -> r.ride().equals(ride));
    }

    // Heartbeats every 30 s on the park server; a finished ride is POSTed (name escaped) unless sharing is
    // off or the player is elsewhere.
    @Test
    void heartbeatAndRideRecords() throws Exception {
        run("join play.imaginefun.net");
        String uuid = MC.player.getUUID().toString();
        StatsServer.PLAYERS.remove(uuid);
        run("tick 600");
        assertTrue(await(() -> StatsServer.PLAYERS.containsKey(uuid)));
        StatsServer.Player p = StatsServer.PLAYERS.get(uuid);
        assertEquals("Player", p.name());
        assertEquals("1.0.0", p.version());
        assertFalse(p.afk());

        ParkConfig.shareStats = false;
        try {
            rideAndOverview("Unshared Ride");
        } finally {
            ParkConfig.shareStats = true;
        }
        run("join mc.example.org");
        rideAndOverview("Elsewhere Ride");
        run("join play.imaginefun.net");
        // The apostrophe, quotes and backslash check that an escaped name arrives unchanged.
        String name = "Peter's \"Flight\" \\ 2";
        rideAndOverview(name);
        assertTrue(await(() -> posted(name)));
        StatsServer.Ride r = StatsServer.RIDES.stream().filter(x -> x.ride().equals(name)).findFirst().orElseThrow();
        assertEquals(uuid, r.uuid());
        // The sidebar timer said 0:20, so the recorded length is expected between 20000 and 21000
        // ms.
        assertTrue(r.ms() >= 20_000 && r.ms() <= 21_000, "ms " + r.ms());
        assertFalse(posted("Unshared Ride") || posted("Elsewhere Ride"));
    }
}
