/*
 * Joins the websocket emote relay to Emotecraft: RelayNetworkInstance.INSTANCE is registered as
 * one of Emotecraft's client networks, connected to the room of the server the player joins and
 * disconnected on leaving. Also registers /joinemote. The relay address is the parkmod.relayUrl
 * system property.
 */
package com.ralrarex.visionsfantastic.emote;

import io.github.kosmx.emotes.main.network.ClientPacketManager;

import java.net.URI;
import java.util.Locale;

import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.minecraft.client.User;
import net.minecraft.client.multiplayer.ServerData;

public final class EmoteRelay {
    private EmoteRelay() {
    }

    private static final URI RELAY_URL = URI.create(System.getProperty("parkmod.relayUrl", "ws://127.0.0.1:8765/"));

    public static void init() {
        ClientPacketManager.addNetworkInstance(RelayNetworkInstance.INSTANCE);
        ClientPlayConnectionEvents.JOIN.register((handler, sender, client) -> {
            // One room per server address, so players on the same server see each other.
            ServerData server = client.getCurrentServer();
            String room = server == null ? "local" : String.valueOf(server.ip).toLowerCase(Locale.ROOT);
            User user = client.getUser();
            RelayNetworkInstance.INSTANCE.connect(RELAY_URL, room, user.getProfileId(), user.getName());
        });
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> RelayNetworkInstance.INSTANCE.disconnect());
        ClientCommandRegistrationCallback.EVENT.register((dispatcher, registryAccess) -> JoinEmoteCommand.register(dispatcher));
    }
}
