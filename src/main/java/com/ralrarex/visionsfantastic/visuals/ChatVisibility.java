/*
 * Registers two client message filters that decide, for each incoming message, whether it is
 * shown. Each filter combines the park-server gate with the showChat switch. Both are evaluated as
 * each message arrives, so flipping the switch affects the next message without registering again.
 */
package com.ralrarex.visionsfantastic.visuals;

import com.ralrarex.visionsfantastic.config.ParkConfig;
import com.ralrarex.visionsfantastic.utils.ServerGate;

import net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents;

/**
 * Hides incoming chat while on the park server unless {@code showChat} is on.
 *
 * <p>Both kinds of messages are gated: system (game) messages and player chat. Overlay (action bar)
 * game messages always pass. Off the park server, everything shows as usual.</p>
 */
public final class ChatVisibility {

    private ChatVisibility() {}

    public static void init() {
        // System messages; overlay (action bar) messages always pass through.
        ClientReceiveMessageEvents.ALLOW_GAME.register((message, overlay) ->
                overlay || !ServerGate.isActive() || ParkConfig.showChat);

        // Player chat: hidden while we're on the park server.
        ClientReceiveMessageEvents.ALLOW_CHAT.register((message, signedMessage, sender, params, receptionTimestamp) ->
                !ServerGate.isActive() || ParkConfig.showChat);
    }
}
