// Stand-in for the Minecraft client (a host program, not rebuilt): only the members the mod calls.
package net.minecraft.world.scores;

public enum DisplaySlot {
    LIST, SIDEBAR, BELOW_NAME
}
