package com.ralrarex.visionsfantastic.listeners;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralrarex.visionsfantastic.ParkTest;
import com.ralrarex.visionsfantastic.config.ParkConfig;

import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class AutoGreeterTest extends ParkTest {
    private boolean saved;

    @BeforeEach
    void greeterOn() throws Exception {
        saved = ParkConfig.autoGreet;
        ParkConfig.autoGreet = true;
        // Another test's greeting must not hold this one back by the 15 s cooldown.
        var last = AutoGreeter.class.getDeclaredField("lastSentMs");
        last.setAccessible(true);
        last.setLong(null, 0L);
    }

    @AfterEach
    void restore() {
        ParkConfig.autoGreet = saved;
    }

    /** Greetings sent so far (the greeter speaks through /chat). */
    static List<String> greetings() {
        return sent().stream().filter(s -> s.startsWith("/chat ") && s.toLowerCase().contains("welcome")).toList();
    }

    // The server's welcome line for someone else gets one greeting, after a delay.
    @Test
    void greetsAfterTheWelcomeLine() throws Exception {
        run("join play.imaginefun.net", "tick", "server Welcome Bob to ImagineFun!", "tick 30");
        assertTrue(greetings().isEmpty(), "never instant");
        run("tick 80");
        assertEquals(1, greetings().size(), sent().toString());
    }

    // Not greeted: other lines, own join, setting off, off the park server; a join burst and a second
    // welcome within the cooldown give no further greeting.
    @Test
    void greetsOnlyWelcomesOnTheParkServerOnce() throws Exception {
        run("join play.imaginefun.net", "tick");
        for (String line : new String[] {"chat Bob Welcome Sam to ImagineFun!", "server Welcome back to ImagineFun, Sam!",
                "server Welcome Sam to ImagineFun! Enjoy", "server Welcome Player to ImagineFun!"}) {
            run(line, "tick 101");
        }
        ParkConfig.autoGreet = false;
        run("server Welcome Sam to ImagineFun!", "tick 101");
        ParkConfig.autoGreet = true;
        assertEquals(List.of(), greetings());

        run("join mc.example.org", "tick", "server Welcome Sam to ImagineFun!", "tick 101");
        assertEquals(List.of(), greetings());

        run("join play.imaginefun.net", "tick", "server IF: \u00a7eWelcome \u00a7bAlex\u00a7e to ImagineFun!",
                "server Welcome Sam to ImagineFun!", "tick 101");
        assertEquals(1, greetings().size(), sent().toString());
        run("server Welcome Kim to ImagineFun!", "tick 101");
        assertEquals(1, greetings().size(), sent().toString());
    }
}
