// Stand-in for Fabric API (not served here): events really fire when the host stand-in calls them.
package net.fabricmc.fabric.api.client.message.v1;

import java.time.Instant;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.network.chat.ChatType;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.PlayerChatMessage;

public final class ClientReceiveMessageEvents {
    private ClientReceiveMessageEvents() {
    }

    public static final Event<AllowGame> ALLOW_GAME = new Event<>();
    public static final Event<Game> GAME = new Event<>();
    public static final Event<Game> GAME_CANCELED = new Event<>();
    public static final Event<AllowChat> ALLOW_CHAT = new Event<>();
    public static final Event<Chat> CHAT = new Event<>();

    @FunctionalInterface
    public interface AllowGame {
        boolean allowReceiveGameMessage(Component message, boolean overlay);
    }

    @FunctionalInterface
    public interface Game {
        void onReceiveGameMessage(Component message, boolean overlay);
    }

    @FunctionalInterface
    public interface AllowChat {
        /**
         * The sender is typed Object here, where Fabric API declares a nullable GameProfile; Chat
         * below has the same difference.
         */
        boolean allowReceiveChatMessage(Component message, PlayerChatMessage signedMessage, Object sender,
                                        ChatType.Bound params, Instant receptionTimestamp);
    }

    @FunctionalInterface
    public interface Chat {
        void onReceiveChatMessage(Component message, PlayerChatMessage signedMessage, Object sender,
                                  ChatType.Bound params, Instant receptionTimestamp);
    }
}
