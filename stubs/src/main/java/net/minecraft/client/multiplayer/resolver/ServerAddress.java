// Stand-in for the Minecraft client (a host program, not rebuilt): only the members the mod calls.
package net.minecraft.client.multiplayer.resolver;

public record ServerAddress(String getHost, int getPort) {
    public static ServerAddress parseString(String text) {
        int colon = text.lastIndexOf(':');
        if (colon > 0 && text.indexOf(':') == colon) {
            return new ServerAddress(text.substring(0, colon), Integer.parseInt(text.substring(colon + 1)));
        }
        return new ServerAddress(text, 25565);
    }
}
