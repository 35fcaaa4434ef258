/*
 * Loads a table of expected ride durations from text that a RemoteDataFile passes to apply. apply
 * parses the text into two immutable snapshots, a key-to-milliseconds map and a ride list, which
 * all readers share. get looks up the map by key, while names and find read the list; find ranks
 * matches by exact name, exact key, prefix, then substring. The snapshots are replaced only when a
 * load yields at least one valid ride, so an empty or all-invalid file keeps the previous table.
 */
package com.ralrarex.visionsfantastic.ride;

import com.ralrarex.visionsfantastic.ParkModClient;
import com.ralrarex.visionsfantastic.utils.RemoteDataFile;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Ride-time table fetched from a remote data file and cached locally.
 *
 * <p>File format, one ride per line, {@code #} for comments:
 * {@code key|expectedMs|displayName}.
 */
public final class RideTimesRemote {
	private RideTimesRemote() {
	}

	private static final String DATA_URL =
			System.getProperty("parkmod.dataUrl", "http://203.0.113.10:25579") + "/dl/ride_times.dat";
	private static final long MIN_MS = 1_000L;
	/**
	 * Accepted durations run from one second up to two hours (7,200,000 ms); lines outside that
	 * range count as invalid.
	 */
	private static final long MAX_MS = 2 * 60 * 60 * 1000L;

	/** One ride from the file: stable key, display name, expected ms. */
	public record Ride(String key, String name, long ms) {
	}

	// Immutable snapshots, replaced as a whole on each successful load.
	private static volatile Map<String, Long> times = Map.of();
	private static volatile List<Ride> rides = List.of();

	/**
	 * apply is passed as the parse callback, and its boolean result reports whether the text
	 * produced any ride; it is the only writer of times and rides.
	 */
	private static final RemoteDataFile FILE = new RemoteDataFile(
			"ridedata", DATA_URL, "parkmod_ride_times.dat",
			RideTimesRemote::apply);

	public static void init() {
		FILE.init();
		ParkModClient.LOGGER.info("RideTimesRemote initialized: "
				+ times.size() + " cached rides");
	}

	/** Expected duration in ms for an exact ride KEY, or null when unknown. */
	public static Long get(String key) {
		return times.get(key);
	}

	/** All ride display names, sorted. */
	public static List<String> names() {
		List<String> out = new ArrayList<>();

		for (Ride r : rides) {
			out.add(r.name());
		}

		out.sort(String.CASE_INSENSITIVE_ORDER);

		return out;
	}

	/** Whether the table has no rides yet. */
	public static boolean isEmpty() {
		return rides.isEmpty();
	}

	/**
	 * Finds rides by name, case-insensitive. Exact name match first, then
	 * exact key, then names starting with the query, then names containing
	 * it. Empty list when nothing matches.
	 */
	public static List<Ride> find(String query) {
		// norm trims, folds whitespace runs into one space and lowercases, so "  Space   Ride "
		// and "space ride" compare equal.
		String q = norm(query);

		if (q.isEmpty()) {
			return List.of();
		}

		List<Ride> exact = new ArrayList<>();
		List<Ride> exactKey = new ArrayList<>();
		List<Ride> starts = new ArrayList<>();
		List<Ride> contains = new ArrayList<>();

		// Each ride goes into at most one bucket, the first test it passes, so a ride whose name
		// equals the query never also counts as a key match.
		for (Ride r : rides) {
			String n = norm(r.name());

			if (n.equals(q)) {
				exact.add(r);
			} else if (norm(r.key()).equals(q)) {
				exactKey.add(r);
			} else if (n.startsWith(q)) {
				starts.add(r);
			} else if (n.contains(q)) {
				contains.add(r);
			}
		}

		if (!exact.isEmpty()) {
			return exact;
		}

		if (!exactKey.isEmpty()) {
			return exactKey;
		}

		// Only the best non-empty bucket is returned; when every bucket is empty, contains is that
		// empty list.
		return !starts.isEmpty() ? starts : contains;
	}

	/** Checks the remote file now. */
	public static void checkNow() {
		FILE.checkNow();
	}

	/** Diagnostic summary. */
	public static String describe() {
		return times.size() + " rides, " + FILE.describe();
	}

	private static String norm(String s) {
		return s.trim().replaceAll("\\s+", " ").toLowerCase(Locale.ROOT);
	}

	private static boolean apply(String text) {
		Map<String, Long> map = new HashMap<>();
		List<Ride> list = new ArrayList<>();
		int bad = 0;

		// \R matches any line break, so LF and CRLF files parse the same.
		for (String raw : text.split("\\R")) {
			String line = raw.trim();

			if (line.isEmpty() || line.startsWith("#")) {
				continue;
			}

			// limit 3 keeps any '|' inside the name itself
			String[] parts = line.split("\\|", 3);

			if (parts.length < 2) {
				bad++;

				continue;
			}

			try {
				// The key drops formatting codes and is lowercased the same way RideTracker builds
				// its keys, so "§aSpace Ride" becomes "space ride".
				String key = parts[0]
						.replaceAll("(?i)§[0-9a-fk-orx]", "")
						.trim()
						.toLowerCase(Locale.ROOT);
				// Underscores and commas are removed first, so "90_000" and "90,000" both give
				// 90000; any other non-digit throws and the line counts as bad.
				long ms = Long.parseLong(
						parts[1].replace("_", "").replace(",", "").trim());

				if (key.isEmpty() || ms < MIN_MS || ms > MAX_MS) {
					bad++;

					continue;
				}

				String full = parts.length == 3 ? parts[2].trim() : "";

				// A repeated key overwrites the earlier time in the map, but both lines stay in
				// the ride list.
				map.put(key, ms);
				// Without a display name, the raw first field is shown with its formatting codes
				// kept.
				list.add(new Ride(key, full.isEmpty() ? parts[0].trim() : full,
						ms));
			} catch (NumberFormatException e) {
				bad++;
			}
		}

		if (bad > 0) {
			ParkModClient.LOGGER.warning("[ridedata] skipped " + bad
					+ " invalid lines");
		}

		if (map.isEmpty()) {
			return false;
		}

		times = Map.copyOf(map);
		rides = List.copyOf(list);

		return true;
	}
}
