/*
 * Checks findLink's host rules and the order in which it looks for a link, with allowedHosts
 * narrowed to one host and restored in the finally block.
 */
package com.ralrarex.visionsfantastic.audio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.ralrarex.visionsfantastic.ParkTest;
import com.ralrarex.visionsfantastic.config.ParkConfig;

import java.net.URI;
import java.util.List;

import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import org.junit.jupiter.api.Test;

class OpenAudioLinkDetectorTest extends ParkTest {
    /**
     * A literal text whose style carries an open-URL click event, the form chat links take.
     */
    private static Component click(String text, String url) {
        return Component.literal(text).withStyle(Style.EMPTY.withClickEvent(new ClickEvent.OpenUrl(URI.create(url))));
    }

    private static String find(Component c) {
        return OpenAudioLinkDetector.findLink(c);
    }

    // A link counts only for an allowed host or a subdomain of one; a click event
    // (also on a sibling) wins over a link in the text; a refused click event falls back to the text.
    @Test
    void onlyAllowedHostsCount() {
        List<String> saved = ParkConfig.allowedHosts;
        ParkConfig.allowedHosts = List.of("openaudiomc.net");
        try {
            assertEquals("https://openaudiomc.net/a", find(click("x", "https://openaudiomc.net/a")));
            // The host is lowercased only for the check, so the link comes back exactly as
            // written.
            assertEquals("https://Session.OpenAudioMC.net/a", find(click("x", "https://Session.OpenAudioMC.net/a")));
            // Only the URI host counts, so the allowed name appearing in the path does nothing.
            assertNull(find(click("x", "https://evil.net/openaudiomc.net")));
            // A subdomain must end in "." plus the allowed name, so a host that merely ends in the
            // same letters is refused.
            assertNull(find(click("x", "https://notopenaudiomc.net/a")));
            assertNull(find(click("x", "https://openaudiomc.net.evil.net/a")));

            assertEquals("https://session.openaudiomc.net/t",
                    find(Component.literal("Open https://session.openaudiomc.net/t now")));
            // The text scan moves past the refused first match, and the quote marks end the regex
            // match, so they are not part of the returned link.
            assertEquals("https://session.openaudiomc.net/t",
                    find(Component.literal("see https://evil.net/x or \"https://session.openaudiomc.net/t\"")));
            assertNull(find(Component.literal("Open https://evil.net/t now")));
            // The click event sits on a sibling, and click events are searched across the whole
            // tree before the text is scanned.
            assertEquals("https://b.openaudiomc.net/click", find(Component.literal("Open https://a.openaudiomc.net/text ")
                    .append(click("here", "https://b.openaudiomc.net/click"))));
            // A refused click event yields null from the tree search, so the link in the text is
            // used instead.
            assertEquals("https://a.openaudiomc.net/text", find(Component.literal("Open https://a.openaudiomc.net/text ")
                    .append(click("here", "https://evil.net/click"))));

            assertNull(find(Component.literal("Click here to connect to the audio client")));
            // The text pattern needs an http or https scheme, so a bare host is not a link.
            assertNull(find(Component.literal("openaudiomc.net/a without a scheme")));
        } finally {
            ParkConfig.allowedHosts = saved;
        }
    }
}
