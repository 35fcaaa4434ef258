// Stand-in for the Minecraft client (a host program, not rebuilt): only the members the mod calls.
package net.minecraft.client.gui.screens;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.multiplayer.resolver.ServerAddress;
import net.minecraft.network.chat.Component;

public class ConnectScreen extends Screen {
    private ConnectScreen() {
        super(Component.literal("Connecting"));
    }

    /** Joins at once: the host stand-in has no network to wait on. */
    public static void startConnecting(Screen parent, Minecraft mc, ServerAddress address, ServerData data, boolean quickPlay) {
        mc.joinServer(data);
    }
}
