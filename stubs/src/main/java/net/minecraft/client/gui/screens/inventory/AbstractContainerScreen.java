// Stand-in for the Minecraft client (a host program, not rebuilt): only the members the mod calls.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;

public abstract class AbstractContainerScreen<T extends AbstractContainerMenu> extends Screen {
    protected final T menu;
    protected Slot hoveredSlot;

    protected AbstractContainerScreen(T menu, Component title) {
        super(title);
        this.menu = menu;
    }

    public T getMenu() {
        return menu;
    }

    /** The slot under the mouse (16x16 each) is the hovered one when the click arrives. */
    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        hoveredSlot = null;
        for (Slot s : menu.slots) {
            if (event.x() >= s.x && event.x() < s.x + 16 && event.y() >= s.y && event.y() < s.y + 16) hoveredSlot = s;
        }
        return super.mouseClicked(event, doubleClick);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        for (Slot s : menu.slots) {
            graphics.fill(s.x, s.y, s.x + 16, s.y + 16, 0xFF8B8B8B);
        }
        super.extractRenderState(graphics, mouseX, mouseY, delta);
    }
}
