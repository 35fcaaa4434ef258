/*
 * Registers a client-side /datacheck command that asks both remote data sources to check now, then
 * sends each one's describe() text back as feedback.
 */
package com.ralrarex.visionsfantastic.utils;

import com.ralrarex.visionsfantastic.mickey.MickeyCluesRemote;
import com.ralrarex.visionsfantastic.ride.RideTimesRemote;

import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.ClientCommands;
import net.minecraft.network.chat.Component;

/**
 * {@code /datacheck} — dispara un refresh de los datos remotos (tiempos de atracciones y pistas
 * de Mickey) y muestra su estado.
 */
public final class DataCommand {

    private DataCommand() { }

    public static void init() {
        ClientCommandRegistrationCallback.EVENT.register((dispatcher, registryAccess) ->
                dispatcher.register(ClientCommands.literal("datacheck").executes(ctx -> {
                    RideTimesRemote.checkNow();
                    MickeyCluesRemote.checkNow();
                    // describe() is read right after checkNow, so the text reflects whatever state
                    // that call left.
                    ctx.getSource().sendFeedback(Component.literal("Ride times: " + RideTimesRemote.describe()));
                    ctx.getSource().sendFeedback(Component.literal("Mickey clues: " + MickeyCluesRemote.describe()));
                    // Brigadier treats a return value of 1 as one successful execution.
                    return 1;
                })));
    }
}
