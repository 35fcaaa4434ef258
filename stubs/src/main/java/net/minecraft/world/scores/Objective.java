// Stand-in for the Minecraft client (a host program, not rebuilt): only the members the mod calls.
package net.minecraft.world.scores;

import net.minecraft.network.chat.Component;

public record Objective(String getName, Component getDisplayName) {
}
