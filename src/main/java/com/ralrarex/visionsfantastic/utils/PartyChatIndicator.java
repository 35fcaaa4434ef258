/*
 * Tracks whether party chat is toggled on by watching incoming game messages, and draws a label on
 * the HUD while it is. init registers a message listener, a disconnect reset and the HUD element,
 * and all three share the static partyChat flag.
 */
package com.ralrarex.visionsfantastic.utils;

import net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElement;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.minecraft.ChatFormatting;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.resources.Identifier;

public final class PartyChatIndicator {

    private PartyChatIndicator() { }

    private static final String PARTY_PREFIX = "ᴘᴀʀᴛʏ:";
    private static final String TEXT = "Partychat enabled";
    private static final int COLOR = 0xFF55FF55;

    private static boolean partyChat = false;
    private static boolean initialized = false;

    public static void init() {
        // Stops a second init call from registering the listeners and HUD element twice.
        if (initialized) return;
        initialized = true;

        ClientReceiveMessageEvents.GAME.register((message, overlay) -> {
            String msg = ChatFormatting.stripFormatting(message.getString());
            // Formatting is stripped first; only messages starting with the small-caps party
            // prefix can change the flag.
            if (msg == null || !msg.startsWith(PARTY_PREFIX)) return;
            if (msg.contains("Enabled Party Chat toggle")) {
                partyChat = true;
            } else if (msg.contains("Removed Party Chat toggle")) {
                partyChat = false;
            } else if (msg.contains("left the party") || msg.contains("disbanded")) {
                partyChat = false;
            }
        });

        // Clears the flag so it never carries over to another connection.
        ClientPlayConnectionEvents.DISCONNECT.register((listener, client) -> partyChat = false);

        HudElementRegistry.addLast(
                Identifier.fromNamespaceAndPath("visionsfantastic", "partychat_indicator"),
                new Indicator()
        );
    }

    public static boolean isPartyChatEnabled() {
        return partyChat;
    }

    private static void draw(GuiGraphicsExtractor graphics) {
        if (!partyChat) return;

        Minecraft mc = Minecraft.getInstance();

        // posición default: abajo izquierda
        int x = 4;
        // Measured from the scaled GUI height, so the label stays 26 pixels above the bottom edge
        // at any window size.
        int y = graphics.guiHeight() - 26;

        graphics.text(mc.font, TEXT, x, y, COLOR);
    }

    /**
     * Both overloads draw the same label, so it renders whichever one the HUD invokes.
     */
    private static final class Indicator implements HudElement {
        @Override
        public void extractRenderState(GuiGraphicsExtractor graphics) {
            draw(graphics);
        }

        public void extractRenderState(GuiGraphicsExtractor graphics, DeltaTracker deltaTracker) {
            draw(graphics);
        }
    }
}
