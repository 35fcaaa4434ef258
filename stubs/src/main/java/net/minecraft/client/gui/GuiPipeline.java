// Stand-in for the Minecraft client (a host program, not rebuilt): only the members the mod calls.
package net.minecraft.client.gui;

public record GuiPipeline(String name) {
    public static final GuiPipeline TEXTURED = new GuiPipeline("textured");
}
