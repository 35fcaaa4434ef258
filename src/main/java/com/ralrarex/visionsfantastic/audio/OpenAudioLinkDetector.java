/*
 * Finds the audio session link in a chat message: first an open-URL click event anywhere in the
 * component tree, then a plain http(s) link in the text. A link counts only when its host is one
 * of ParkConfig.allowedHosts or a subdomain of one.
 */
package com.ralrarex.visionsfantastic.audio;

import com.ralrarex.visionsfantastic.config.ParkConfig;

import java.net.URI;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;

public final class OpenAudioLinkDetector {
    private OpenAudioLinkDetector() {
    }

    private static final Pattern URL = Pattern.compile("https?://[^\\s\"'<>]+");

    /** The allowed audio link in the message, or null when there is none. */
    public static String findLink(Component message) {
        String link = clickLink(message);
        if (link == null) {
            Matcher m = URL.matcher(message.getString());
            while (link == null && m.find()) {
                if (allowed(m.group())) link = m.group();
            }
        }
        return link;
    }

    private static String clickLink(Component c) {
        if (c.getStyle().getClickEvent() instanceof ClickEvent.OpenUrl open && allowed(open.uri().toString())) {
            return open.uri().toString();
        }
        for (Component sibling : c.getSiblings()) {
            String link = clickLink(sibling);
            if (link != null) return link;
        }
        return null;
    }

    private static boolean allowed(String link) {
        String host;
        try {
            host = URI.create(link).getHost();
        } catch (IllegalArgumentException e) {
            return false;
        }
        if (host == null) return false;
        host = host.toLowerCase(Locale.ROOT);
        for (String allowed : ParkConfig.allowedHosts) {
            if (host.equals(allowed) || host.endsWith("." + allowed)) return true;
        }
        return false;
    }
}
