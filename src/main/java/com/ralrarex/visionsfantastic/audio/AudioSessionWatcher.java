/*
 * Passes the session-ended chat line to AudioBrowser.onSessionEndedMessage. It listens to both
 * GAME and GAME_CANCELED because AudioMessages cancels that line. It strips § formatting codes and
 * lowercases the text before matching, and AudioBrowser's own guards skip the duplicate report.
 */
package com.ralrarex.visionsfantastic.audio;

import com.ralrarex.visionsfantastic.ParkModClient;

import java.util.Locale;

import net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents;
import net.minecraft.network.chat.Component;

public final class AudioSessionWatcher {

    private static final String ENDED_TEXT = "audio session has been ended";

    private AudioSessionWatcher() {
    }

    public static void init() {
        ClientReceiveMessageEvents.GAME.register(AudioSessionWatcher::onMessage);
        ClientReceiveMessageEvents.GAME_CANCELED.register(AudioSessionWatcher::onMessage);
    }

    private static void onMessage(Component message, boolean overlay) {
        String text = message.getString()
                .replaceAll("(?i)§[0-9a-fk-orx]", "")
                .toLowerCase(Locale.ROOT);
        if (text.contains(ENDED_TEXT)) {
            ParkModClient.LOGGER.info("[audio] session-ended message detected");
            AudioBrowser.onSessionEndedMessage();
        }
    }
}
