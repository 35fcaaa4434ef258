// Stand-in for the Minecraft client (a host program, not rebuilt): only the members the mod calls.
package net.minecraft.world.scores;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Scoreboard {
    private final Map<DisplaySlot, Objective> display = new EnumMap<>(DisplaySlot.class);
    private final Map<Objective, Map<String, PlayerScoreEntry>> scores = new HashMap<>();
    private final Map<String, PlayerTeam> teams = new LinkedHashMap<>();
    private final Map<String, PlayerTeam> teamOf = new HashMap<>();

    public Objective getDisplayObjective(DisplaySlot slot) {
        return display.get(slot);
    }

    public void setDisplayObjective(DisplaySlot slot, Objective objective) {
        if (objective == null) display.remove(slot);
        else display.put(slot, objective);
    }

    public void setScore(Objective objective, PlayerScoreEntry entry) {
        scores.computeIfAbsent(objective, o -> new LinkedHashMap<>()).put(entry.owner(), entry);
    }

    public Collection<PlayerScoreEntry> listPlayerScores(Objective objective) {
        return new ArrayList<>(scores.getOrDefault(objective, Map.of()).values());
    }

    public Collection<PlayerTeam> getPlayerTeams() {
        return new ArrayList<>(teams.values());
    }

    public PlayerTeam getPlayerTeam(String name) {
        return teams.get(name);
    }

    /**
     * Returns the existing team of that name, where Minecraft throws an IllegalArgumentException.
     */
    public PlayerTeam addPlayerTeam(String name) {
        return teams.computeIfAbsent(name, PlayerTeam::new);
    }

    public void removePlayerTeam(PlayerTeam team) {
        teams.remove(team.getName());
        teamOf.values().removeIf(t -> t == team);
    }

    public PlayerTeam getPlayersTeam(String player) {
        return teamOf.get(player);
    }

    public boolean addPlayerToTeam(String player, PlayerTeam team) {
        PlayerTeam old = teamOf.put(player, team);
        if (old != null) old.players.remove(player);
        team.players.add(player);
        return true;
    }

    /**
     * Removes the player even when registered with another team; Minecraft throws an
     * IllegalStateException then.
     */
    public void removePlayerFromTeam(String player, PlayerTeam team) {
        teamOf.remove(player);
        team.players.remove(player);
    }

    /**
     * Host: the server's sidebar, top line first. A line "@TEAM" is owned by the team's entry and
     * has no text of its own, so it shows the team's prefix and suffix.
     */
    public void setSidebar(String title, List<String> lines) {
        Objective objective = new Objective("sidebar", net.minecraft.network.chat.Component.literal(title));
        scores.remove(display.get(DisplaySlot.SIDEBAR));
        setDisplayObjective(DisplaySlot.SIDEBAR, objective);
        // Host-only: each line gets the owner #line<i> and score lines.size() - i, so with three
        // lines the top one scores 3 and the last 1.
        for (int i = 0; i < lines.size(); i++) {
            String owner = "#line" + i, line = lines.get(i);
            boolean teamLine = line.startsWith("@");
            if (teamLine) addPlayerToTeam(owner, addPlayerTeam(line.substring(1)));
            else if (teamOf.containsKey(owner)) removePlayerFromTeam(owner, teamOf.get(owner));
            setScore(objective, new PlayerScoreEntry(owner, lines.size() - i,
                    net.minecraft.network.chat.Component.literal(teamLine ? "" : line)));
        }
    }
}
