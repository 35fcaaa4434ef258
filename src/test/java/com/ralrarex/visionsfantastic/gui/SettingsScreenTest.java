package com.ralrarex.visionsfantastic.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.platform.InputConstants;
import com.ralrarex.visionsfantastic.ParkTest;
import com.ralrarex.visionsfantastic.config.ParkConfig;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.imageio.ImageIO;

import net.minecraft.client.gui.components.AbstractWidget;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import standin.Launcher;
import standin.StatsServer;

class SettingsScreenTest extends ParkTest {
    static final Path CFG = GAME_DIR.resolve("config/parkmod.properties");
    private String before;

    @BeforeEach
    void keep() throws Exception {
        before = Files.readString(CFG);
        ParkConfig.shareStats = false; // only the Done test posts to the stats server
    }

    @AfterEach
    void restore() throws Exception {
        ParkConfig.shareStats = false;
        run("screen close");
        Files.writeString(CFG, before);
        ParkConfig.load();
    }

    private static AbstractWidget w(String label) {
        return MC.screen.widgets.stream().filter(x -> x.getMessage().getString().startsWith(label)).findFirst().orElseThrow();
    }

    private static boolean has(String label) {
        return MC.screen.widgets.stream().anyMatch(x -> x.getMessage().getString().equals(label));
    }

    private static void click(String label) throws Exception {
        AbstractWidget x = w(label);
        run("click " + (x.getX() + 2) + " " + (x.getY() + 2));
    }

    private static void open() throws Exception {
        run("join play.imaginefun.net", "say /visions", "tick");
        assertInstanceOf(TheScreen.class, MC.screen);
    }

    // /visions and the M key open the screen; a toggle saves at once; the volume slider
    // sets the volume; Done closes, saves and posts the privacy change to the stats server.
    @Test
    void openEditAndDone() throws Exception {
        String uuid = MC.getUser().getProfileId().toString();
        ParkConfig.shareStats = true;
        boolean chat = ParkConfig.showChat, anon = ParkConfig.statsAnonymous;
        run("leave", "tick");
        open();
        click("Chat Visible");
        assertEquals(!chat, ParkConfig.showChat);
        assertTrue(Files.readString(CFG).contains("visuals.showChat=" + !chat));

        run("scroll 0 0 -10");
        AbstractWidget slider = w("Audio Volume");
        run("click " + (slider.getX() + 4 + 64) + " " + (slider.getY() + 2)); // 64 / 212 of the way
        assertEquals(30, ParkConfig.audioVolume);
        assertEquals("Audio Volume: 30%", slider.getMessage().getString());

        StatsServer.PLAYERS.remove(uuid);
        click("Hide Me on Stats Site");
        click("Done");
        assertNull(MC.screen);
        assertTrue(Files.readString(CFG).contains("audio.volume=30"));
        // A privacy POST creates the unknown player without a name (a heartbeat would carry one).
        assertTrue(await(() -> StatsServer.PLAYERS.get(uuid) instanceof StatsServer.Player p
                && p.name() == null && p.anon() != anon));

        run("key m", "tick");
        assertInstanceOf(TheScreen.class, MC.screen);
    }

    // /visions and M work only on the park server; a press made off it is dropped, not kept.
    @Test
    void onlyOnParkServer() throws Exception {
        run("join example.com", "say /visions", "key m", "tick");
        assertNull(MC.screen);
        assertEquals(List.of("/visions"), sent());
        run("join play.imaginefun.net", "tick");
        assertNull(MC.screen);
    }

    // The Mickey GPS button cycles Finger -> Compass -> None -> Finger, saving each step; its
    // ColorButton is red at None and blue otherwise.
    @Test
    void mickeyCycle() throws Exception {
        ParkConfig.mickeyMode = ParkConfig.MICKEY_FINGER;
        open();
        run("scroll 0 0 -10");
        click("Hidden Mickey");
        assertEquals("Hidden Mickey GPS: Compass", w("Hidden Mickey").getMessage().getString());
        assertEquals(0xFF2F6FE0, pixel(w("Hidden Mickey")));
        click("Hidden Mickey");
        assertEquals(ParkConfig.MICKEY_NONE, ParkConfig.mickeyMode);
        assertTrue(Files.readString(CFG).contains("additional.mickeyMode=0"));
        assertEquals("Hidden Mickey GPS: None", w("Hidden Mickey").getMessage().getString());
        assertEquals(0xFFCC3333, pixel(w("Hidden Mickey")));
        click("Hidden Mickey");
        assertEquals(ParkConfig.MICKEY_FINGER, ParkConfig.mickeyMode);
    }

    private static int pixel(AbstractWidget x) throws Exception {
        Path png = Files.createTempFile(GAME_DIR, "screen", ".png");
        Launcher.frame().save(png);
        return ImageIO.read(png.toFile()).getRGB(x.getX() + 2, x.getY() + 2);
    }

    // The key button binds the next key (Escape cancels and keeps the screen open); the new key
    // then opens the screen and M no longer does.
    @Test
    void keyRebind() throws Exception {
        open();
        run("scroll 0 0 -10");
        try {
            click("Settings Key");
            assertTrue(has("> Press a key <"));
            run("key k");
            assertEquals('K', OpenGuiKey.key().getKey().getValue());
            assertEquals("Settings Key: K", w("Settings Key").getMessage().getString());
            click("Settings Key");
            run("key 256");
            assertInstanceOf(TheScreen.class, MC.screen);
            assertEquals("Settings Key: K", w("Settings Key").getMessage().getString());
            run("screen close", "key m", "tick");
            assertNull(MC.screen);
            run("key k", "tick");
            assertInstanceOf(TheScreen.class, MC.screen);
        } finally {
            OpenGuiKey.rebind(InputConstants.Type.KEYBOARD.getOrCreate('M'));
        }
    }

    // Scrolling stays within 0..end, hides rows outside the view band, and a re-init on a taller
    // window pulls the kept offset back and drops the hint.
    @Test
    void scrolling() throws Exception {
        open();
        AbstractWidget chat = w("Chat Visible"), key = w("Settings Key");
        int y = chat.getY();
        assertFalse(key.visible);
        run("scroll 0 0 -1");
        assertEquals(y - 20, chat.getY());
        run("scroll 0 0 -100");
        int end = key.getY();
        run("scroll 0 0 -1");
        assertEquals(end, key.getY());
        assertTrue(key.visible);
        assertFalse(chat.visible);
        run("scroll 0 0 100");
        assertEquals(y, chat.getY());

        run("scroll 0 0 -100");
        MC.screen.init(MC, 480, 600);
        assertEquals(y, w("Chat Visible").getY());
        assertTrue(w("Settings Key").visible);
        assertFalse(has("(scroll for more)"));
        assertFalse(MC.screen.mouseScrolled(0, 0, 0, -1));
    }
}
