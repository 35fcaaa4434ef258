// Stand-in for the Minecraft client (a host program, not rebuilt): only the members the mod calls.
package net.minecraft.locale;

import java.util.HashMap;
import java.util.Map;

/** Translations: the game's few keys the mod reads, plus every lang file the host loads. */
public final class Language {
    private Language() {
    }

    public static final Map<String, String> STRINGS = new HashMap<>(Map.of("menu.singleplayer", "Singleplayer",
            "menu.multiplayer", "Multiplayer", "menu.quit", "Quit Game"));

    public static String get(String key) {
        return STRINGS.getOrDefault(key, key);
    }
}
