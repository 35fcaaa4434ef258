// Stand-in for the Minecraft client (a host program, not rebuilt): only the members the mod calls.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenMouseEvents;
import net.fabricmc.fabric.api.event.Event;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

/**
 * Holds one screen's widgets. Init records the client, font and size, then rebuilds the list
 * between Fabric's before-init and after-init handlers. Clicks go to the per-screen handlers, then
 * to each widget in turn until one takes them, with no focus or drag as in Minecraft.
 */
public class Screen {
    protected final Component title;
    public int width;
    public int height;
    protected Font font;
    protected Minecraft minecraft;
    /** Fabric API's per-screen state (Screens.getWidgets and the per-screen events). */
    public final List<AbstractWidget> widgets = new ArrayList<>();
    public final Event<ScreenEvents.Remove> removeEvent = new Event<>();
    public final Event<ScreenMouseEvents.BeforeMouseClick> beforeClickEvent = new Event<>();

    protected Screen(Component title) {
        this.title = title;
    }

    public Component getTitle() {
        return title;
    }

    /** As the game does on open and resize: Fabric's BEFORE_INIT, the screen's own init, then AFTER_INIT. */
    public final void init(Minecraft mc, int width, int height) {
        this.minecraft = mc;
        this.font = mc.font;
        this.width = width;
        this.height = height;
        widgets.clear();
        for (ScreenEvents.BeforeInit l : ScreenEvents.BEFORE_INIT.handlers()) l.beforeInit(mc, this, width, height);
        init();
        for (ScreenEvents.AfterInit l : ScreenEvents.AFTER_INIT.handlers()) l.afterInit(mc, this, width, height);
    }

    protected void init() {
    }

    protected <T extends AbstractWidget> T addRenderableWidget(T widget) {
        widgets.add(widget);
        return widget;
    }

    public void removed() {
    }

    public void onClose() {
        minecraft.setScreen(null);
    }

    public boolean keyPressed(KeyEvent event) {
        if (event.key() == 256) {
            onClose();
            return true;
        }
        return false;
    }

    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        for (ScreenMouseEvents.BeforeMouseClick l : beforeClickEvent.handlers()) l.beforeMouseClick(this, event);
        for (AbstractWidget w : new ArrayList<>(widgets)) {
            if (w.mouseClicked(event, doubleClick)) return true;
        }
        return false;
    }

    /**
     * Always false here, whereas Minecraft's screen passes scrolling on to the widget under the
     * mouse.
     */
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        return false;
    }

    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        for (AbstractWidget w : widgets) w.extractRenderState(graphics, mouseX, mouseY, delta);
    }
}
