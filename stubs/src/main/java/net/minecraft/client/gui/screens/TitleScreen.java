// Stand-in for the Minecraft client (a host program, not rebuilt): only the members the mod calls.
package net.minecraft.client.gui.screens;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.SplashRenderer;
import net.minecraft.client.gui.screens.multiplayer.JoinMultiplayerScreen;
import net.minecraft.network.chat.Component;

/**
 * Lays out three 200-wide buttons 24 pixels apart, and the splash text is fixed. Only Multiplayer
 * acts; Singleplayer and Quit do nothing here, unlike Minecraft.
 */
public class TitleScreen extends Screen {
    private SplashRenderer splash;

    public TitleScreen() {
        super(Component.literal("Title Screen"));
    }

    @Override
    protected void init() {
        if (splash == null) splash = new SplashRenderer(Component.literal("Also try the park!"));
        int y = height / 4 + 48;
        addRenderableWidget(Button.builder(Component.translatable("menu.singleplayer"), b -> { })
                .bounds(width / 2 - 100, y, 200, 20).build());
        addRenderableWidget(Button.builder(Component.translatable("menu.multiplayer"),
                b -> minecraft.setScreen(new JoinMultiplayerScreen(this))).bounds(width / 2 - 100, y + 24, 200, 20).build());
        addRenderableWidget(Button.builder(Component.translatable("menu.quit"), b -> { })
                .bounds(width / 2 - 100, y + 48, 200, 20).build());
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        graphics.text(font, "MINECRAFT", width / 2 - 27, 30, 0xFFFFFFFF, true);
        graphics.text(font, splash.splash().getString(), width / 2 + 40, 45, 0xFFFFFF00, true);
        super.extractRenderState(graphics, mouseX, mouseY, delta);
    }
}
