/*
 * Drives the client through scripted steps from ParkTest (joins, sidebar lines, server chat,
 * ticks, renders) and checks how rides are detected, timed and reported. A ride starts from the
 * sidebar's CURRENT RIDE section and ends with a Ride Overview line in chat. Tests that need
 * listed ride lengths first serve TIMES through loadRideTimes; the progress bar, the early-exit
 * alert and /ridetime take their numbers from it. Config flags switched off inside a test are set
 * back in finally blocks, because the settings are shared static fields.
 */
package com.ralrarex.visionsfantastic.ride;

import static org.junit.jupiter.api.Assertions.*;

import com.ralrarex.visionsfantastic.ParkTest;
import com.ralrarex.visionsfantastic.config.ParkConfig;
import com.ralrarex.visionsfantastic.utils.Playnotif;

import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.imageio.ImageIO;

import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import org.junit.jupiter.api.Test;
import standin.Launcher;

class RideTrackingTest extends ParkTest {
    /**
     * Each line is key|milliseconds|display name, and the numbers match the assertions below:
     * 200000 ms is the 3:20 in the early-exit line, and 450000 ms is the 7 min 30 seconds of
     * /ridetime.
     */
    static final String TIMES = "# test rides\nenchanted voyage|450000|Enchanted Voyage\nspace mountain|180_000|Space Mountain\n"
            + "space station|60000|Space Station\nprogress ride|100000|Progress Ride\nearly ride|200000|Early Ride\n"
            + "official ride|90000|Official Ride\n";

    /** Serves TIMES (+ extra lines) as the ride-time file and waits until the mod has applied it. */
    static void loadRideTimes(String extra) throws Exception {
        String text = TIMES + extra;
        String[] lines = text.strip().split("\n");
        // The key of the last line is the probe; with no extra text it is "official ride", so the
        // wait ends only once a table holding the end of this file has been applied.
        String probe = lines[lines.length - 1].split("\\|")[0];
        DATA.put("/dl/ride_times.dat", text.getBytes());
        run("join play.imaginefun.net");
        assertTrue(await(() -> {
            if (RideTimesRemote.get(probe) == null) RideTimesRemote.checkNow();
            return RideTimesRemote.get(probe) != null;
        }));
    }

    static long count(List<String> list, String part) {
        return list.stream().filter(s -> s.contains(part)).count();
    }

    // The sidebar section starts a ride (codes and icons cleaned), the Ride Overview ends it and teaches its time.
    @Test
    void sidebarRideIsTrackedAndLearned() throws Exception {
        run("join play.imaginefun.net", "sidebar ImagineFun | §e§lCURRENT RIDE | \uE001 §b» Thunder Mesa Coaster | Time: 0:20", "tick");
        assertTrue(RideTracker.isOnRide());
        assertEquals("Thunder Mesa Coaster", RideTracker.rideName());
        run("sidebar ImagineFun | §e§lCURRENT RIDE | \uE001 §b» Thunder Mesa Coaster | Time: 0:21", "tick",
                "server §6Ride Overview", "tick");
        assertFalse(RideTracker.isOnRide());
        long learned = LearnedRideTimes.expectedMs("thunder mesa coaster");
        // The sidebar showed 0:21 when the Overview line arrived, so the learned length is
        // expected between 21000 and 22000 ms.
        assertTrue(learned >= 21_000 && learned <= 22_000, "learned " + learned);
    }

    // The progress bar HUD shows name, percent and time left, fills part of the track; off by setting.
    @Test
    void progressBarIsDrawn() throws Exception {
        loadRideTimes("");
        run("sidebar ImagineFun | CURRENT RIDE | Progress Ride | Time: 0:50", "tick");
        Path png = Files.createTempFile("bar", ".png");
        run("png " + png);
        // Progress Ride lasts 100000 ms and the sidebar says 0:50, which gives 50% with 0:50 left;
        // the pattern also allows 51% and 0:48 or 0:49, since time passes between the sidebar step
        // and the render.
        assertTrue(Launcher.frame().texts.stream().anyMatch(t -> t.matches("Progress Ride  5[01]%  0:4[89] left")),
                () -> Launcher.frame().texts.toString());
        BufferedImage img = ImageIO.read(png.toFile());
        // The bar is 182 scaled pixels wide and centred, so x is its left edge; at about 50% the
        // pixel 10 in is filled, while the one 170 in, past the midpoint at 91, still has the
        // track colour.
        int x = (MC.getWindow().getGuiScaledWidth() - 182) / 2;
        assertNotEquals(0xFF3A3A3A, img.getRGB(x + 10, 16));  // filled
        assertEquals(0xFF3A3A3A, img.getRGB(x + 170, 16));    // empty track
        ParkConfig.showRideBar = false;
        try {
            assertEquals(0, count(Launcher.frame().texts, "Progress Ride  "));
        } finally {
            ParkConfig.showRideBar = true;
        }
        run("sidebar ImagineFun | CURRENT RIDE | Unknown Bar Ride | Time: 0:50", "tick");
        // A ride missing from the file has no length, so the bar shows the sidebar time and a
        // learning note instead of a percentage.
        assertTrue(Launcher.frame().texts.contains("Unknown Bar Ride  0:50  (learning length)"));
        run("leave");
    }

    // After a dismount the bell rings every 10 s while the player stays put; moving stops it.
    @Test
    void reminderBellAfterDismount() throws Exception {
        List<String> played = MC.getSoundManager().played;
        String bell = "minecraft:block.note_block.bell";
        run("join play.imaginefun.net", "entity 50 minecart 0 64 0", "ride 50", "tick 6", "dismount");
        long before = count(played, bell);
        // Counting from the dismount, 243 ticks pass without a bell and the 244th tick rings it
        // once.
        run("tick 243");
        assertEquals(before, count(played, bell));
        run("tick");
        assertEquals(before + 1, count(played, bell));
        // After a one-block move, 400 more ticks (two 10 s periods) bring no further bell.
        run("move 1 0 0", "tick 400");
        assertEquals(before + 1, count(played, bell));
        ParkConfig.playNotifications = false;
        try {
            Playnotif.playBell();
            assertEquals(before + 1, count(played, bell));
        } finally {
            ParkConfig.playNotifications = true;
        }
    }

    // A ride ended well short of its listed time gives the banner, six bells and a chat line.
    @Test
    void earlyExitAlert() throws Exception {
        loadRideTimes("");
        List<String> played = MC.getSoundManager().played;
        String pling = "minecraft:block.note_block.pling";
        run("sidebar ImagineFun | CURRENT RIDE | Early Ride | Time: 0:30", "tick", "server Ride Overview");
        String line = "§c§l[Visions] Ride ended early!§r§c Early Ride: 0:30 of 3:20";
        long before = count(played, pling), lines = count(chat(), line);
        // The chat line comes on the tick after the Overview step; 0:30 is well short of Early
        // Ride's 200000 ms.
        run("tick");
        assertEquals(lines + 1, count(chat(), line), chat()::toString);
        List<String> texts = Launcher.frame().texts;
        assertTrue(texts.contains("RIDE ENDED EARLY") && texts.contains("Early Ride: 0:30 of 3:20"), texts.toString());
        run("tick 30");
        assertEquals(before + 6, count(played, pling));
    }

    // /ridetime answers one ride, lists ambiguous ones, says when none match; suggestions match word starts.
    @Test
    void rideTimeCommand() throws Exception {
        loadRideTimes("");
        int from = chat().size();
        // "space" matches both Space Mountain and Space Station, so the reply lists them instead
        // of picking one.
        run("say /ridetime enchanted voyage", "say /ridetime space", "say /ridetime zzz");
        List<String> replies = chat().subList(from, chat().size());
        assertTrue(replies.containsAll(List.of("§6Enchanted Voyage§r has a runtime of §e7 min 30 seconds",
                "§e[Visions] Which one? Space Mountain, Space Station", "§c[Visions] No ride found for \"zzz\".")), replies.toString());
        FabricClientCommandSource src = new FabricClientCommandSource();
        // Matching is on word starts, so "voy" finds Enchanted Voyage and no Space ride.
        List<String> voy = Launcher.DISPATCHER.suggest("ridetime voy", src);
        assertTrue(voy.contains("Enchanted Voyage") && !voy.contains("Space Mountain"), voy.toString());
        run("join example.org", "say /ridetime space");
        // Off the park, /ridetime is not handled by the client and goes to the server as typed.
        assertEquals(List.of("/ridetime space"), sent());
    }
}
