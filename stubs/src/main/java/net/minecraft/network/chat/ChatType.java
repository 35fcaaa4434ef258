// Stand-in for the Minecraft client (a host program, not rebuilt): only the members the mod calls.
package net.minecraft.network.chat;

public final class ChatType {
    private ChatType() {
    }

    public record Bound(Component name) {
    }
}
