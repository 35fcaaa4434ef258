/*
 * Registers a rebindable keyboard mapping, M by default, in its own Controls category. The mapping
 * is polled at the end of each client tick to open a new TheScreen through Opener. It is kept in a
 * static field so TheScreen can show it through key() and change it through rebind(), which also
 * saves the game options. init must run before key() or rebind() is used, since openKey is null
 * until then.
 */
package com.ralrarex.visionsfantastic.gui;

import com.ralrarex.visionsfantastic.ParkModClient;
import com.ralrarex.visionsfantastic.utils.Compat;
import com.ralrarex.visionsfantastic.utils.ServerGate;
import com.mojang.blaze3d.platform.InputConstants;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.resources.Identifier;
import org.lwjgl.glfw.GLFW;

// A rebindable hotkey (M by default) that opens the settings screen, as an alternative
// to typing /visions.

public final class OpenGuiKey {

    private OpenGuiKey() {
    }

    // Own category in the Controls screen.
    private static final KeyMapping.Category CATEGORY =
            KeyMapping.Category.register(Identifier.fromNamespaceAndPath("parkmod", "main"));

    // The registered hotkey, kept so the settings screen can show and rebind it.
    private static KeyMapping openKey;

    public static void init() {
        // To open the settings screen.
        openKey = KeyMappingHelper.registerKeyMapping(new KeyMapping(
                "key.parkmod.open_settings",
                InputConstants.Type.KEYBOARD,
                GLFW.GLFW_KEY_M,
                CATEGORY
        ));

        // Checks for key presses on each tick.
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            // consumeClick() returns true once per queued press.
            while (openKey.consumeClick()) {
                // Only open in-game, with no other screen open, and while the gate is active.
                if (client.player != null
                        && Compat.currentScreen(client) == null
                        && ServerGate.isActive()) {
                    // Presses are consumed even when a condition fails. A press made outside a
                    // world or while another screen is open is dropped instead of opening the
                    // screen later.
                    Opener.open(new TheScreen(null));
                }
            }
        });
    }

    // The currently registered hotkey
    public static KeyMapping key() {
        // Null until init has run.
        return openKey;
    }

    // Bind the hotkey to a new key and save the options
    public static void rebind(InputConstants.Key newKey) {
        // The key comes from TheScreen's key listener, which never passes Escape here because it
        // treats Escape as cancel.
        openKey.setKey(newKey);
        // resetMapping rebuilds the game's lookup from keys to mappings, so presses of the new key
        // reach this mapping at once.
        KeyMapping.resetMapping();
        // Writing the options keeps the new binding across restarts.
        Minecraft.getInstance().options.save();
    }

    // Opens the screen via a setScreen method on Minecraft or on its "gui" field.
    private static void openScreen(Minecraft mc, Screen screen) {
        Object gui = null;
        try {
            Field f = mc.getClass().getDeclaredField("gui");
            f.setAccessible(true);
            gui = f.get(mc);
        } catch (ReflectiveOperationException ignored) {
            // no such field; only Minecraft itself is tried
        }
        for (Object target : new Object[]{mc, gui}) {
            if (target == null) continue;
            for (Method m : target.getClass().getMethods()) {
                if (m.getName().equals("setScreen")
                        && m.getParameterCount() == 1
                        && m.getParameterTypes()[0].isAssignableFrom(screen.getClass())) {
                    try {
                        m.invoke(target, screen);
                        return;
                    } catch (ReflectiveOperationException e) {
                        ParkModClient.LOGGER.warning("[key] setScreen failed: " + e);
                    }
                }
            }
        }
        ParkModClient.LOGGER.warning("[key] could not find setScreen. Copy the line from Command.java that opens TheScreen.");
    }
}
