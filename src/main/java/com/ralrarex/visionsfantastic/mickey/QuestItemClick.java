/*
 * Turns a left click on an item in a container screen into a clue lookup. The AFTER_INIT hook
 * attaches a click listener to each container screen, and onClick picks the clicked stack and
 * gathers its lore lines, or its tooltip lines when there is no lore. read then slices the QUEST
 * INFO and GOAL sections out of those lines and submits them to MickeyFinger. The hoveredSlot
 * field is found once by reflection and cached in static state that every click shares. The result
 * of the submission decides which chat message the player sees.
 */
package com.ralrarex.visionsfantastic.mickey;

import com.ralrarex.visionsfantastic.ParkModClient;
import com.ralrarex.visionsfantastic.config.ParkConfig;
import com.ralrarex.visionsfantastic.utils.ServerGate;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenMouseEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.ItemLore;

/**
 * Left-clicking an item in a container screen (while on the server and with
 * Mickey mode enabled) reads the QUEST INFO and GOAL text from the item's lore,
 * or from its tooltip if it has no lore, and hands the clue to MickeyFinger,
 * which sets the GPS if the clue is known.
 *
 * A mouse-click listener is attached to each container screen in AFTER_INIT
 * and the clicked item is taken from the hovered slot, or from the stack on
 * the cursor if the slot is empty.
 */
public final class QuestItemClick {

    /**
     * No instances; every member is static.
     */
    private QuestItemClick() {}

    /** The current screen, set in the AFTER_INIT event and cleared when it is removed. */
    private static volatile Screen currentScreen;

    /** The "hoveredSlot" field of the container screen, null while not found. */
    private static java.lang.reflect.Field hoveredField;
    /**
     * Set on the first lookup so the reflective search runs once, even when it finds nothing;
     * later calls only reuse hoveredField.
     */
    private static boolean fieldSearched;

    /**
     * Must be called once at client start; every click listener is registered from the AFTER_INIT
     * hook set up here.
     */
    public static void init() {
        ScreenEvents.AFTER_INIT.register((client, screen, w, h) -> {
            // AFTER_INIT can fire again for a screen that is already recorded; returning here
            // keeps a second click listener from being registered on it.
            if (currentScreen == screen) return;
            currentScreen = screen;
            if (screen instanceof AbstractContainerScreen) {
                // Only container screens get the listener, since onClick needs a slot and a menu;
                // running before the click is handled means the slot still holds the item rather
                // than having it picked up.
                ScreenMouseEvents.beforeMouseClick(screen).register(QuestItemClick::onClick);
            }
            // Clearing on removal means the next screen is never compared against one that has
            // closed.
            ScreenEvents.remove(screen).register(closed -> {
                if (currentScreen == closed) currentScreen = null;
            });
        });
        ParkModClient.LOGGER.info("[quest] QuestItemClick initialised");
    }

    /** Reads the item (hovered slot or stack on the cursor) and passes its
     *  lore or tooltip lines on to be parsed. */
    private static void onClick(Screen scr, MouseButtonEvent event) {
        // Button 0 is the left button; every other button is ignored.
        if (event.button() != 0) return;
        // Both gates are read on every click, so leaving the server or turning the mode off takes
        // effect at once.
        if (!ServerGate.isActive() || ParkConfig.mickeyMode == ParkConfig.MICKEY_NONE) return;
        if (!(scr instanceof AbstractContainerScreen<?> screen)) return;

        Minecraft mc = Minecraft.getInstance();
        // The hovered slot is tried first; when it is null or empty, the stack on the cursor is
        // used instead, so an item already picked up can still be read.
        Slot slot = hovered(screen);
        ItemStack clicked = slot == null ? ItemStack.EMPTY : slot.getItem();
        if (clicked.isEmpty()) clicked = screen.getMenu().getCarried();
        if (clicked.isEmpty()) return;

        List<String> lines = new ArrayList<>();
        // Lore is preferred; tooltip lines are only gathered when the lore is missing or yields no
        // lines.
        ItemLore lore = clicked.get(DataComponents.LORE);
        if (lore != null) {
            for (Component c : lore.lines()) lines.add(c.getString());
        }
        if (lines.isEmpty()) {
            // The tooltip is built from the current level and player; any failure is logged and
            // the click continues with whatever lines exist, possibly none, in which case read
            // finds no goal and returns.
            try {
                for (Component c : clicked.getTooltipLines(
                        Item.TooltipContext.of(mc.level), mc.player, TooltipFlag.NORMAL)) {
                    lines.add(c.getString());
                }
            } catch (Throwable t) {
                ParkModClient.LOGGER.warning("[quest] could not read tooltip: " + t);
            }
        }
        read(mc, lines);
    }

    /** The hovered slot of the container (via the hoveredSlot field),
     *  null if the field cannot be found or read. */
    private static Slot hovered(AbstractContainerScreen<?> screen) {
        // The reflective search runs on the first click only.
        if (!fieldSearched) {
            fieldSearched = true;
            // Search the whole superclass chain for a field named "hoveredSlot".
            for (Class<?> c = screen.getClass(); c != null && hoveredField == null; c = c.getSuperclass()) {
                try {
                    java.lang.reflect.Field f = c.getDeclaredField("hoveredSlot");
                    // getDeclaredField also returns non-public fields, which can only be read
                    // after setAccessible; a refused request throws a RuntimeException and the
                    // search moves on to the superclass.
                    f.setAccessible(true);
                    hoveredField = f;
                } catch (ReflectiveOperationException | RuntimeException ignored) {
                    // try next
                }
            }
        }
        // Without the field, every click falls back to the cursor stack in onClick.
        if (hoveredField == null) return null;
        try {
            return (Slot) hoveredField.get(screen);
        } catch (ReflectiveOperationException | RuntimeException e) {
            return null;
        }
    }

    /** Takes the QUEST INFO and GOAL text out of the lines and submits it;
     *  tells the player whether the GPS was set. */
    private static void read(Minecraft mc, List<String> lines) {
        int start = -1;
        for (int k = 0; k < lines.size(); k++) {
            if (MickeyClues.normalize(lines.get(k)).equals("quest info")) { start = k; break; }
        }
        StringBuilder riddle = new StringBuilder();
        int i = start + 1;
        for (; i < lines.size(); i++) {
            String n = MickeyClues.normalize(lines.get(i));
            if (n.equals("goal") || n.startsWith("goal ")) break;
            // Blank lines are dropped, and each kept line is trimmed and joined with one space, so
            // wrapped lore becomes one sentence.
            if (!n.isEmpty()) riddle.append(lines.get(i).trim()).append(' ');
        }

        if (i >= lines.size()) return;    // No goal line found
        StringBuilder goal = new StringBuilder();
        String first = lines.get(i);
        // Only the text after the first colon starts the goal, so "Goal: Find the well" gives
        // "Find the well"; without a colon the whole line is kept.
        int colon = first.indexOf(':');
        goal.append(colon >= 0 ? first.substring(colon + 1).trim() : first.trim());
        for (int j = i + 1; j < lines.size(); j++) {
            String n = MickeyClues.normalize(lines.get(j));
            // The goal continues over the following lines until a blank line, an objective line or
            // a reward line.
            if (n.isEmpty() || n.startsWith("objective") || n.startsWith("reward")) break;
            goal.append(' ').append(lines.get(j).trim());
        }

        String riddleText = riddle.toString().trim();
        String goalText = goal.toString().trim();
        // An empty riddle leaves nothing to look up, so nothing is submitted and no message is
        // sent; an empty goal is still submitted.
        if (riddleText.isEmpty()) return;
        // submit runs even when the player is gone, so its effect does not depend on the chat
        // message below.
        boolean known = MickeyFinger.submit(riddleText, goalText);
        if (mc.player == null) return;
        // The § codes colour the message: a gives green for a known clue and c gives red for an
        // unknown one.
        if (known) {
            mc.player.sendSystemMessage(Component.literal("§a[Visions] GPS set"));
        } else {
            mc.player.sendSystemMessage(Component.literal("§c[Visions] I don't know this clue/hint yet. Pester Brannoc to add it!"));
        }
    }
}
