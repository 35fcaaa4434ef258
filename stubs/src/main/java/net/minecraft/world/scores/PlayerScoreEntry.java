// Stand-in for the Minecraft client (a host program, not rebuilt): only the members the mod calls.
package net.minecraft.world.scores;

import net.minecraft.network.chat.Component;

public record PlayerScoreEntry(String owner, int value, Component display) {
    public boolean isHidden() {
        return false;
    }

    public Component ownerName() {
        return Component.literal(owner);
    }
}
