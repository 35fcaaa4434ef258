package com.ralrarex.visionsfantastic.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralrarex.visionsfantastic.ParkTest;
import com.ralrarex.visionsfantastic.utils.ServerGate;

import java.util.List;

import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.multiplayer.ServerData;
import org.junit.jupiter.api.Test;
import standin.Launcher;

class TitleScreenTest extends ParkTest {
    private static final String SONG = "parkmod:adiawyhm";

    private static long plays() {
        return MC.getSoundManager().played.stream().filter(SONG::equals).count();
    }

    private static boolean songPlaying() {
        return MC.getSoundManager().playing.stream().anyMatch(s -> s.getLocation().toString().equals(SONG));
    }

    /** The title screen's splash line (drawn right after the logo). */
    private static String splash() {
        List<String> texts = Launcher.frame().texts;
        return texts.get(texts.indexOf("MINECRAFT") + 1);
    }

    // The menu song plays on the title screen, keeps playing on the multiplayer screen,
    // fades out and stops once in a world.
    @Test
    void menuMusicOnTitleAndMultiplayerScreens() throws Exception {
        run("join play.imaginefun.net", "tick 45");
        assertFalse(songPlaying());
        long before = plays();
        run("leave", "tick");
        assertEquals(before + 1, plays());
        run("screen multiplayer", "tick 30");
        assertEquals(before + 1, plays());
        assertTrue(songPlaying());
        run("join play.imaginefun.net", "tick 39");
        assertTrue(songPlaying());
        run("tick 2");
        assertFalse(songPlaying());
        run("screen title", "tick 5");
        assertEquals(before + 1, plays(), "a title screen over a world stays quiet");
        run("leave");
    }

    // Coming back to the menu mid-fade keeps the same song instead of starting a second one.
    @Test
    void menuReturnMidFadeKeepsSong() throws Exception {
        run("leave", "screen title", "tick 30", "screen close", "tick 10");
        // "screen close" with no world gives a fresh title screen: still wanted, nothing new.
        long before = plays();
        run("join play.imaginefun.net", "tick 10", "leave", "tick 60");
        assertEquals(before, plays());
        assertTrue(songPlaying());
    }

    // The title screen shows one of the mod's lines; a re-init keeps it, a new title screen
    // gets another line.
    @Test
    void splashText() throws Exception {
        run("screen title");
        String first = splash();
        assertNotEquals("Also try the park!", first);
        MC.screen.init(MC, MC.screen.width, MC.screen.height);
        assertEquals(first, splash());
        run("screen title");
        assertNotEquals(first, splash());
    }

    // The button sits one row above singleplayer and joins the park server with its
    // resource pack accepted.
    @Test
    void joinButtonConnectsToPark() throws Exception {
        run("leave", "screen title");
        AbstractWidget join = MC.screen.widgets.stream()
                .filter(w -> w.getMessage().getString().equals("Join the magic of ImagineFun")).findFirst().orElseThrow();
        AbstractWidget single = MC.screen.widgets.get(0);
        assertEquals(single.getY() - 24, join.getY());
        assertEquals(single.getX(), join.getX());
        run("click " + (join.getX() + 5) + " " + (join.getY() + 5));
        ServerData server = MC.getCurrentServer();
        assertEquals("mp.imaginefun.net", server.ip);
        assertEquals(ServerData.ServerPackStatus.ENABLED, server.getResourcePackStatus());
        assertTrue(ServerGate.isActive());
        run("leave");
    }
}
