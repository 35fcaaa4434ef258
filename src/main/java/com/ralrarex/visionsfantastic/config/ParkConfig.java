/*
 * Holds client settings as mutable static fields, which other code reads directly. They are loaded
 * from and saved to parkmod.properties in the Fabric config directory. load() reads the file if it
 * exists and parses every key, falling back to a default when a key is missing or invalid. Unless
 * the file could not be read, it then calls save(), which rewrites the whole file from the fields.
 * Any change made to a field is persisted only once save() is called.
 */
package com.ralrarex.visionsfantastic.config;

import com.ralrarex.visionsfantastic.ParkModClient;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;

import net.fabricmc.loader.api.FabricLoader;

public final class ParkConfig {
    private ParkConfig() {
    }

    private static Path file() {
        return FabricLoader.getInstance().getConfigDir().resolve("parkmod.properties");
    }

    /**
     * These initial values apply until load() runs; load() then overwrites every field except the
     * constants.
     */
    public static boolean audioAutoConnect = true;
    public static boolean playNotifications = true;
    public static int audioVolume = 50;
    public static String serverFilter = "";
    /**
     * Lowercased host names that load() produces by splitting a comma-separated property.
     */
    public static List<String> allowedHosts = List.of("openaudiomc.net");
    public static int fallbackCommandSeconds = 10;

    // Visual toggles.
    public static boolean showChat = true;
    public static boolean showHealthBar = true;
    public static boolean showExpBar = true;
    public static boolean showPlayerNametags = true;
    public static boolean wholeCoins = false;
    public static boolean showRideBar = true;
    public static boolean showPets = true;
    public static boolean hideNametagsOnRides = true;
    // Mickey mode: 0=none, 1=finger (default), 2=compass.
    public static final int MICKEY_NONE = 0;
    public static final int MICKEY_FINGER = 1;
    public static final int MICKEY_COMPASS = 2;
    public static int mickeyMode = MICKEY_FINGER;

    // Additional (miscellaneous) settings.
    public static boolean earlyExitAlert = true;
    public static boolean autoGreet = false;
    public static boolean shareStats = true;

    public static boolean statsAnonymous = false;

    public static void load() {
        final Path path = file();
        final Properties p = new Properties();
        boolean unreadable = false;
        // With no file, every getProperty call below returns its default.
        if (Files.exists(path)) {
            try (Reader r = Files.newBufferedReader(path)) {
                p.load(r);
            } catch (IOException e) {
                // A read failure is logged rather than thrown. Parsing continues, and defaults
                // fill in any keys that are absent; the file itself is not rewritten.
                ParkModClient.LOGGER.log(Level.WARNING, "Could not read config", e);
                unreadable = true;
            }
        }
        // parseBoolean accepts only "true", ignoring case. A value such as "yes" becomes false.
        audioAutoConnect = Boolean.parseBoolean(p.getProperty("audio.autoConnect", "true"));
        playNotifications = Boolean.parseBoolean(p.getProperty("audio.playNotifications", "true"));
        serverFilter = p.getProperty("audio.serverFilter", "").trim();
        // " A.com, ,b.org" becomes [a.com, b.org]. An empty property gives an empty list, and the
        // result of toList() cannot be modified.
        allowedHosts = Arrays.stream(p.getProperty("audio.allowedHosts", "openaudiomc.net").split(","))
            .map(String::trim).map(String::toLowerCase).filter(s -> !s.isEmpty()).toList();
        try {
            // This value is not trimmed, so " 10" counts as unparsable and falls back to 10.
            fallbackCommandSeconds = Integer.parseInt(p.getProperty("audio.fallbackCommandSeconds", "10"));
        } catch (NumberFormatException e) {
            fallbackCommandSeconds = 10;
        }
        showChat = Boolean.parseBoolean(p.getProperty("visuals.showChat", "true"));
        showHealthBar = Boolean.parseBoolean(p.getProperty("visuals.showHealthBar", "true"));
        showExpBar = Boolean.parseBoolean(p.getProperty("visuals.showExpBar", "true"));
        wholeCoins = Boolean.parseBoolean(p.getProperty("visuals.wholeCoins", "false"));
        // The field is read from the showPlayerNametags key, and save() writes it back under that
        // same key.
        showPlayerNametags = Boolean.parseBoolean(p.getProperty("visuals.showPlayerNametags", "true"));
        showRideBar = Boolean.parseBoolean(p.getProperty("visuals.showRideBar", "true"));
        showPets = Boolean.parseBoolean(p.getProperty("visuals.showPets", "true"));
        earlyExitAlert = Boolean.parseBoolean(p.getProperty("additional.earlyExitAlert", "true"));
        autoGreet = Boolean.parseBoolean(p.getProperty("additional.autoGreet", "false"));
        shareStats = Boolean.parseBoolean(p.getProperty("additional.shareStats", "true"));
        hideNametagsOnRides = Boolean.parseBoolean(p.getProperty("additional.hideNametagsOnRides", "true"));
        statsAnonymous = Boolean.parseBoolean(p.getProperty("additional.statsAnonymous", "false"));
        // Clamped to 0..2; an unparsable value falls back to finger.
        try {
            // The value is trimmed and then clamped: "5" becomes 2 and "-3" becomes 0.
            mickeyMode = Math.max(MICKEY_NONE, Math.min(MICKEY_COMPASS, Integer.parseInt(p.getProperty("additional.mickeyMode", "1").trim())));
        } catch (NumberFormatException e) {
            mickeyMode = MICKEY_FINGER;
        }
        try {
            // The default here is 100, not the field's initial 50. A stored "150" clamps to 100.
            audioVolume = Math.max(0, Math.min(100, Integer.parseInt(p.getProperty("audio.volume", "100").trim())));
        } catch (NumberFormatException e) {
            audioVolume = 100;
        }
        if (!unreadable) save(); // persist current values plus any newly added default keys
    }

    /**
     * Builds a fresh Properties from the fields only, so keys the file held that are not listed
     * here are dropped on the next write.
     */
    public static void save() {
        Properties p = new Properties();
        p.setProperty("audio.autoConnect", String.valueOf(audioAutoConnect));
        p.setProperty("audio.playNotifications", String.valueOf(playNotifications));
        p.setProperty("audio.serverFilter", serverFilter);
        p.setProperty("audio.allowedHosts", String.join(",", allowedHosts));
        p.setProperty("audio.fallbackCommandSeconds", String.valueOf(fallbackCommandSeconds));
        p.setProperty("audio.volume", String.valueOf(audioVolume));
        p.setProperty("visuals.showChat", String.valueOf(showChat));
        p.setProperty("visuals.showHealthBar", String.valueOf(showHealthBar));
        p.setProperty("visuals.showExpBar", String.valueOf(showExpBar));
        p.setProperty("visuals.showPlayerNametags", String.valueOf(showPlayerNametags));
        p.setProperty("visuals.wholeCoins", String.valueOf(wholeCoins));
        p.setProperty("visuals.showRideBar", String.valueOf(showRideBar));
        p.setProperty("visuals.showPets", String.valueOf(showPets));
        p.setProperty("additional.mickeyMode", String.valueOf(mickeyMode));
        p.setProperty("additional.earlyExitAlert", String.valueOf(earlyExitAlert));
        p.setProperty("additional.autoGreet", String.valueOf(autoGreet));
        p.setProperty("additional.shareStats", String.valueOf(shareStats));
        p.setProperty("additional.hideNametagsOnRides", String.valueOf(hideNametagsOnRides));
        p.setProperty("additional.statsAnonymous", String.valueOf(statsAnonymous));
        // newBufferedWriter truncates the existing file. Properties.store writes the header and a
        // timestamp comment, and key order is not preserved.
        try (Writer w = Files.newBufferedWriter(file())) {
            p.store(w, "Park Mod config");
        } catch (IOException e) {
            // A write failure is only logged, so the in-memory values stay in effect for the
            // session.
            ParkModClient.LOGGER.log(Level.WARNING, "Could not write config", e);
        }
    }
}
