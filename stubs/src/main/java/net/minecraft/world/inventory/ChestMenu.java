// Stand-in for the Minecraft client (a host program, not rebuilt): only the members the mod calls.
package net.minecraft.world.inventory;

public class ChestMenu extends AbstractContainerMenu {
}
