package com.ralrarex.visionsfantastic.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralrarex.visionsfantastic.ParkTest;

import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

class CommandsTest extends ParkTest {
    // /version and /vfversion answer on any server, without reaching it.
    @Test
    void versionOnAnyServer() throws Exception {
        String line = "Park Mod v1.0.0 for Minecraft 26.1. Created by Modmaker with love";
        run("join example.com", "say /version", "say /vfversion");
        assertEquals(List.of(line, line), chat().subList(chat().size() - 2, chat().size()));
        assertEquals(List.of(), sent());
    }

    // /refreshaudio closes the audio and asks the server for a new link 40 ticks later;
    // off the park server it is no client command and goes to the server.
    @Test
    void refreshAudio() throws Exception {
        run("join play.imaginefun.net");
        int n = chat().size();
        run("say /refreshaudio", "tick 39");
        assertTrue(chat().subList(n, chat().size()).stream().anyMatch(l -> l.endsWith("Audio closed, requesting a new link...")));
        assertEquals(0, Collections.frequency(sent(), "/audio"));
        run("tick");
        assertEquals(1, Collections.frequency(sent(), "/audio"));

        run("join example.com", "say /refreshaudio", "tick 40");
        assertEquals(List.of("/refreshaudio"), sent());
    }
}
