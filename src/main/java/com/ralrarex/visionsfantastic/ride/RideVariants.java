/*
 * Picks a variant suffix for two rides that share one sidebar name by comparing the player's block
 * position at the ride start with a fixed table of seat positions. RideTracker calls suffixFor
 * when a ride starts; it returns " - " plus the nearest seat's label when that seat is within
 * MAX_DIST, and an empty string otherwise. Each start that matches no seat is appended to a notes
 * file under logs once per ride and block. Earlier entries are read back on first use, so repeated
 * starts at one block add a single line.
 */
package com.ralrarex.visionsfantastic.ride;

import com.ralrarex.visionsfantastic.ParkModClient;
import com.ralrarex.visionsfantastic.utils.ServerGate;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;

/**
 * Tells apart rides that share one sidebar name.
 *
 * <p>For Matterhorn and Autopia, the player's block at the ride start is
 * matched against known seat positions; the nearest seat within range gives
 * the variant suffix appended to the ride name.
 */
public final class RideVariants {
	private RideVariants() {
	}

	/**
	 * label becomes the suffix, while seat appears only in log lines.
	 */
	private record Spot(String ride, String label, String seat,
			int x, int y, int z) {
	}

	// known seat positions; matching picks the nearest one
	private static final List<Spot> SPOTS = new ArrayList<>();

	private static void add(String ride, String label, String seat,
			int x, int y, int z) {
		SPOTS.add(new Spot(ride, label, seat, x, y, z));
	}

	static {
		// Matterhorn: 6 seats on each side
		add("matterhorn", "Right", "1", -201, 60, 678);
		add("matterhorn", "Right", "2", -202, 60, 679);
		add("matterhorn", "Right", "3", -202, 60, 680);
		add("matterhorn", "Right", "4", -204, 60, 683);
		add("matterhorn", "Right", "5", -205, 60, 684);
		add("matterhorn", "Right", "6", -205, 60, 685);
		add("matterhorn", "Left", "1", -209, 60, 676);
		add("matterhorn", "Left", "2", -209, 60, 677);
		add("matterhorn", "Left", "3", -210, 60, 678);
		add("matterhorn", "Left", "4", -211, 61, 681);
		add("matterhorn", "Left", "5", -211, 61, 682);
		add("matterhorn", "Left", "6", -212, 61, 683);

		// Autopia: two positions per track color
		add("autopia", "Red Track", "a", -504, 63, 480);
		add("autopia", "Red Track", "b", -504, 63, 478);
		add("autopia", "Blue Track", "a", -501, 63, 488);
		add("autopia", "Blue Track", "b", -501, 63, 487);
		add("autopia", "Orange Track", "a", -496, 63, 491);
		add("autopia", "Orange Track", "b", -496, 63, 493);
		add("autopia", "Green Track", "a", -497, 63, 503);
		add("autopia", "Green Track", "b", -497, 63, 502);
	}

	/** Beyond this distance no seat matches and the plain ride name is used. */
	private static final double MAX_DIST = 4.0;

	/** File that collects ride starts without a nearby known seat. */
	private static final Path NOTES = Path.of("logs", "parkmod_variants.txt");

	/**
	 * Keys are the lowercased ride name, "|", and the block text; filled once from the notes file,
	 * then by each new unmatched start.
	 */
	private static final Set<String> MARKED = new HashSet<>();
	private static boolean loaded;

	public static void init() {
	}

	public static void clear() {
	}

	/** Suffix for the named ride, or "". */
	public static String suffixFor(String sidebarName) {
		// When the server gate is inactive or there is no name, no variant applies.
		if (!ServerGate.isActive() || sidebarName == null) {
			return "";
		}

		String lower = sidebarName.toLowerCase(Locale.ROOT);
		// Matching is by lowercase substring, so any sidebar name containing a ride's word selects
		// that ride's seat list.
		String ride = lower.contains("matterhorn")
				? "matterhorn"
				: lower.contains("autopia") ? "autopia" : null;

		if (ride == null) {
			return "";
		}

		Minecraft mc = Minecraft.getInstance();

		if (mc.player == null) {
			return "";
		}

		BlockPos p = mc.player.blockPosition();
		Spot best = null;
		double bestD = Double.MAX_VALUE;

		for (Spot s : SPOTS) {
			if (!s.ride().equals(ride)) {
				continue;
			}

			double dx = s.x() - p.getX();
			double dy = s.y() - p.getY();
			double dz = s.z() - p.getZ();
			// This is the straight-line distance between block coordinates. Example: a player at
			// -203,60,680 is 1.0 from Right seat 3 and 1.41 from seat 2, so seat 3 wins; on a tie
			// the earlier spot stays because the test is strict.
			double d = Math.sqrt(dx * dx + dy * dy + dz * dz);

			if (d < bestD) {
				bestD = d;
				best = s;
			}
		}

		String block = p.getX() + "," + p.getY() + "," + p.getZ();

		// The test uses <=, so a seat exactly 4.0 blocks away still matches.
		if (best != null && bestD <= MAX_DIST) {
			ParkModClient.LOGGER.info("[variant] " + sidebarName
					+ " block=" + block
					+ " -> " + best.label() + " seat " + best.seat()
					+ String.format(" (%.1f blocks off)", bestD));

			return " - " + best.label();
		}

		ParkModClient.LOGGER.info("[variant] " + sidebarName
				+ " block=" + block
				+ " -> NO MATCH, using the plain ride name"
				+ (best == null
				? ""
				: String.format(" (nearest: %s seat %s, %.1f blocks)",
				best.label(), best.seat(), bestD)));

		// The name is written trimmed but in its own case, and deduplication lowercases it.
		recordUnmatched(sidebarName.trim(), block);

		return "";
	}

	/** Appends one line per new ride and block to the notes file, never twice. */
	private static void recordUnmatched(String ride, String block) {
		try {
			// loaded is set before reading, so the file is read at most once even if that read
			// throws.
			if (!loaded) {
				loaded = true;

				if (Files.exists(NOTES)) {
					for (String line : Files.readAllLines(NOTES)) {
						String[] parts = line.split("\\|");

						// Only the first and third fields form the key, matching the ride|00|block
						// layout written below.
						if (parts.length >= 3) {
							MARKED.add(parts[0].trim()
									.toLowerCase(Locale.ROOT)
									+ "|" + parts[2].trim());
						}
					}
				}
			}

			// Set.add returns false for a pair already seen, which ends the call without writing.
			if (!MARKED.add(ride.toLowerCase(Locale.ROOT) + "|" + block)) {
				return;
			}

			Files.createDirectories(NOTES.getParent());
			Files.writeString(NOTES, ride + "|00|" + block + "\n",
					StandardOpenOption.CREATE, StandardOpenOption.APPEND);
		} catch (IOException e) {
			ParkModClient.LOGGER.warning("[variant] could not write "
					+ NOTES + ": " + e);
		}
	}
}
