/*
 * Tests visual changes on the park server through scripted joins, sidebar and team lines, chat,
 * and frames read with Launcher.frame(). The wholeCoins tests check that team prefixes are
 * replaced by expanded coin amounts and put back when the setting goes off. The other tests cover
 * chat hiding, which HUD parts are drawn, nametag visibility and the party chat label. Each
 * setting a test changes is reset in a finally block, since ParkConfig fields are shared static
 * state.
 */
package com.ralrarex.visionsfantastic.visuals;

import static org.junit.jupiter.api.Assertions.*;

import com.ralrarex.visionsfantastic.ParkTest;
import com.ralrarex.visionsfantastic.config.ParkConfig;

import java.util.List;

import org.junit.jupiter.api.Test;

import net.minecraft.network.chat.Component;
import net.minecraft.world.scores.PlayerTeam;
import net.minecraft.world.scores.Team;
import standin.Launcher;

class VisualsTest extends ParkTest {
    static PlayerTeam team(String name) {
        return MC.level.getScoreboard().getPlayerTeam(name);
    }

    // With wholeCoins on, the sidebar's team lines show whole coins; off puts the original back.
    @Test
    void wholeCoinsOnTeamTexts() throws Exception {
        // The sidebar rows refer to the coins and rank teams, so their text comes from those
        // teams' prefixes.
        run("join play.imaginefun.net", "sidebar ImagineFun | @coins | @rank", "team coins Coins: 1.5k", "team rank [VIP]");
        PlayerTeam coins = team("coins"), rank = team("rank");
        Component original = coins.getPlayerPrefix(), vip = rank.getPlayerPrefix();
        try {
            ParkConfig.wholeCoins = true;
            run("tick 2");
            assertTrue(Launcher.frame().texts.contains("Coins: 1500"));
            // The rank prefix holds no compact amount, so the very same Component object is left
            // in place.
            assertSame(vip, rank.getPlayerPrefix());
            ParkConfig.wholeCoins = false;
            run("tick");
            // Turning the setting off restores the exact original object.
            assertSame(original, coins.getPlayerPrefix());
            assertTrue(Launcher.frame().texts.contains("Coins: 1.5k"));
        } finally {
            ParkConfig.wholeCoins = false;
        }
    }

    // WholeCoinsScoreboard: a text the server sends anew is expanded again, and switching off
    // leaves a text the server replaced meanwhile alone.
    @Test
    void wholeCoinsFollowsServerUpdates() throws Exception {
        run("join play.imaginefun.net", "team coins Coins: 1.5k");
        PlayerTeam coins = team("coins");
        try {
            ParkConfig.wholeCoins = true;
            run("tick");
            coins.setPlayerPrefix(Component.literal("Coins: 2k"));
            run("tick");
            // A prefix the server sets after the first expansion is expanded again on the next
            // tick.
            assertEquals("Coins: 2000", coins.getPlayerPrefix().getString());
            Component fresh = Component.literal("Coins: 3k");
            coins.setPlayerPrefix(fresh);
            ParkConfig.wholeCoins = false;
            run("tick");
            // A prefix replaced while the setting was on is not overwritten with the stored
            // original when the setting goes off.
            assertSame(fresh, coins.getPlayerPrefix());
        } finally {
            ParkConfig.wholeCoins = false;
        }
    }

    // showChat off hides server and player lines on the park only.
    @Test
    void chatVisibility() throws Exception {
        try {
            ParkConfig.showChat = false;
            run("join play.imaginefun.net", "server park line A", "chat Bob park line B");
            assertFalse(chat().contains("park line A") || chat().contains("<Bob> park line B"));
            run("join other.example.org", "server other line C", "chat Bob other line D");
            // On another server both lines show, despite the same setting.
            assertTrue(chat().contains("other line C") && chat().contains("<Bob> other line D"));
            ParkConfig.showChat = true;
            run("join play.imaginefun.net", "server park line E");
            assertTrue(chat().contains("park line E"));
        } finally {
            ParkConfig.showChat = true;
        }
    }

    static List<String> hud() {
        return Launcher.frame().texts;
    }

    // On the park, health and exp bars follow their settings, armour/air/mount are off,
    // chat follows showChat; elsewhere everything draws.
    @Test
    void hudHidesBarsPerSettings() throws Exception {
        List<String> all = List.of("[health_bar]", "[armor_bar]", "[air_bar]", "[mount_health]", "[info_bar]",
                "[experience_level]", "[chat]");
        try {
            run("join play.imaginefun.net");
            // Default park view: armour, air and mount health are not drawn, and the others follow
            // their settings.
            assertEquals(List.of("[health_bar]", "[info_bar]", "[experience_level]", "[chat]"),
                    hud().stream().filter(all::contains).toList());
            ParkConfig.showHealthBar = false;
            assertEquals(List.of("[info_bar]", "[experience_level]", "[chat]"), hud().stream().filter(all::contains).toList());
            ParkConfig.showHealthBar = true;
            ParkConfig.showExpBar = false;
            ParkConfig.showChat = false;
            // With showExpBar off, both the info bar and the experience level go, and with
            // showChat off the chat goes.
            assertEquals(List.of("[health_bar]"), hud().stream().filter(all::contains).toList());
            ParkConfig.showHealthBar = false;
            run("join other.example.org");
            // Off the park every part is drawn, even with showHealthBar off.
            assertEquals(all, hud().stream().filter(all::contains).toList());
        } finally {
            ParkConfig.showHealthBar = ParkConfig.showExpBar = ParkConfig.showChat = true;
        }
    }

    // Nametags hidden on the park (option off, or seated on a ride), restored after.
    @Test
    void nametagHider() throws Exception {
        run("join play.imaginefun.net", "team red [Red]", "tick 10");
        PlayerTeam red = team("red");
        assertEquals(Team.Visibility.ALWAYS, red.getNameTagVisibility());
        try {
            ParkConfig.showPlayerNametags = false;
            run("tick 10");
            assertEquals(Team.Visibility.NEVER, red.getNameTagVisibility());
            // With the option off, the player is also put in a team named Player whose nametags
            // are NEVER; turning it on removes that team again.
            assertEquals(Team.Visibility.NEVER, MC.level.getScoreboard().getPlayersTeam("Player").getNameTagVisibility());
            ParkConfig.showPlayerNametags = true;
            run("tick");
            assertEquals(Team.Visibility.ALWAYS, red.getNameTagVisibility());
            assertNull(MC.level.getScoreboard().getPlayersTeam("Player"));
            run("entity 50 minecart 0 0 0", "ride 50", "tick 10");
            // Riding the minecart hides nametags even with the option on; dismounting shows them
            // again on the next tick.
            assertEquals(Team.Visibility.NEVER, red.getNameTagVisibility());
            run("dismount", "tick");
            assertEquals(Team.Visibility.ALWAYS, red.getNameTagVisibility());
            ParkConfig.showPlayerNametags = false;
            run("join other.example.org", "team red [Red]", "tick 20");
            // Off the park, the option has no effect on a freshly sent team.
            assertEquals(Team.Visibility.ALWAYS, team("red").getNameTagVisibility());
        } finally {
            ParkConfig.showPlayerNametags = true;
        }
    }

    // The party chat label follows the party toggle lines.
    @Test
    void partyChatIndicator() throws Exception {
        String on = "server \u1D18\u1D00\u0280\u1D1B\u028F: Enabled Party Chat toggle";
        // Without the party prefix in front, the toggle line does not switch the label on.
        run("join play.imaginefun.net", "server Enabled Party Chat toggle");
        assertFalse(hud().contains("Partychat enabled"));
        run(on);
        assertTrue(hud().contains("Partychat enabled"));
        run("server \u1D18\u1D00\u0280\u1D1B\u028F: Bob left the party");
        assertFalse(hud().contains("Partychat enabled"));
        run(on, "server \u1D18\u1D00\u0280\u1D1B\u028F: Removed Party Chat toggle");
        assertFalse(hud().contains("Partychat enabled"));
        run(on, "join play.imaginefun.net");
        // Rejoining the park clears the label.
        assertFalse(hud().contains("Partychat enabled"));
    }
}
