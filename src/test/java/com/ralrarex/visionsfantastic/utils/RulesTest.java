package com.ralrarex.visionsfantastic.utils;

import static org.junit.jupiter.api.Assertions.*;

import com.ralrarex.visionsfantastic.ParkTest;

import java.util.List;

import org.junit.jupiter.api.Test;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;

class RulesTest extends ParkTest {
    static String expand(String text) {
        MutableComponent out = CoinFormatter.expand(Component.literal(text));
        return out == null ? null : out.getString();
    }

    // CoinFormatter: suffixes k/m/b/t in any case, thousands commas, half-up rounding, the rest of
    // the line kept; texts without a compact amount are left alone (null).
    @Test
    void coinFormats() {
        assertEquals("Coins: 1500", expand("Coins: 1.5k"));
        assertEquals("coins:2000000 left", expand("coins:2M left"));
        assertEquals("Coins: 1234500", expand("Coins: 1,234.5k"));
        assertEquals("Coins: 1235", expand("Coins: 1.2345k"));
        assertEquals("COINS : 3000000000.", expand("COINS : 3 b."));
        assertEquals("Coins: 7000000000000", expand("Coins: 7t"));
        for (String same : List.of("Coins: 1500", "Coins: 1.5kg", "Coins: 1.2.3k", "Gems: 5k", "Coins: k")) {
            assertNull(expand(same), same);
        }
    }

    // CoinFormatter keeps each run's style; a number split over runs becomes one in the first style.
    @Test
    void coinFormatterKeepsStyles() {
        Style gold = Style.EMPTY.withColor(0xFFAA00), white = Style.EMPTY.withColor(0xFFFFFF);
        MutableComponent in = Component.literal("Coins: ").withStyle(gold)
                .append(Component.literal("1.5k").withStyle(white)).append(Component.literal(" left"));
        List<Component> out = CoinFormatter.expand(in).getSiblings();
        assertEquals(List.of("Coins: ", "1500", " left"), out.stream().map(Component::getString).toList());
        assertEquals(List.of(gold, white, gold), out.stream().map(Component::getStyle).toList());
        MutableComponent split = Component.literal("Coins: 1").append(Component.literal(".5k").withStyle(white));
        assertEquals("Coins: 1500", CoinFormatter.expand(split).getString());
    }

    // ServerGate: the park host or a subdomain (any case, port, trailing dot); look-alikes,
    // IPv6 and no server are not the park.
    @Test
    void serverGate() throws Exception {
        for (String host : List.of("imaginefun.net", "play.imaginefun.net:25565", "PLAY.ImagineFun.NET.", "a.b.imaginefun.net")) {
            run("join " + host);
            assertTrue(ServerGate.isActive(), host);
        }
        for (String host : List.of("notimaginefun.net", "imaginefun.net.evil.com", "imaginefun.network",
                "imaginefun-net.com", "[::1]:25565")) {
            run("join " + host);
            assertFalse(ServerGate.isActive(), host);
        }
        run("join imaginefun.net", "leave");
        assertFalse(ServerGate.isActive());
    }
}
