// Stand-in for the Minecraft client (a host program, not rebuilt): only the members the mod calls.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

public abstract class AbstractSliderButton extends AbstractWidget {
    protected double value;

    protected AbstractSliderButton(int x, int y, int width, int height, Component message, double value) {
        super(x, y, width, height, message);
        this.value = value;
    }

    protected abstract void updateMessage();

    protected abstract void applyValue();

    /** A click sets the value from where the mouse is across the slider. */
    @Override
    public void onClick(MouseButtonEvent event, boolean doubleClick) {
        double v = Math.max(0.0, Math.min(1.0, (event.x() - (getX() + 4)) / (width - 8)));
        if (v != value) {
            value = v;
            applyValue();
        }
        updateMessage();
    }

    @Override
    protected void extractWidgetRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        graphics.fill(getX(), getY(), getX() + width, getY() + height, 0xFF404040);
        int knob = getX() + (int) (value * (width - 8));
        graphics.fill(knob, getY(), knob + 8, getY() + height, 0xFFC0C0C0);
        drawCenteredMessage(graphics, 0xFFFFFFFF);
    }
}
