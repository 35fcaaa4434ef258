// Stand-in for the Minecraft client (a host program, not rebuilt): only the members the mod calls.
package net.minecraft;

public enum ChatFormatting {
    RESET;

    public static String stripFormatting(String text) {
        return text == null ? null : text.replaceAll("(?i)\u00A7[0-9a-fk-orx]", "");
    }
}
