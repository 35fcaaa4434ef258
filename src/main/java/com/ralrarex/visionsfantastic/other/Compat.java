/*
 * Finds, on first use, how to read the open screen and how to issue a swap click, by scanning the
 * game objects' public fields and methods for matching names or signatures. The Field or Method it
 * finds is cached in static fields and reused on every later call. Each group has a resolved flag
 * that is set before its search, so a failed search is not repeated and the public methods then
 * fall back to false or null.
 */
package com.ralrarex.visionsfantastic.other;

import com.ralrarex.visionsfantastic.ParkModClient;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.logging.Level;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;

/**
 * Reflection-based access to Minecraft internals whose names differ between
 * versions. Each accessor is looked up once and then reused:
 *
 *   · reading the currently open screen
 *   · swapping an inventory slot with a hotbar slot via a container click
 */
public final class Compat {

    private Compat() {}

    // =====================================================================
    // Currently open screen
    // =====================================================================

    private static boolean screenResolved;
    /**
     * The object that the cached field or method is read from; it is set together with that field
     * or method.
     */
    private static Object screenOwner;          // Minecraft instance or gui
    private static Field screenField;           // either this
    private static Method screenMethod;         // or this one

    /** true if some screen is open (inventory, chest, pause, ...). */
    public static boolean isScreenOpen(Minecraft mc) {
        // Resolution happens on the first call only; later calls use the cached accessor.
        if (!screenResolved) resolveScreen(mc);
        try {
            // resolveScreen stores either a field or a method, never both, so only one of these
            // branches can apply.
            if (screenField != null) return screenField.get(screenOwner) != null;
            if (screenMethod != null) return screenMethod.invoke(screenOwner) != null;
        } catch (ReflectiveOperationException e) {
            ParkModClient.LOGGER.log(Level.WARNING, "Screen lookup failed", e);
        }
        // This is also reached when no accessor was found, so a failed lookup reads as no screen
        // being open.
        return false;
    }

    /** The current screen, null if none. */
    public static Object currentScreen(Minecraft mc) {
        if (!screenResolved) resolveScreen(mc);
        try {
            if (screenField != null) return screenField.get(screenOwner);
            if (screenMethod != null) return screenMethod.invoke(screenOwner);
        } catch (ReflectiveOperationException e) {
            ParkModClient.LOGGER.log(Level.WARNING, "Screen lookup failed", e);
        }
        return null;
    }

    private static void resolveScreen(Minecraft mc) {
        // Set first so the search runs at most once, even when it fails.
        screenResolved = true;
        // The screen holder: either the Minecraft instance itself or its gui.
        Object[] owners = {mc, mc.gui};
        // The Minecraft instance is searched before its gui, and the first match wins.
        for (Object owner : owners) {
            if (owner == null) continue;
            // Public field "screen"
            try {
                // getField sees only public fields, including inherited ones.
                Field f = owner.getClass().getField("screen");
                screenOwner = owner; screenField = f; return;
            } catch (NoSuchFieldException ignored) { }

            // A public no-argument method named either screen or getScreen is accepted.
            for (String name : new String[]{"screen", "getScreen"}) {
                try {
                    Method m = owner.getClass().getMethod(name);
                    screenOwner = owner; screenMethod = m; return;
                } catch (NoSuchMethodException ignored) { }
            }
        }
        ParkModClient.LOGGER.warning("Could not find the current-screen accessor;"
                + " assuming no screen is open");
    }

    // =====================================================================
    // Inventory slot swap
    // =====================================================================

    private static Method swapMethod;
    private static Object swapConstant;
    private static boolean swapResolved;

    /** Swaps inventory menu slot 'menuSlot' with hotbar slot 'hotbarSlot' (0..8).
     *  false = no game mode, no click method found, or the call failed. */
    public static boolean swapSlotWithHotbar(Minecraft mc, LocalPlayer player,
                                             int menuSlot, int hotbarSlot) {
        // Checked before resolving because resolveSwap gives up for good if the game mode is null
        // at that moment.
        if (mc.gameMode == null) return false;
        if (!swapResolved) resolveSwap(mc);
        // A failed search leaves both null, and every later call then returns false without
        // invoking anything.
        if (swapMethod == null || swapConstant == null) return false;
        try {
            // Arguments follow the matched shape: the inventory menu's container id, the menu
            // slot, the hotbar index as the button, the SWAP constant, then the player.
            swapMethod.invoke(mc.gameMode, player.inventoryMenu.containerId,
                    menuSlot, hotbarSlot, swapConstant, player);
            return true;
        } catch (ReflectiveOperationException e) {
            ParkModClient.LOGGER.log(Level.WARNING, "Inventory swap failed", e);
            return false;
        }
    }

    private static void resolveSwap(Minecraft mc) {
        // Set first so the method scan runs once, whatever its outcome.
        swapResolved = true;
        if (mc.gameMode == null) return;
        // Search for a click method: (int, int, int, <click enum with SWAP>, ...)
        for (Method m : mc.gameMode.getClass().getMethods()) {
            Class<?>[] p = m.getParameterTypes();
            // Matches on shape, not name: five parameters, three ints then an enum, and the method
            // is taken only if that enum has a constant named SWAP.
            if (p.length == 5 && p[0] == int.class && p[1] == int.class && p[2] == int.class
                    && p[3].isEnum()) {
                for (Object constant : p[3].getEnumConstants()) {
                    if (((Enum<?>) constant).name().equals("SWAP")) {
                        swapMethod = m; swapConstant = constant; return;
                    }
                }
            }
        }
        ParkModClient.LOGGER.warning("Could not find the inventory click method;"
                + " coins in the main inventory won't be moved");
    }
}
