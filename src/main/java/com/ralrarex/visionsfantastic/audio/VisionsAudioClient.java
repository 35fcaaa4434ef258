/*
 * Connects incoming messages to the audio browser. It preloads the browser, scans game messages
 * that are not overlays and all chat messages for a link, and opens that link on the client
 * thread. It also ticks the browser on every client tick and closes it on disconnect.
 */
package com.ralrarex.visionsfantastic.audio;

import com.ralrarex.visionsfantastic.config.ParkConfig;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

public final class VisionsAudioClient {
    private VisionsAudioClient() {
    }

    public static void init() {
        AudioBrowser.preload();

        ClientReceiveMessageEvents.GAME.register((message, overlay) -> {
            // Overlay messages, such as action-bar text, are ignored.
            if (!overlay) handle(message);
        });
        ClientReceiveMessageEvents.CHAT.register((message, signedMessage, sender, params, receptionTimestamp) ->
            handle(message));

        ClientTickEvents.END_CLIENT_TICK.register(client -> AudioBrowser.tick());

        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) ->
            client.execute(AudioBrowser::close));
    }

    private static void handle(Component message) {
        // The flag is checked per message, so changing the setting takes effect on the next
        // message without re-registering anything.
        if (!ParkConfig.audioAutoConnect) return;
        final String link = OpenAudioLinkDetector.findLink(message);
        if (link != null) {
            // Opening is queued on the client thread instead of running inside the message
            // callback.
            Minecraft.getInstance().execute(() -> AudioBrowser.open(link));
        }
    }
}
