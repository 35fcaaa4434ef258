/*
 * Screens game chat while ServerGate is active, hiding the server's audio-session lines and acting
 * on them instead. The connected notice is replaced by a short local message. A link line's URL
 * goes to AudioBrowser.open, and an ended line triggers AudioBrowser.onSessionEndedMessage.
 * Returning false from the ALLOW_GAME callback keeps a line from being shown, and empty lines
 * arriving within 6 seconds of the generating or link line are hidden too.
 */
package com.ralrarex.visionsfantastic.audio;

import com.ralrarex.visionsfantastic.ParkModClient;
import com.ralrarex.visionsfantastic.config.ParkConfig;
import com.ralrarex.visionsfantastic.utils.ServerGate;

import java.lang.reflect.Method;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;

public final class AudioMessages {

    /**
     * Matched against the lowercased, trimmed text: GENERATING as a prefix, the others anywhere in
     * the line.
     */
    private static final String GENERATING = "generating audio session";
    private static final String LINK_LINE = "to open the web client";
    private static final String ENDED = "your audio session has been ended";
    private static final String CONNECTED = "you are now connected with the audio client";

    private static final long BLANK_WINDOW_MS = 6_000L;

    private AudioMessages() {
    }

    private static final Pattern URL = Pattern.compile("https?://\\S+");

    private static long blankUntil;
    private static boolean sawLink;

    public static void init() {
        ClientReceiveMessageEvents.ALLOW_GAME.register((message, overlay) -> {
            if (overlay || !ServerGate.isActive()) return true;

            // Non-breaking spaces become plain spaces, so a line made only of them trims to empty.
            String text = message.getString().replace('\u00A0', ' ').trim();
            String t = text.toLowerCase(Locale.ROOT);
            long now = System.currentTimeMillis();

            Minecraft mc = Minecraft.getInstance();

            // Checked before the auto-connect flag, so this notice is replaced even when
            // auto-connect is off.
            if (t.contains(CONNECTED)) {
                mc.execute(() -> {
                    if (mc.player != null) {
                        mc.player.sendSystemMessage(Component.literal("§a[Visions] Audio connected"));
                    }
                });
                return false;
            }

            if (!ParkConfig.audioAutoConnect) {
                return true;
            }

            if (t.startsWith(GENERATING)) {
                blankUntil = now + BLANK_WINDOW_MS;
                sawLink = false;
                return false;
            }

            if (t.contains(LINK_LINE)) {
                String url = linkOf(message);
                // A link line without a readable URL is shown unchanged.
                if (url == null) {
                    return true;
                }
                blankUntil = now + BLANK_WINDOW_MS;
                sawLink = true;
                mc.execute(() -> AudioBrowser.open(url));
                return false;
            }

            if (t.contains(ENDED)) {
                mc.execute(AudioBrowser::onSessionEndedMessage);
                return false;
            }

            // Example: a generating line at time T hides blank lines until T + 6 s. After the link
            // line, the first blank line is hidden and closes the window.
            if (text.isEmpty() && now < blankUntil) {
                if (sawLink) {
                    blankUntil = 0;
                }
                return false;
            }
            return true;
        });
    }

    private static String linkOf(Component message) {
        ClickEvent event = message.getStyle().getClickEvent();
        return event != null ? urlOf(event) : null;
    }

    /**
     * Tries accessors named uri, value and url in turn and keeps the first result starting with
     * http. Failing that, it searches the event's string form and trims trailing brackets, braces,
     * parentheses, commas and quotes, so a match ending in /abc)} becomes /abc.
     */
    private static String urlOf(ClickEvent event) {
        for (String name : new String[]{"uri", "value", "url"}) {
            try {
                Method m = event.getClass().getMethod(name);
                Object v = m.invoke(event);
                if (v != null && v.toString().startsWith("http")) return v.toString();
            } catch (ReflectiveOperationException ignored) {
            }
        }
        Matcher m = URL.matcher(String.valueOf(event));
        if (m.find()) return m.group().replaceAll("[\\])},\"']+$", "");
        ParkModClient.LOGGER.warning("[audio] could not read the link from the chat line");
        return null;
    }
}
