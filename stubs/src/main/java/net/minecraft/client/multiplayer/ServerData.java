// Stand-in for the Minecraft client (a host program, not rebuilt): only the members the mod calls.
package net.minecraft.client.multiplayer;

public class ServerData {
    public String name;
    public String ip;
    private ServerPackStatus packStatus = ServerPackStatus.PROMPT;

    public ServerData(String name, String ip, Type type) {
        this.name = name;
        this.ip = ip;
    }

    public void setResourcePackStatus(ServerPackStatus status) {
        this.packStatus = status;
    }

    public ServerPackStatus getResourcePackStatus() {
        return packStatus;
    }

    public enum Type {
        LAN, REALM, OTHER
    }

    public enum ServerPackStatus {
        ENABLED, DISABLED, PROMPT
    }
}
