// Stand-in for the Minecraft client (a host program, not rebuilt): only the members the mod calls.
package net.minecraft.world.level;

public abstract class Level {
    public boolean isClientSide() {
        return true;
    }
}
