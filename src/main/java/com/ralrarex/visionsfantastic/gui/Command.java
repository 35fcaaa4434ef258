/*
 * Provides the /visions client command, which opens the settings screen. Running the command only
 * raises the static pendingOpen flag. An end-of-tick handler later sees the flag, clears it and
 * opens a new TheScreen with no parent through Opener. init registers both callbacks and is meant
 * to be called once.
 */
package com.ralrarex.visionsfantastic.gui;

import com.ralrarex.visionsfantastic.utils.ServerGate;

import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.ClientCommands;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;

// Registers the /visions client command. Running it only sets a flag; the settings
// screen is then opened on the next client tick.
public final class Command {

    // Set by the command, cleared by the tick handler once the screen has been opened.
    private static boolean pendingOpen;

    private Command() {
    }

    public static void init() {
        // /visions is only available while ServerGate reports the gate as active.
        ClientCommandRegistrationCallback.EVENT.register((dispatcher, registryAccess) ->
                dispatcher.register(
                        ClientCommands.literal("visions")
                                .requires(src -> ServerGate.isActive())
                                .executes(ctx -> {
                                    pendingOpen = true;
                                    // Brigadier treats the returned int as the command result; 1
                                    // reports one successful run.
                                    return 1;
                                })
                )
        );

        // Open the requested screen at the end of the client tick.
        ClientTickEvents.END_CLIENT_TICK.register((client) -> {
            if (pendingOpen) {
                // The flag is cleared before opening, so one command opens one screen even if
                // Opener fails.
                pendingOpen = false;
                Opener.open(new TheScreen(null));
            }
        });
    }
}
