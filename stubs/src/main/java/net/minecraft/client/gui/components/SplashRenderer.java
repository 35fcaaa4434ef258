// Stand-in for the Minecraft client (a host program, not rebuilt): only the members the mod calls.
package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;

public record SplashRenderer(Component splash) {
}
