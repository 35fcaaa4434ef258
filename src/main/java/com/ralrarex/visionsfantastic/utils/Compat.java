/*
 * Each accessor is found by reflection on its first use and cached in static fields. The resolved
 * flag is set before the search, so a failed lookup is never repeated, and callers then get null
 * or false.
 */
package com.ralrarex.visionsfantastic.utils;

import com.ralrarex.visionsfantastic.ParkModClient;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.logging.Level;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;

/**
 * Compatibilidad con APIs cuyo nombre varía entre versiones de Minecraft. En lugar de fijar
 * los nombres, se resuelven en runtime por reflexión y se degradan a no-op si no existen.
 */
public final class Compat {

    private Compat() { }

    private static boolean screenResolved;
    /** Dueño (minecraft o gui) y cómo leer el current-screen; uno de los dos campos queda no-null. */
    private static Object screenOwner;
    private static Field screenField;
    private static Method screenMethod;

    private static Method swapMethod;
    /** Constante SWAP del enum de tipo de clic, resuelta en runtime. */
    private static Object swapConstant;
    private static boolean swapResolved;

    /** ¿Hay alguna pantalla abierta? */
    public static boolean isScreenOpen(Minecraft mc) {
        // False both when no screen is shown and when no accessor was found.
        return currentScreen(mc) != null;
    }

    /**
     * La pantalla actual, leída del primer acceso encontrado en {@code mc} o {@code mc.gui};
     * null si no hay pantalla o no se encontró ningún acceso.
     */
    public static Object currentScreen(Minecraft mc) {
        // Resolution runs once, against the Minecraft instance passed on the first call; later
        // calls reuse the cached owner object.
        if (!screenResolved) resolveScreen(mc);
        try {
            if (screenField != null) return screenField.get(screenOwner);
            if (screenMethod != null) return screenMethod.invoke(screenOwner);
        } catch (ReflectiveOperationException e) {
            ParkModClient.LOGGER.log(Level.WARNING, "Screen lookup failed", e);
        }
        return null; // incluye el caso de no haberse encontrado ningún punto: se asume sin pantalla
    }

    private static void resolveScreen(Minecraft mc) {
        screenResolved = true;
        // Search order: a public field named screen on mc, then public methods screen() and
        // getScreen() on mc, then the same three on mc.gui. The first hit wins.
        for (Object owner : new Object[] { mc, mc.gui }) {
            if (owner == null) continue;
            try {
                screenField = owner.getClass().getField("screen");
                screenOwner = owner;
                return;
            } catch (NoSuchFieldException ignored) {
                for (String name : new String[] { "screen", "getScreen" }) {
                    try {
                        screenMethod = owner.getClass().getMethod(name);
                        screenOwner = owner;
                        return;
                    } catch (NoSuchMethodException ignored2) {
                        // siguiente combinación
                    }
                }
            }
        }
        ParkModClient.LOGGER.warning("Could not find the current-screen accessor; assuming no screen is open");
    }

    /**
     * Intercambia la ranura {@code menuSlot} del menú de inventario del jugador con la ranura
     * {@code hotbarSlot} de la hotbar mediante un clic SWAP.
     *
     * @return false si no se encontró el método de clic en esta versión o la invocación falló.
     */
    public static boolean swapSlotWithHotbar(Minecraft mc, LocalPlayer player, int menuSlot, int hotbarSlot) {
        // Checked before resolving, so resolveSwap only runs with a non-null game mode on this
        // path.
        if (mc.gameMode == null) return false;
        if (!swapResolved) resolveSwap(mc);
        if (swapMethod == null || swapConstant == null) return false;
        try {
            // Arguments follow the matched signature: container id, slot, hotbar button, the SWAP
            // constant, then the player as the fifth parameter, whose type is not checked.
            swapMethod.invoke(mc.gameMode,
                    player.inventoryMenu.containerId, menuSlot, hotbarSlot, swapConstant, player);
            return true;
        } catch (ReflectiveOperationException e) {
            ParkModClient.LOGGER.log(Level.WARNING, "Inventory swap failed", e);
            return false;
        }
    }

    private static void resolveSwap(Minecraft mc) {
        swapResolved = true;
        if (mc.gameMode == null) return;
        // Takes the first public method whose parameters are three ints followed by an enum with a
        // SWAP constant. getMethods returns methods in no fixed order.
        for (Method m : mc.gameMode.getClass().getMethods()) {
            Class<?>[] p = m.getParameterTypes();
            if (p.length != 5 || p[0] != int.class || p[1] != int.class || p[2] != int.class
                    || !p[3].isEnum()) continue;
            for (Object constant : p[3].getEnumConstants()) {
                if (((Enum<?>) constant).name().equals("SWAP")) {
                    swapMethod = m;
                    swapConstant = constant;
                    return;
                }
            }
        }
        ParkModClient.LOGGER.warning("Could not find the inventory click method; coins in the main inventory won't be moved");
    }
}
