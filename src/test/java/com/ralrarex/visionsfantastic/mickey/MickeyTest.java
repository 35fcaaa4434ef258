package com.ralrarex.visionsfantastic.mickey;

import static org.junit.jupiter.api.Assertions.*;

import com.ralrarex.visionsfantastic.ParkTest;
import com.ralrarex.visionsfantastic.config.ParkConfig;

import java.awt.image.BufferedImage;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;

import standin.Launcher;

class MickeyTest extends ParkTest {
    static final String CLUES = """
            # test clues
            Where\u2019s the \u00A76Castle? Look by the old fountain @ 100, 64 | 0
            too short @ 1 2 3
            broken numbers here again @ 1 x 3
            far away beyond the world @ 40000000 0 0
            no coordinates at all in this line
            The well that wishes, under the moon @ 0 70 -200
            """;

    /** Serves the clue file and waits until the mod has taken it in (the check /datacheck runs). */
    static void loadClues() throws Exception {
        DATA.put("/dl/mickey_clues.dat", CLUES.getBytes(StandardCharsets.UTF_8));
        run("join play.imaginefun.net");
        assertTrue(await(() -> { MickeyCluesRemote.checkNow(); return MickeyCluesRemote.all().size() == 2; }));
        mark = chat().size();
    }

    static int mark;

    static boolean pointing() {
        return Launcher.frame().blits.stream().anyMatch(t -> t.getPath().equals("textures/gui/mickey_finger.png"));
    }

    // A quest clue arriving over several chat lines sets the finger; /cq stops it.
    @Test
    void questClueInChatSetsGpsAndCqStopsIt() throws Exception {
        loadClues();
        run("move 0 64 0 0", "server \u00A7eQuest Description:", "server Where's the castle? Look by", "server the old fountain.");
        assertTrue(pointing());
        run("say /cq");
        assertFalse(pointing());
        assertTrue(chat().contains("[Visions] GPS stopped."));
    }

    // MickeyCluesRemote: bad lines skipped, coordinates point at the block centre, a file without
    // valid lines keeps the old table and says so once.
    @Test
    void clueFileRules() throws Exception {
        loadClues();
        List<MickeyClues.Clue> all = MickeyCluesRemote.all();
        assertEquals(new MickeyClues.Clue("wheres the castle look by the old fountain", 100.5, 64.5, 0.5), all.get(0));
        assertEquals(new MickeyClues.Clue("the well that wishes under the moon", 0.5, 70.5, -199.5), all.get(1));
        DATA.put("/dl/mickey_clues.dat", "short @ 1 2 3\nno numbers in this one @\n".getBytes(StandardCharsets.UTF_8));
        try {
            assertTrue(await(() -> { MickeyCluesRemote.checkNow(); return chat().contains("\u00A7c[Visions] Error in database! Reverting to old."); }));
            assertEquals(all, MickeyCluesRemote.all());
        } finally {
            DATA.put("/dl/mickey_clues.dat", CLUES.getBytes(StandardCharsets.UTF_8));
        }
    }

    // Matching and its gates: no header, mode off or another server leave the GPS off.
    @Test
    void clueNeedsHeaderModeAndPark() throws Exception {
        loadClues();
        run("server the well that wishes under the moon");
        assertFalse(pointing());
        int mode = ParkConfig.mickeyMode;
        try {
            ParkConfig.mickeyMode = 0;
            run("server Quest Description: the well that wishes under the moon");
            ParkConfig.mickeyMode = 1;
            assertFalse(pointing());
            run("join other.example.org", "server Quest Description: the well that wishes under the moon");
            assertFalse(pointing());
            run("join play.imaginefun.net", "server Quest Description: The well that wishes,", "server QUEST under the moon");
            assertTrue(pointing());
        } finally {
            ParkConfig.mickeyMode = mode;
        }
    }

    /** Column of the compass needle (or -1), read off the drawn frame. */
    static int needle() throws Exception {
        Path png = GAME_DIR.resolve("compass.png");
        Launcher.frame().save(png);
        BufferedImage img = ImageIO.read(png.toFile());
        for (int x = 0; x < img.getWidth(); x++) {
            int rgb = img.getRGB(x, 31) & 0xFFFFFF;
            if (rgb == 0xFFD84A || rgb == 0xC8962E) return x;
        }
        return -1;
    }

    // Compass mode: the needle shows the side to turn to, an arrow when the target is behind, and
    // the GPS goes quiet on arrival.
    @Test
    void compassPointsTheRightWayAndHidesOnArrival() throws Exception {
        loadClues();
        int mode = ParkConfig.mickeyMode;
        try {
            ParkConfig.mickeyMode = 2;
            int centre = (Launcher.MC.getWindow().getGuiScaledWidth() - 182) / 2 + 91;
            run("move 0 64 0 0", "server Quest Description: where's the castle, look by the old fountain");
            assertTrue(needle() >= 0 && needle() < centre, "east is on the left when facing south");
            run("move 0 64 0 180");
            assertTrue(needle() > centre, "east is on the right when facing north");
            run("move 0 64 0 90");
            assertTrue(Launcher.frame().texts.contains("<"), "behind: turn arrow");
            run("move 100 64 0");
            assertEquals(-1, needle());
            run("move 0 64 0 0");
            assertEquals(-1, needle());
        } finally {
            ParkConfig.mickeyMode = mode;
        }
    }

    /** Quest replies in chat since clues were loaded. */
    static long replies(String text) {
        return chat().subList(mark, chat().size()).stream().filter(l -> l.contains(text)).count();
    }

    // Clicking a quest item in a container reads QUEST INFO and GOAL and sets the GPS.
    @Test
    void clickingQuestItemSetsGps() throws Exception {
        loadClues();
        run("container Quest | \u00A77QUEST INFO | The well that | wishes, | | Goal: under the moon | Objective: go", "click 10 20");
        assertEquals(1, replies("\u00A7a[Visions] GPS set"));
        run("screen close");
        assertTrue(pointing());
        run("say /cq");
    }

    // QuestItemClick: unknown clue is reported, a blank line ends the goal; a click beside the item,
    // an item without a goal line, or another server do nothing.
    @Test
    void questItemClickRules() throws Exception {
        loadClues();
        run("container Quest | QUEST INFO | The well that wishes | Goal: over the hills", "click 10 20");
        assertEquals(1, replies("I don't know this clue/hint yet"));
        run("container Quest | QUEST INFO | The well that wishes, | Goal: under the | | moon", "click 10 20");
        assertEquals(2, replies("I don't know this clue/hint yet"));
        run("container Quest | QUEST INFO | The well that wishes, | Goal: under the moon", "click 40 40");
        run("container Quest | QUEST INFO | The well that wishes, under the moon", "click 10 20");
        run("join other.example.org", "container Quest | QUEST INFO | The well that wishes, | Goal: under the moon", "click 10 20");
        assertEquals(0, replies("GPS set"));
        run("screen close");
        assertFalse(pointing());
    }
}
