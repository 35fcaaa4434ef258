/*
 * Round-trips parkmod.properties in the test game directory through ParkConfig.load and save. The
 * file is read before each test, then written back and reloaded after it, so the static settings
 * other tests rely on are restored. The load helper replaces the whole file, so every key it
 * leaves out is absent for that load.
 */
package com.ralrarex.visionsfantastic.config;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralrarex.visionsfantastic.ParkTest;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ParkConfigTest extends ParkTest {
    static final Path CFG = GAME_DIR.resolve("config/parkmod.properties");
    private String before;

    @BeforeEach
    void keep() throws Exception {
        before = Files.readString(CFG);
    }

    @AfterEach
    void restore() throws Exception {
        Files.writeString(CFG, before);
        ParkConfig.load();
    }

    private static void load(String file) throws Exception {
        Files.writeString(CFG, file);
        ParkConfig.load();
    }

    // Load reads parkmod.properties and writes back the absent keys; save persists every setting.
    @Test
    void loadsAndSaves() throws Exception {
        // The host list is trimmed, lowercased and cleared of its empty entry, so " A.com, ,b.org"
        // becomes a.com and b.org.
        load("visuals.showChat=false\nadditional.autoGreet=true\naudio.volume=35\n"
                + "additional.mickeyMode=2\naudio.allowedHosts= A.com, ,b.org\n");
        assertFalse(ParkConfig.showChat);
        assertTrue(ParkConfig.autoGreet);
        assertEquals(35, ParkConfig.audioVolume);
        assertEquals(ParkConfig.MICKEY_COMPASS, ParkConfig.mickeyMode);
        assertEquals(List.of("a.com", "b.org"), ParkConfig.allowedHosts);
        // audio.autoConnect was absent from the file, so load wrote it back with its default.
        assertTrue(Files.readString(CFG).contains("audio.autoConnect=true"));

        // Every setting the screen offers survives a restart, the stats privacy one included.
        ParkConfig.wholeCoins = true;
        ParkConfig.statsAnonymous = true;
        // Flipping the fields after saving shows that the next load takes them from the file, not
        // from memory.
        ParkConfig.save();
        ParkConfig.wholeCoins = false;
        ParkConfig.statsAnonymous = false;
        ParkConfig.load();
        assertTrue(ParkConfig.wholeCoins);
        assertTrue(ParkConfig.statsAnonymous);
        assertFalse(ParkConfig.showChat);

        // A file that cannot be read (here not UTF-8) is left as it is.
        byte[] latin1 = "visuals.showChat=false\naudio.serverFilter=caf\u00e9\n".getBytes(StandardCharsets.ISO_8859_1);
        // é in ISO-8859-1 is one byte that is not valid UTF-8, so the whole file must come back
        // byte for byte.
        Files.write(CFG, latin1);
        ParkConfig.load();
        assertArrayEquals(latin1, Files.readAllBytes(CFG));
    }

    // Numbers out of range clamp, bad numbers and absent keys take the defaults, only "true" is true.
    @Test
    void clampsAndDefaults() throws Exception {
        // Both fields start away from their defaults, so the asserts below show that load reset
        // them.
        ParkConfig.fallbackCommandSeconds = 99;
        ParkConfig.showChat = false;
        // 5 clamps to 2 and -7 to 0, "abc" falls back to 10, "yes" is not "true", and the absent
        // showChat becomes true.
        load("additional.mickeyMode=5\naudio.volume=-7\naudio.fallbackCommandSeconds=abc\naudio.autoConnect=yes\n");
        assertEquals(2, ParkConfig.mickeyMode);
        assertEquals(0, ParkConfig.audioVolume);
        assertEquals(10, ParkConfig.fallbackCommandSeconds);
        assertFalse(ParkConfig.audioAutoConnect);
        assertTrue(ParkConfig.showChat);

        // -3 clamps to 0, "loud" falls back to 100, and an empty host value gives an empty list
        // rather than the default one.
        load("additional.mickeyMode=-3\naudio.volume=loud\naudio.allowedHosts=\n");
        assertEquals(0, ParkConfig.mickeyMode);
        assertEquals(100, ParkConfig.audioVolume);
        assertEquals(List.of(), ParkConfig.allowedHosts);

        ParkConfig.audioVolume = 50;
        // Absent keys reset even values set in memory: volume 50 goes back to 100 and the hosts to
        // the one-entry default list, while "x" gives MICKEY_FINGER.
        load("additional.mickeyMode=x\n");
        assertEquals(ParkConfig.MICKEY_FINGER, ParkConfig.mickeyMode);
        assertEquals(100, ParkConfig.audioVolume);
        assertEquals(List.of("openaudiomc.net"), ParkConfig.allowedHosts);
    }
}
