/*
 * Rewrites scoreboard team prefix and suffix texts through CoinFormatter.expand while
 * ParkConfig.wholeCoins is on, and puts the originals back when it is switched off. Three maps
 * keyed by team name plus "/prefix" or "/suffix" hold, for each text slot, the original, the
 * instance this class set, and an instance found not expandable. All comparisons are by reference,
 * so a component the server sends again counts as new even if its content is equal. All state is
 * dropped on disconnect, while no world is loaded, and after a restore.
 */
package com.ralrarex.visionsfantastic.utils;

import com.ralrarex.visionsfantastic.config.ParkConfig;

import java.util.HashMap;
import java.util.Map;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.scores.PlayerTeam;
import net.minecraft.world.scores.Scoreboard;

/**
 * Applies whole-coin display to scoreboard team prefixes and suffixes.
 *
 * Every tick, each team's prefix/suffix is expanded once with CoinFormatter,
 * and the captured original is restored when the option is switched off.
 * Text that CoinFormatter cannot expand is marked as skipped and left alone.
 */
public final class WholeCoinsScoreboard {
    private WholeCoinsScoreboard() {
    }

    /** team+"/prefix" or "/suffix" -> the ORIGINAL Component */
    private static final Map<String, Component> ORIGINAL = new HashMap<>();
    /** ... -> the EXACT Component instance WE set, so we can detect the server replacing it */
    private static final Map<String, Component> APPLIED = new HashMap<>();
    /** ... -> a Component instance (server-set) we already saw could not be expanded */
    private static final Map<String, Component> SKIPPED = new HashMap<>();

    public static void init() {
        // Runs every client tick; a disconnect drops all tracking.
        ClientTickEvents.END_CLIENT_TICK.register(WholeCoinsScoreboard::tick);
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> clear());
    }

    private static void tick(Minecraft client) {
        // Without a world there is no scoreboard to read, so tracking is dropped.
        if (client.level == null) {
            clear();
            return;
        }
        Scoreboard scoreboard = client.level.getScoreboard();

        // While switched off, restore runs every tick; after the first restore APPLIED is empty,
        // so later calls only clear SKIPPED.
        if (!ParkConfig.wholeCoins) {
            restore(scoreboard);
            return;
        }

        for (PlayerTeam team : scoreboard.getPlayerTeams()) {
            String name = team.getName();
            Component prefix = team.getPlayerPrefix();
            Component newPrefix = convert(name + "/prefix", prefix);
            // Only a different instance is written back, so unchanged slots are not set again.
            if (newPrefix != prefix) team.setPlayerPrefix(newPrefix);
            Component suffix = team.getPlayerSuffix();
            Component newSuffix = convert(name + "/suffix", suffix);
            if (newSuffix != suffix) team.setPlayerSuffix(newSuffix);
        }
    }

    /**
     * Returns the component to use for a team text. A text we already applied
     * or already judged not expandable is returned unchanged; if the server
     * put a new instance in the team, it is evaluated from scratch.
     */
    private static Component convert(String key, Component current) {
        // A team with no prefix or suffix passes through untouched.
        if (current == null) return null;
        if (APPLIED.get(key) == current) return current; // we expanded this exact one
        if (SKIPPED.get(key) == current) return current; // already judged: not expandable
        MutableComponent expanded = CoinFormatter.expand(current);
        // A null result from expand means this text has nothing to expand.
        if (expanded == null) { // nothing to expand here: never touch
            SKIPPED.put(key, current);
            // Dropping the earlier original and applied entries keeps restore from resetting this
            // slot.
            ORIGINAL.remove(key);
            APPLIED.remove(key);
            return current;
        }
        // The original is kept so restore can put it back.
        ORIGINAL.put(key, current);
        APPLIED.put(key, expanded);
        SKIPPED.remove(key);
        return expanded;
    }

    private static void restore(Scoreboard scoreboard) {
        // With nothing applied, only the skip marks are dropped, so switching on again
        // re-evaluates every text.
        if (APPLIED.isEmpty()) {
            SKIPPED.clear(); // keep tracking state tidy even when nothing was applied
            return;
        }
        for (PlayerTeam team : scoreboard.getPlayerTeams()) {
            String name = team.getName();
            String pKey = name + "/prefix";
            // A slot is reset only while the team still shows exactly the component this class
            // set; a text the server has replaced since then is left as it is.
            if (APPLIED.get(pKey) == team.getPlayerPrefix() && ORIGINAL.get(pKey) != null) {
                team.setPlayerPrefix(ORIGINAL.get(pKey));
            }
            String sKey = name + "/suffix";
            if (APPLIED.get(sKey) == team.getPlayerSuffix() && ORIGINAL.get(sKey) != null) {
                team.setPlayerSuffix(ORIGINAL.get(sKey));
            }
        }
        // Clearing everything lets the next enable start from scratch.
        clear();
    }

    private static void clear() {
        ORIGINAL.clear();
        APPLIED.clear();
        SKIPPED.clear();
    }
}
