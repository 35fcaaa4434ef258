// Stand-in for the Minecraft client (a host program, not rebuilt): only the members the mod calls.
package net.minecraft.world.scores;

import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

public class PlayerTeam extends Team {
    private final String name;
    private Component prefix = Component.empty();
    private Component suffix = Component.empty();
    private Visibility nameTagVisibility = Visibility.ALWAYS;
    public final Set<String> players = new LinkedHashSet<>();

    public PlayerTeam(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    public Component getPlayerPrefix() {
        return prefix;
    }

    public void setPlayerPrefix(Component prefix) {
        this.prefix = prefix == null ? Component.empty() : prefix;
    }

    public Component getPlayerSuffix() {
        return suffix;
    }

    public void setPlayerSuffix(Component suffix) {
        this.suffix = suffix == null ? Component.empty() : suffix;
    }

    public Visibility getNameTagVisibility() {
        return nameTagVisibility;
    }

    public void setNameTagVisibility(Visibility visibility) {
        this.nameTagVisibility = visibility;
    }

    /**
     * Wraps the name in prefix and suffix only; Minecraft's version also applies the team's colour
     * when it has one.
     */
    public static MutableComponent formatNameForTeam(Team team, Component name) {
        if (!(team instanceof PlayerTeam t)) return Component.empty().append(name);
        return Component.empty().append(t.prefix).append(name).append(t.suffix);
    }
}
