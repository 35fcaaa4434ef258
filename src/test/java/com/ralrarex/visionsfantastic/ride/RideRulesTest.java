package com.ralrarex.visionsfantastic.ride;

import static org.junit.jupiter.api.Assertions.*;

import com.ralrarex.visionsfantastic.ParkTest;
import com.ralrarex.visionsfantastic.config.ParkConfig;

import java.io.Reader;
import java.nio.file.Files;
import java.util.Properties;

import net.minecraft.network.chat.Component;
import net.minecraft.world.scores.DisplaySlot;
import net.minecraft.world.scores.Objective;
import net.minecraft.world.scores.PlayerScoreEntry;
import net.minecraft.world.scores.Scoreboard;
import net.fabricmc.loader.api.FabricLoader;
import org.junit.jupiter.api.Test;
import standin.Launcher;

class RideRulesTest extends ParkTest {
    static void assertElapsed(long from) {
        long ms = RideTracker.elapsedMs();
        assertTrue(ms >= from && ms <= from + 1000, "elapsed " + ms + ", expected about " + from);
    }

    // Non-ride sidebars and a marker without a name start nothing; a marker in another display slot is found,
    // its lines put in sidebar order (score descending).
    @Test
    void rideSectionDetection() throws Exception {
        run("join play.imaginefun.net", "sidebar ImagineFun | Coins: 5 | Rank: Guest", "tick");
        assertFalse(RideTracker.isOnRide());
        run("sidebar ImagineFun | Current Ride", "tick");
        assertFalse(RideTracker.isOnRide());
        run("sidebar ImagineFun | Coins: 5");
        Scoreboard sb = MC.level.getScoreboard();
        Objective list = new Objective("list", Component.literal("Park"));
        sb.setDisplayObjective(DisplaySlot.LIST, list);
        sb.setScore(list, new PlayerScoreEntry("a", 1, Component.literal("Time: 0:10")));
        sb.setScore(list, new PlayerScoreEntry("b", 2, Component.literal("Slot Ride")));
        sb.setScore(list, new PlayerScoreEntry("c", 3, Component.literal("CURRENT RIDE")));
        run("tick");
        assertTrue(RideTracker.isOnRide());
        assertEquals("Slot Ride", RideTracker.rideName());
        assertElapsed(10_000);
        run("leave");
    }

    // A stray overview does not end a later ride; after the overview the still-shown section does not restart the
    // ride until it clears; a section gone for more than 60 ticks ends the ride without learning its time.
    @Test
    void rideEnds() throws Exception {
        run("join play.imaginefun.net", "server Ride Overview", "tick",
                "sidebar x | CURRENT RIDE | Rule End Ride | Time: 0:20", "tick", "tick 2");
        assertTrue(RideTracker.isOnRide());
        run("server Ride Overview", "tick");
        assertFalse(RideTracker.isOnRide());
        run("tick 5");
        assertFalse(RideTracker.isOnRide());
        run("sidebar x | Coins: 5", "tick", "sidebar x | CURRENT RIDE | Rule Missing Ride | Time: 0:40", "tick");
        assertTrue(RideTracker.isOnRide());
        run("sidebar x | Coins: 5", "tick 60");
        assertTrue(RideTracker.isOnRide());
        run("tick");
        assertFalse(RideTracker.isOnRide());
        assertEquals(0, LearnedRideTimes.expectedMs("rule missing ride"));
    }

    // Time lines "1m 5s", "M:SS" and "H:MM:SS"; a sidebar time going backwards switches to the local clock.
    @Test
    void sidebarTime() throws Exception {
        String ride = "sidebar x | CURRENT RIDE | Rule Time Ride | ";
        run("join play.imaginefun.net", ride + "Time: 1m 5s", "tick");
        assertElapsed(65_000);
        run(ride + "Time: 2:07", "tick");
        assertElapsed(127_000);
        run(ride + "Time: 1:02:03", "tick");
        assertElapsed(3_723_000);
        run(ride + "Time: 0:10", "tick");
        assertTrue(RideTracker.elapsedMs() < 1000);
        run("leave");
    }

    // Matterhorn seats give a variant kept for the whole ride; off the park server no variant applies.
    @Test
    void rideVariants() throws Exception {
        String ride = "sidebar x | CURRENT RIDE | Matterhorn Bobsleds | Time: 0:0";
        run("join play.imaginefun.net", "move -203 60 680", ride + "1", "tick");
        assertEquals("Matterhorn Bobsleds - Right", RideTracker.rideName());
        run("move -209 60 677", ride + "2", "tick");
        assertEquals("Matterhorn Bobsleds - Right", RideTracker.rideName());
        run("join mc.example.org", "move -203 60 680", ride + "1", "tick");
        assertEquals("Matterhorn Bobsleds", RideTracker.rideName());
        run("leave");
    }

    // Learning keeps only the first time of 15 s or more, refuses nameless and listed rides; the list wins.
    @Test
    void learnedRideTimes() throws Exception {
        assertTrue(LearnedRideTimes.record("", 20_000).startsWith("not saved"));
        assertTrue(LearnedRideTimes.record("rule learn ride", 14_999).startsWith("not saved"));
        assertEquals(0, LearnedRideTimes.expectedMs("rule learn ride"));
        assertEquals("NEW ride, saved locally", LearnedRideTimes.record("rule learn ride", 15_000));
        assertTrue(LearnedRideTimes.record("rule learn ride", 30_000).startsWith("already recorded"));
        assertEquals(15_000, LearnedRideTimes.expectedMs("rule learn ride"));
        Properties saved = new Properties();
        try (Reader r = Files.newBufferedReader(FabricLoader.getInstance().getConfigDir().resolve("parkmod_rides.properties"))) {
            saved.load(r);
        }
        assertEquals("15000", saved.getProperty("rule learn ride"));

        String key = "rule listed ride " + System.nanoTime();
        LearnedRideTimes.record(key, 20_000);
        RideTrackingTest.loadRideTimes(key + "|70000|Listed\n");
        assertEquals(70_000, LearnedRideTimes.expectedMs(key));
        assertTrue(LearnedRideTimes.record("official ride", 40_000).startsWith("already in the official list"));
        assertEquals(90_000, LearnedRideTimes.expectedMs("official ride"));
    }

    // Early means shorter than expected minus max(8 s, 8 %); unknown lengths and the setting off give no alert;
    // with notifications off there is no bell.
    @Test
    void earlyExitTiming() throws Exception {
        String alert = "Ride ended early!";
        long[][] cases = {{52_000, 60_000, 0}, {51_999, 60_000, 1}, {184_000, 200_000, 0}, {183_999, 200_000, 1}, {1000, 0, 0}};
        for (long[] c : cases) {
            run("join play.imaginefun.net");
            long before = RideTrackingTest.count(chat(), alert);
            EarlyExitAlert.check("Timing Ride", c[0], c[1]);
            assertEquals(before + c[2], RideTrackingTest.count(chat(), alert), c[0] + " of " + c[1]);
            assertEquals(c[2] == 1, Launcher.frame().texts.contains("RIDE ENDED EARLY"));
        }
        long before = RideTrackingTest.count(chat(), alert);
        ParkConfig.earlyExitAlert = false;
        try {
            EarlyExitAlert.check("Timing Ride", 1000, 60_000);
        } finally {
            ParkConfig.earlyExitAlert = true;
        }
        assertEquals(before, RideTrackingTest.count(chat(), alert));
        long plings = RideTrackingTest.count(MC.getSoundManager().played, "pling");
        ParkConfig.playNotifications = false;
        try {
            EarlyExitAlert.check("Timing Ride", 1000, 60_000);
            run("tick 30");
        } finally {
            ParkConfig.playNotifications = true;
        }
        assertEquals(before + 1, RideTrackingTest.count(chat(), alert));
        assertEquals(plings, RideTrackingTest.count(MC.getSoundManager().played, "pling"));
    }
}
