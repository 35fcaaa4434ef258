// Stand-in for the Minecraft client (a host program, not rebuilt): only the members the mod calls.
package net.minecraft.client.gui;

import net.minecraft.network.chat.Component;

/** Every glyph is 6 pixels wide and 9 high. */
public class Font {
    public final int lineHeight = 9;

    public int width(String text) {
        return net.minecraft.ChatFormatting.stripFormatting(text).length() * 6;
    }

    public int width(Component text) {
        return width(text.getString());
    }
}
