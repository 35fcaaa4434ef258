// Stand-in for the Minecraft client (a host program, not rebuilt): only the members the mod calls.
package net.minecraft.world;

public interface InteractionResult {
    InteractionResult PASS = new InteractionResult() {
    };
    InteractionResult SUCCESS = new InteractionResult() {
    };
}
