// Stand-in for the Minecraft client (a host program, not rebuilt): only the members the mod calls.
package net.minecraft.world.level.storage;

public interface ValueOutput {
    void putString(String key, String value);

    void putDouble(String key, double value);
}
