/*
 * Keeps a local table of ride durations that is loaded lazily from a properties file in the config
 * directory and written back whole after each new entry. expectedMs and record both consult the
 * remote official list first and use this table only when the ride is not listed there. exportJava
 * dumps the table as key|median lines. Every public method is synchronized on the class, so
 * loading, reading and saving through them never overlap.
 */
package com.ralrarex.visionsfantastic.ride;

import com.ralrarex.visionsfantastic.ParkModClient;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.logging.Level;

import net.fabricmc.loader.api.FabricLoader;

/**
 * Ride durations recorded on this computer for rides that are not in the
 * official list.
 *
 * An entry in the official list always wins against a local one, and rides
 * already in the official list are not recorded locally. Only the first
 * recording of a ride is saved; later times do not change it.
 *
 * Storage format: a properties file, key = ride name, value = comma-separated
 * times in milliseconds.
 */
public final class LearnedRideTimes {
    private LearnedRideTimes() {
    }

    /**
     * Shorter times are not saved.
     */
    private static final long MIN_MS = 15_000;

    /**
     * key -> recorded times
     */
    private static final Map<String, List<Long>> TIMES = new HashMap<>();
    /**
     * Whether the file has already been read.
     */
    private static boolean loaded;

    /**
     * Kept in the Fabric config directory, so the recordings persist across game restarts.
     */
    private static Path file() {
        return FabricLoader.getInstance().getConfigDir().resolve("parkmod_rides.properties");
    }

    /**
     * The time of the ride in the official list, if any.
     */
    private static Long officialMs(String key) {
        // null means the ride is not in the official list.
        return RideTimesRemote.get(key);
    }

    /**
     * Expected time (ms) for the ride: the official list wins over the local recording,
     * otherwise the median of the local times. 0 = not known.
     */
    public static synchronized long expectedMs(String key) {
        // Each public method loads first; the file is read at most once per run.
        ensureLoaded();
        Long official = officialMs(key);
        // An official time is returned as is, even when local times also exist.
        if (official != null) return official;

        List<Long> list = TIMES.get(key);
        if (list == null || list.isEmpty()) return 0;

        List<Long> sorted = new ArrayList<>(list);
        Collections.sort(sorted);
        // Takes the upper median at index size/2: for [30000, 40000, 50000, 60000] that is 50000,
        // and with a single recording it is that recording.
        return sorted.get(sorted.size() / 2);
    }

    /**
     * Records the measured time of a ride if it has a name, is long enough, is not in the
     * official list and has not been recorded locally yet. Returns a description of the outcome.
     */
    public static synchronized String record(String key, long ms) {
        String result;
        // The cheapest checks come first (name, then length), and the file is only loaded when
        // both pass.
        if (key == null || key.isEmpty()) result = "not saved: the ride has no name";
        else if (ms < MIN_MS) result = "not saved: only " + ms + " ms (minimum " + MIN_MS + ")";
        else {
            ensureLoaded();
            Long official = officialMs(key);
            List<Long> existing = TIMES.get(key);
            if (official != null) result = "already in the official list (" + official + " ms), not saved locally";
            else if (existing != null && !existing.isEmpty())
                result = "already recorded on this computer (" + existing.get(0) + " ms), not saved again";
            else {
                // The new entry is a list holding just this time; save then rewrites the file with
                // every entry in the table.
                List<Long> list = new ArrayList<>();
                list.add(ms);
                TIMES.put(key, list);
                save();
                result = "NEW ride, saved locally";
            }
        }
        // Every call is logged, including rejected ones, with the same text that is returned.
        ParkModClient.LOGGER.info("[ridelearn] '" + key + "' " + ms + " ms: " + result);
        return result;
    }

    /**
     * One "key|median ms" line per locally recorded ride, sorted by key.
     */
    public static synchronized String exportJava() {
        ensureLoaded();
        StringBuilder sb = new StringBuilder();
        // Copying into a TreeMap sorts the lines by key, since TIMES itself has no order.
        new TreeMap<>(TIMES).forEach((key, list) -> {
            // An entry with no times has no median, so it is left out.
            if (list.isEmpty()) return;
            List<Long> sorted = new ArrayList<>(list);
            Collections.sort(sorted);
            sb.append(key).append('|').append(sorted.get(sorted.size() / 2)).append('\n');
        });
        return sb.toString();
    }

    private static void ensureLoaded() {
        if (loaded) return;
        // Set before reading, so a missing or unreadable file is not tried again and the table
        // simply stays empty.
        loaded = true;
        Path path = file();
        if (!Files.exists(path)) return;

        Properties p = new Properties();
        try (Reader r = Files.newBufferedReader(path)) {
            p.load(r);
        } catch (IOException e) {
            ParkModClient.LOGGER.log(Level.WARNING, "Could not read ride times", e);
            return;
        }
        for (String key : p.stringPropertyNames()) {
            List<Long> list = new ArrayList<>();
            // A value such as "61000, x, 59000" yields [61000, 59000]; a key with no valid number
            // is dropped entirely.
            for (String part : p.getProperty(key).split(",")) {
                try {
                    list.add(Long.parseLong(part.trim()));
                } catch (NumberFormatException ignored) {
                } // skip malformed numbers, keep the rest
            }
            if (!list.isEmpty()) TIMES.put(key, list);
        }
    }

    private static void save() {
        Properties p = new Properties();
        for (Map.Entry<String, List<Long>> e : TIMES.entrySet()) {
            StringBuilder sb = new StringBuilder();
            for (long v : e.getValue()) {
                // Times are joined by commas without spaces, the form that ensureLoaded splits
                // again.
                if (sb.length() > 0) sb.append(',');
                sb.append(v);
            }
            p.setProperty(e.getKey(), sb.toString());
        }
        // newBufferedWriter replaces the file's contents, so each save writes the full current
        // table; a write failure is only logged, and the entry stays in memory for this run.
        try (Writer w = Files.newBufferedWriter(file())) {
            p.store(w, "Recorded ride durations (key = ride name, value = time in ms)");
        } catch (IOException e) {
            ParkModClient.LOGGER.log(Level.WARNING, "Could not write ride times", e);
        }
    }
}
