// Stand-in for Fabric API (not served here): events really fire when the host stand-in calls them.
package net.fabricmc.fabric.api.client.command.v2;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

/** Feedback goes to the chat of the host stand-in. */
public class FabricClientCommandSource {
    public void sendFeedback(Component message) {
        Minecraft.getInstance().gui.addMessage(message);
    }

    public void sendError(Component message) {
        Minecraft.getInstance().gui.addMessage(Component.literal("\u00A7c" + message.getString()));
    }
}
