/*
 * A button filled with a colour that a supplier gives on every frame, so a button bound to a
 * setting changes colour as soon as the setting does. The label is drawn centred in white.
 */
package com.ralrarex.visionsfantastic.visuals;

import java.util.function.IntSupplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

public class ColorButton extends Button {
    private final IntSupplier color;

    public ColorButton(int x, int y, int width, int height, Component message, OnPress onPress, IntSupplier color) {
        super(x, y, width, height, message, onPress, DEFAULT_NARRATION);
        this.color = color;
    }

    @Override
    protected void extractWidgetRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        int x = getX(), y = getY();
        graphics.fill(x, y, x + getWidth(), y + getHeight(), 0xFF000000);
        graphics.fill(x + 1, y + 1, x + getWidth() - 1, y + getHeight() - 1, color.getAsInt());
        Minecraft mc = Minecraft.getInstance();
        int textWidth = mc.font.width(getMessage());
        graphics.text(mc.font, getMessage().getString(), x + (getWidth() - textWidth) / 2, y + (getHeight() - 8) / 2,
                0xFFFFFFFF, true);
    }
}
