/*
 * Registers a client-side /refreshaudio command that calls AudioBrowser.refresh(). Its requires
 * predicate hides and blocks the command while ServerGate reports inactive, and that check runs
 * when the command tree is evaluated.
 */
package com.ralrarex.visionsfantastic.audio;

import com.ralrarex.visionsfantastic.utils.ServerGate;

import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.ClientCommands;

/**
 * {@code /refreshaudio}: refreshes the audio browser. Only available while
 * {@link ServerGate} is active.
 */
public final class RefreshAudioCommand {
    private RefreshAudioCommand() {
    }

    public static void init() {
        ClientCommandRegistrationCallback.EVENT.register((dispatcher, registryAccess) ->
            dispatcher.register(ClientCommands.literal("refreshaudio")
                .requires(source -> ServerGate.isActive())
                .executes(ctx -> {
                    AudioBrowser.refresh();
                    // Brigadier treats a positive return as success.
                    return 1;
                })
            )
        );
    }
}
