// Stand-in for the Minecraft client (a host program, not rebuilt): only the members the mod calls.
package net.minecraft.world.item;

import net.minecraft.world.level.Level;

public record Item(String id) {
    @Override
    public String toString() {
        return id;
    }

    public interface TooltipContext {
        static TooltipContext of(Level level) {
            return new TooltipContext() {
            };
        }
    }
}
