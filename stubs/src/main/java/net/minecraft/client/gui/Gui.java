// Stand-in for the Minecraft client (a host program, not rebuilt): only the members the mod calls.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;

/** The chat: every line that reaches it is printed and kept. */
public class Gui {
    public final List<String> chat = new ArrayList<>();

    public void addMessage(Component message) {
        chat.add(message.getString());
        System.out.println("[chat] " + message.getString());
    }
}
