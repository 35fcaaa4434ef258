package com.ralrarex.visionsfantastic;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;

import org.junit.jupiter.api.Test;

class LoadTest extends ParkTest {
    // The mod's log also goes to logs/parkmod.log under the game dir.
    @Test
    void modLoadsAndWritesItsLog() throws Exception {
        String log = Files.readString(GAME_DIR.resolve("logs/parkmod.log"));
        assertTrue(log.contains("Park Mod loaded"), log);
    }
}
