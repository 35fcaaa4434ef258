/*
 * Exercises the /entitynbt click dump and the /entitynear listing on entities spawned through
 * launcher lines. Dumps go to the clipboard and are appended to logs/parkmod_entities.txt, and the
 * tests read both. The toggle persists across tests, so each test turns it on through inspect and
 * off again in a finally block.
 */
package com.ralrarex.visionsfantastic.debug;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralrarex.visionsfantastic.ParkTest;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

class EntityInspectorTest extends ParkTest {
    static final Path DUMP = GAME_DIR.resolve("logs/parkmod_entities.txt");

    /** Types /entitynbt until it reports the wanted state. */
    static void inspect(boolean on) throws Exception {
        // /entitynbt flips the mode and reports the new state as the last chat line, so at most
        // two presses reach either state.
        for (int i = 0; i < 2; i++) {
            run("say /entitynbt");
            if (chat().get(chat().size() - 1).equals(on ? "[entitynbt] ON: right-click an entity" : "[entitynbt] OFF")) return;
        }
    }

    static String dump() throws Exception {
        // Empty before the first dump, so the before/after comparison still works.
        return Files.exists(DUMP) ? Files.readString(DUMP) : "";
    }

    // /entitynbt on, right-click dumps to the file and clipboard; /entitynear lists groups.
    @Test
    void rightClickDumpsAndEntitynearLists() throws Exception {
        // One armor stand, id 40, placed at x 3 and carrying the model name mymod:hat.
        run("join play.imaginefun.net", "entity 40 armor_stand 3 0 0 mymod:hat");
        inspect(true);
        try {
            run("use 40");
            String clip = MC.keyboardHandler.clipboard;
            assertTrue(clip.contains("--- minecraft:armor_stand  id=40 ---") && clip.contains("mymod:hat"), clip);
            // The file ends with the clipboard text plus a newline, so the dump was appended to
            // it.
            assertTrue(dump().endsWith(clip + "\n"));
            assertTrue(chat().contains("[entitynbt] group of 1 entities copied to clipboard + logs/parkmod_entities.txt"));

            run("say /entitynear 10");
            clip = MC.keyboardHandler.clipboard;
            // The stand placed at 3 0 0 is listed at dist=3.0.
            assertTrue(clip.startsWith("==== /entitynear 10 (1 groups) ====\nminecraft:armor_stand id=40 dist=3.0"), clip);
            assertTrue(clip.contains("models=[mymod:hat]"), clip);
        } finally {
            inspect(false);
        }
    }

    // A click on a rider dumps its whole vehicle group from the root; no dump when toggled off or
    // off the park server; /entitynear groups by root, skips players, sorts by distance, radius 1..64.
    @Test
    void groupsGatesAndRadius() throws Exception {
        // The minecart at 7 carries the armor stand at 5; the pig at 1 and Bob at 0.5 are inside
        // radius 6, and the cow at 20 is outside.
        run("join play.imaginefun.net", "entity 41 minecart 7 0 0", "entity 42 armor_stand 5 0 0 m:seat",
                "entity 43 pig 1 0 0", "entity 44 cow 20 0 0", "player Bob 0.5 0 0");
        MC.level.getEntity(42).startRiding(MC.level.getEntity(41));
        inspect(true);
        try {
            run("use 42");
            String clip = MC.keyboardHandler.clipboard;
            assertTrue(clip.contains("clicked: minecraft:armor_stand id=42\nroot: minecraft:minecart id=41\n"), clip);
            // The rider's block starts on a new line with two spaces of indent and comes after the
            // cart's block.
            int cart = clip.indexOf("--- minecraft:minecart  id=41"), rider = clip.indexOf("\n  --- minecraft:armor_stand  id=42");
            assertTrue(cart > 0 && rider > cart, clip);
            assertTrue(chat().get(chat().size() - 1).startsWith("[entitynbt] group of 2 entities"));

            run("say /entitynear 6");
            clip = MC.keyboardHandler.clipboard;
            // The pig at distance 1 comes first. The cart group is listed under radius 6 although
            // it reports the root's own dist=7.0; only its rider at 5 lies inside the radius.
            assertTrue(clip.startsWith("==== /entitynear 6 (2 groups) ====\nminecraft:pig id=43"), clip);
            assertTrue(clip.contains("\nminecraft:minecart id=41 dist=7.0 pos=7.0 0.0 0.0 passengers=1 name=\"\" models=[m:seat]"), clip);
            assertFalse(clip.contains("cow") || clip.contains("Bob"), clip);

            // Radii 0 and 65 fall outside 1 to 64, and the untouched clipboard shows that no
            // listing was written.
            for (String bad : new String[] {"0", "65"}) {
                MC.keyboardHandler.clipboard = "kept";
                run("say /entitynear " + bad);
                assertEquals("kept", MC.keyboardHandler.clipboard);
            }

            String before = dump();
            inspect(false);
            run("use 41");
            inspect(true);
            // On a server other than the park's, a click produces no dump even with the mode on.
            run("join example.org", "entity 45 pig 1 0 0", "use 45");
            assertEquals(before, dump());
            assertEquals("kept", MC.keyboardHandler.clipboard);
        } finally {
            inspect(false);
        }
    }
}
