// Stand-in for Fabric API (not served here): events really fire when the host stand-in calls them.
package net.fabricmc.fabric.api.client.rendering.v1.hud;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.resources.Identifier;

/** The HUD as an ordered map of layers; the vanilla ones draw a plain marker of what they are, but the sidebar. */
public final class HudElementRegistry {
    private HudElementRegistry() {
    }

    private static final Map<Identifier, HudElement> LAYERS = new LinkedHashMap<>();

    static {
        List<Identifier> vanilla = List.of(VanillaHudElements.HEALTH_BAR, VanillaHudElements.ARMOR_BAR,
                VanillaHudElements.AIR_BAR, VanillaHudElements.MOUNT_HEALTH, VanillaHudElements.INFO_BAR,
                VanillaHudElements.EXPERIENCE_LEVEL, VanillaHudElements.CHAT);
        for (int i = 0; i < vanilla.size(); i++) {
            Identifier id = vanilla.get(i);
            int row = i;
            LAYERS.put(id, g -> g.drawn(id.getPath(), row));
        }
        attachElementBefore(VanillaHudElements.CHAT, VanillaHudElements.SCOREBOARD, g -> Minecraft.getInstance().gui.extractSidebar(g));
    }

    public static void attachElementBefore(Identifier before, Identifier id, HudElement element) {
        Map<Identifier, HudElement> copy = new LinkedHashMap<>(LAYERS);
        LAYERS.clear();
        copy.forEach((key, value) -> {
            if (key.equals(before)) LAYERS.put(id, element);
            LAYERS.put(key, value);
        });
    }

    public static void addLast(Identifier id, HudElement element) {
        LAYERS.put(id, element);
    }

    public static void replaceElement(Identifier id, Function<HudElement, HudElement> replacer) {
        LAYERS.put(id, replacer.apply(LAYERS.get(id)));
    }

    /** Draws every layer in order, as the game does each frame. */
    public static void extractAll(GuiGraphicsExtractor graphics) {
        for (HudElement element : new ArrayList<>(LAYERS.values())) element.extractRenderState(graphics);
    }
}
