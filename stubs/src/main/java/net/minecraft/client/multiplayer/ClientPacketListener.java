// Stand-in for the Minecraft client (a host program, not rebuilt): only the members the mod calls.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/** What the player sends reaches the (absent) server: it is printed and kept. */
public class ClientPacketListener {
    public final List<String> sent = new ArrayList<>();
    public final List<PlayerInfo> online = new ArrayList<>();

    public void sendCommand(String command) {
        sent.add("/" + command);
        System.out.println("[to server] /" + command);
    }

    public void sendChat(String message) {
        sent.add(message);
        System.out.println("[to server] " + message);
    }

    public Collection<PlayerInfo> getOnlinePlayers() {
        return online;
    }
}
