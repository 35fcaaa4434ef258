// Stand-in for the Minecraft client (a host program, not rebuilt): only the members the mod calls.
package net.minecraft.client.player;

import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.chat.Component;

public class LocalPlayer extends AbstractClientPlayer {
    public final ClientPacketListener connection;

    public LocalPlayer(int id, UUID uuid, String name, ClientPacketListener connection) {
        super(id, uuid, name);
        this.connection = connection;
    }

    public void sendSystemMessage(Component message) {
        Minecraft.getInstance().gui.addMessage(message);
    }
}
