/*
 * Opens a screen without naming the game's screen-setting method at compile time. open tries
 * Minecraft itself, then its gui object, and tryInvoke scans each for a public one-argument Screen
 * method. open only logs a warning when both routes fail, so callers get no error back.
 */
package com.ralrarex.visionsfantastic.gui;

import com.ralrarex.visionsfantastic.ParkModClient;

import java.lang.reflect.Method;
import java.util.logging.Level;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;

// Opens a screen by looking up a one-argument Screen method by reflection, first on
// Minecraft, then on Minecraft.gui. A method named "setScreen" is preferred; otherwise
// the first such method whose name contains "screen" is used.

public final class Opener {

    private Opener() {
    }

    public static void open(Screen screen) {
        Minecraft mc = Minecraft.getInstance();

        // Route 1: Minecraft itself
        if (tryInvoke(mc, screen)) {
            return;
        }

        // Route 2: Minecraft.gui
        if (mc.gui != null && tryInvoke(mc.gui, screen)) {
            return;
        }

        ParkModClient.LOGGER.log(Level.WARNING, "No setScreen-style method found on Minecraft or Minecraft.gui");
    }

    // Calls setScreen(Screen) on the target if present, else the first other
    // one-argument Screen method with "screen" in its name.
    private static boolean tryInvoke(Object target, Screen screen) {
        Method fallback = null;

        for (Method m : target.getClass().getMethods()) {
            // The parameter must be exactly Screen; methods taking a subclass or Object are
            // skipped.
            if (m.getParameterCount() != 1 || m.getParameterTypes()[0] != Screen.class) {
                continue; // Not a method taking exactly one Screen
            }

            // setScreen is called as soon as it is seen, even if a fallback was already recorded.
            if (m.getName().equals("setScreen")) {
                return invoke(m, target, screen);
            }

            // Only the first match is kept, so which fallback is used depends on the order
            // getMethods returns, which is unspecified.
            if (fallback == null && m.getName().toLowerCase().contains("screen")) {
                fallback = m;
            }
        }

        return fallback != null && invoke(fallback, target, screen);
    }

    // Invokes the method, logging and returning false on failure
    private static boolean invoke(Method m, Object target, Screen screen) {
        try {
            m.invoke(target, screen);
            return true;
        } catch (ReflectiveOperationException e) {
            ParkModClient.LOGGER.log(Level.WARNING, "Failed calling " + m, e);
            return false;
        }
    }
}
