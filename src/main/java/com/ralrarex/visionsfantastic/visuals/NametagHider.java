/*
 * Hides player nametags on the park server by editing the client's local scoreboard. Every team is
 * forced to NEVER visibility, and teamless online players are put into an extra local team that is
 * also NEVER. A tick handler decides each tick whether hiding is wanted and reapplies every ten
 * ticks while it is. Once hiding is no longer wanted, it puts back the recorded visibilities and
 * removes its own team. The original map and the added set are the record that restore undoes, and
 * forget drops that record without touching the scoreboard.
 */
package com.ralrarex.visionsfantastic.visuals;

import com.ralrarex.visionsfantastic.config.ParkConfig;
import com.ralrarex.visionsfantastic.utils.ServerGate;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.world.scores.PlayerTeam;
import net.minecraft.world.scores.Scoreboard;
import net.minecraft.world.scores.Team;

/**
 * Hides player nametags by setting every scoreboard team's nametag visibility to NEVER and putting
 * players without a team into our own NEVER-visible team. The apply is re-run periodically so players
 * who join later are covered too.
 */
public final class NametagHider {

    private NametagHider() {}

    private static final String HIDE_TEAM = "parkmod_hide";
    /**
     * Counted in END_CLIENT_TICK calls, so at the usual 20 ticks per second hiding is reapplied
     * about twice a second. The first apply after hiding turns on waits the full 10 ticks.
     */
    private static final int APPLY_EVERY_TICKS = 10;

    /** Team -> its original visibility, so we can restore it if the toggle goes back to "show". */
    private static final Map<PlayerTeam, Team.Visibility> original = new HashMap<>();
    /** Players we added to OUR team (so we can remove them again cleanly). */
    private static final Set<String> added = new HashSet<>();
    /**
     * Whether the previous tick wanted hiding; restore runs only on a tick where this is true and
     * hiding is no longer wanted, so it runs once per switch-off.
     */
    private static boolean wasActive = false;
    private static boolean loggedApply = false;
    private static int ticks = 0;

    public static void init() {
        ClientTickEvents.END_CLIENT_TICK.register(NametagHider::tick);
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> forget());
    }

    private static void tick(Minecraft mc) {
        // restore needs mc.level, so without a world, player or connection the record is simply
        // dropped and the next apply starts from scratch.
        if (mc.level == null || mc.player == null || mc.getConnection() == null) { forget(); return; }

        // Hide when the option is off (hides every player's nametag)...
        boolean optionHides = !ParkConfig.showPlayerNametags;
        // ...or hide-only-on-rides: nametags hide only while the player is seated on something.
        boolean seated = ParkConfig.hideNametagsOnRides && mc.player.isPassenger();

        // Park-gated: off elsewhere so other servers' nametags stay untouched.
        boolean want = ServerGate.isActive() && (optionHides || seated);

        if (want) {
            // ticks is not reset when hiding stops, only in forget, so the countdown resumes where
            // it left off the next time hiding is wanted.
            if (++ticks >= APPLY_EVERY_TICKS) { ticks = 0; apply(mc); }
        } else if (wasActive) {
            restore(mc);
        }
        // Logs only on a change of state, not every tick.
        if (want != wasActive) {
            com.ralrarex.visionsfantastic.ParkModClient.LOGGER.info("[nametag] hiding=" + want
                    + " (nametags shown=" + ParkConfig.showPlayerNametags + ", hideOnRides=" + ParkConfig.hideNametagsOnRides
                    + ", seated=" + mc.player.isPassenger() + ", gate=" + ServerGate.isActive() + ")");
        }
        wasActive = want;
    }

    private static void apply(Minecraft mc) {
        Scoreboard sb = mc.level.getScoreboard();

        // Hide EVERY scoreboard team's name tag.
        for (PlayerTeam team : sb.getPlayerTeams()) {
            // Skipping our own team keeps it out of original, so restore never tries to give it a
            // visibility just before removing it.
            if (team.getName().equals(HIDE_TEAM)) continue;
            // putIfAbsent keeps the first-seen value, so later applies, which find NEVER already
            // set, cannot overwrite the visibility restore will put back. Teams that appear later
            // are recorded on the first apply that sees them.
            original.putIfAbsent(team, team.getNameTagVisibility());
            if (team.getNameTagVisibility() != Team.Visibility.NEVER) team.setNameTagVisibility(Team.Visibility.NEVER);
        }
        // Our own hide-team for players without a team.
        PlayerTeam hide = sb.getPlayerTeam(HIDE_TEAM);
        if (hide == null) hide = sb.addPlayerTeam(HIDE_TEAM);
        // Set on every apply, including when the team already existed.
        hide.setNameTagVisibility(Team.Visibility.NEVER);

        // Put players not on any team into our hide team.
        for (PlayerInfo info : mc.getConnection().getOnlinePlayers()) {
            String name = info.getProfile().name();
            // Only players with no team at all are moved; players on server teams are already
            // covered by the team-wide NEVER above.
            if (sb.getPlayersTeam(name) == null) {
                sb.addPlayerToTeam(name, hide);
                added.add(name);
            }
        }
        if (!loggedApply) {
            loggedApply = true;
            com.ralrarex.visionsfantastic.ParkModClient.LOGGER.info("[nametag] applied: serverTeams=" + original.size()
                    + " ownTeamPlayers=" + added.size());
        }
    }

    private static void restore(Minecraft mc) {
        Scoreboard sb = mc.level.getScoreboard();
        for (Map.Entry<PlayerTeam, Team.Visibility> e : original.entrySet()) {
            e.getKey().setNameTagVisibility(e.getValue());
        }
        original.clear();
        PlayerTeam hide = sb.getPlayerTeam(HIDE_TEAM);
        if (hide != null) {
            for (String name : added) {
                // Only names still in our team are removed, so a player who has since been placed
                // on another team stays there.
                if (sb.getPlayersTeam(name) == hide) sb.removePlayerFromTeam(name, hide);
            }
            sb.removePlayerTeam(hide);
        }
        added.clear();
        loggedApply = false;
    }

    /**
     * Unlike restore, this changes nothing on the scoreboard. Setting wasActive to false means the
     * next tick will not call restore against a new world.
     */
    private static void forget() {
        original.clear();
        added.clear();
        wasActive = false;
        loggedApply = false;
        ticks = 0;
    }
}
