/*
 * Follows the player's ride each client tick by reading scoreboard lines through ScoreboardReader
 * and parsing a marker line, the ride name below it and a time line. doTick runs a small state
 * machine: when not on a ride, a parsed section starts one unless an overview is seen on the same
 * tick or waitForClear is still set after the last finish. On a ride, each parse refreshes the
 * name and sidebar time, and either an overview or more than MISSING_LIMIT_TICKS ticks without the
 * section ends it. The chat listener only raises overviewFlag, which the next tick reads and
 * clears. finish records the time through LearnedRideTimes only on an overview, then reports to
 * ParkStats and notifies the end listeners.
 */
package com.ralrarex.visionsfantastic.ride;

import com.ralrarex.visionsfantastic.ParkModClient;
import com.ralrarex.visionsfantastic.stats.ParkStats;
import com.ralrarex.visionsfantastic.utils.Compat;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;

/**
 * Tracks the current ride from the sidebar ("CURRENT RIDE / <ride> /
 * Time: ...").
 *
 * <ul>
 *   <li>The section appearing starts a ride and gives its name.</li>
 *   <li>A "Ride Overview" chat message or screen ends the ride and records
 *       the time.</li>
 *   <li>The section disappearing for too long WITHOUT an overview ends the
 *       ride without recording the time.</li>
 *   <li>If the elapsed sidebar time goes backwards, the sidebar time is no
 *       longer trusted and the local clock is used instead.</li>
 * </ul>
 */
public final class RideTracker {
	private static final String START_TEXT = "current ride";
	private static final String END_TEXT = "ride overview";
	private static final int MISSING_LIMIT_TICKS = 60;
	/**
	 * elapsedMs adds at most this much local time to the last sidebar value, so a stalled sidebar
	 * never pushes the reading more than one second past it.
	 */
	private static final long FRACTION_CAP_MS = 1000L;

	private RideTracker() {
	}

	public interface EndListener {
		void onRideEnd();
	}

	private record Parsed(String name, long elapsedMs) {
	}

	private static final List<EndListener> END_LISTENERS =
			new CopyOnWriteArrayList<>();

	private static boolean onRide;
	/**
	 * Set by finish so that the section still on screen after a ride ends does not start a new
	 * ride; cleared only on a tick that parses no section.
	 */
	private static boolean waitForClear;
	private static String rideName = "";
	private static String variantSuffix = "";
	private static long startLocalMs;
	private static long sbElapsedMs = -1;
	/**
	 * Local time at which sbElapsedMs last changed value; elapsedMs measures the added fraction
	 * from here.
	 */
	private static long sbChangedAtMs;
	/**
	 * Once set, this stays true until the next start, reset or debugForce.
	 */
	private static boolean sbUnreliable;

	private static int missingTicks;
	/**
	 * Written by the chat callback and read, then cleared, by doTick.
	 */
	private static volatile boolean overviewFlag;

	/** Debug test mode deadline (System.currentTimeMillis), 0 = off. */
	private static long forceUntilMs;

	private static boolean firstTickLogged;
	private static boolean errorLogged;

	public static void init() {
		ParkModClient.LOGGER.info("RideTracker initialized");

		ClientTickEvents.END_CLIENT_TICK.register(RideTracker::tick);

		ClientReceiveMessageEvents.GAME.register((message, overlay) -> {
			// Only non-overlay game messages count, and any whose text contains "ride overview" in
			// any case marks the overview.
			if (!overlay
					&& message.getString().toLowerCase(Locale.ROOT)
							.contains(END_TEXT)) {
				overviewFlag = true;
			}
		});

		ClientPlayConnectionEvents.DISCONNECT.register((handler, client) ->
				reset());
	}

	/** Whether the player is currently riding (state machine view). */
	public static boolean isOnRide() {
		return onRide;
	}

	/** Display name of the current ride, including any variant suffix. */
	public static String rideName() {
		return rideName;
	}

	public static void addEndListener(EndListener listener) {
		END_LISTENERS.add(listener);
	}

	/** Learned-or-default expected time for the current ride. */
	public static long expectedMs() {
		// While test mode runs, the expected time is a fixed 30 seconds.
		if (forceUntilMs > 0) {
			return 30_000L;
		}

		return LearnedRideTimes.expectedMs(key(rideName));
	}

	/** Milliseconds ridden so far: sidebar derived, local as fallback. */
	public static long elapsedMs() {
		if (!onRide) {
			return 0;
		}

		long now = System.currentTimeMillis();

		// Example: the sidebar last showed 65,000 ms and changed 400 ms ago, so this returns
		// 65,400; if it changed 3 s ago, the cap gives 66,000. With no sidebar time or an
		// unreliable one, the local clock since the start is used.
		if (sbElapsedMs >= 0 && !sbUnreliable) {
			return sbElapsedMs
					+ Math.min(now - sbChangedAtMs, FRACTION_CAP_MS);
		}

		return now - startLocalMs;
	}

	/** One-line diagnostic state. */
	public static String describe() {
		return "onRide=" + onRide
				+ " name=[" + rideName + "]"
				+ " sidebarTime=" + sbElapsedMs + "ms"
				+ " unreliable=" + sbUnreliable
				+ " expected=" + expectedMs() + "ms";
	}

	/** Test mode helper: starts a fake ride that ends after a duration. */
	public static void debugForce(long durationMs) {
		// Until the deadline passes, doTick skips all sidebar parsing; the ride then ends through
		// notifyEnd alone, without finish, so nothing is recorded.
		forceUntilMs = System.currentTimeMillis() + durationMs;
		onRide = true;
		rideName = "Test Ride";
		variantSuffix = "";
		startLocalMs = System.currentTimeMillis();
		sbElapsedMs = -1;
		sbUnreliable = false;
		missingTicks = 0;
	}

	private static void tick(Minecraft mc) {
		try {
			doTick(mc);
		} catch (Throwable t) {
			// Throwable is caught so one failure does not escape the tick callback, and only the
			// first is logged, so a failure repeated every tick writes one log entry.
			if (!errorLogged) {
				errorLogged = true;
				ParkModClient.LOGGER.log(Level.SEVERE,
						"RideTracker tick failed", t);
			}
		}
	}

	private static void doTick(Minecraft mc) {
		if (!firstTickLogged) {
			firstTickLogged = true;
			ParkModClient.LOGGER.info("RideTracker tick is running");
		}
		// With no world or player, all state is cleared on every tick.
		if (mc.level == null || mc.player == null) {
			reset();

			return;
		}

		// test mode fakes the ride end after the requested duration
		if (forceUntilMs > 0) {
			if (System.currentTimeMillis() < forceUntilMs) {
				return;
			}

			forceUntilMs = 0;
			onRide = false;
			notifyEnd();

			return;
		}

		Parsed info = parse(ScoreboardReader.sidebarLines(mc));
		boolean overview = overviewFlag || overviewScreenOpen(mc);

		// The flag is cleared on every tick whether or not it was used, so a message seen while
		// not on a ride cannot end a later ride.
		overviewFlag = false;

		if (!onRide) {
			if (info == null) {
				// Only a tick with no section ends the wait, so the section that just finished
				// cannot restart the same ride.
				waitForClear = false;

				return;
			}

			if (waitForClear || overview) {
				return;
			}

			start(info);
		} else {
			if (info != null) {
				missingTicks = 0;

				update(info);
			} else {
				// missingTicks counts consecutive ticks without the section, and any successful
				// parse resets it to 0.
				missingTicks++;
			}

			// The overview is checked after update, so a sidebar value parsed on the same tick
			// still counts; at 61 missing ticks the ride ends without recording.
			if (overview) {
				finish(true);
			} else if (missingTicks > MISSING_LIMIT_TICKS) {
				finish(false);
			}
		}
	}

	private static boolean overviewScreenOpen(Minecraft mc) {
		Object screen = Compat.currentScreen(mc);

		return screen instanceof Screen s
				&& s.getTitle().getString().toLowerCase(Locale.ROOT)
						.contains(END_TEXT);
	}

	private static void start(Parsed info) {
		onRide = true;
		startLocalMs = System.currentTimeMillis();
		sbElapsedMs = -1;
		sbUnreliable = false;
		missingTicks = 0;

		// rides sharing one sidebar name are told apart by the seat the
		// player sits in at the start
		variantSuffix = RideVariants.suffixFor(info.name());
		// The variant is chosen once here, from the block the player stands on when the ride
		// starts.
		rideName = info.name() + variantSuffix;

		update(info);

		ParkModClient.LOGGER.info("[ridelearn] started: " + rideName
				+ " (sidebar time " + info.elapsedMs()
				+ " ms, expected " + expectedMs() + " ms)");
	}

	private static void update(Parsed info) {
		// the variant chosen at the start is kept for the whole ride
		rideName = info.name() + variantSuffix;

		long t = info.elapsedMs();

		if (t < 0) {
			// A section without a parsable time line leaves the previous sidebar time in place.
			return;
		}

		// elapsed going backwards means the sidebar time can no longer be
		// trusted for this ride
		if (sbElapsedMs >= 0 && t < sbElapsedMs - 1_500L) {
			sbUnreliable = true;
		}

		// sbChangedAtMs moves only when the value changes, so the fraction added in elapsedMs
		// grows between sidebar updates.
		if (t != sbElapsedMs) {
			sbElapsedMs = t;
			sbChangedAtMs = System.currentTimeMillis();
		}
	}

	private static void finish(boolean overview) {
		// Elapsed time is read before onRide is cleared, because elapsedMs returns 0 when not on a
		// ride.
		long ms = elapsedMs();
		String key = key(rideName);
		String status;

		if (key.isEmpty()) {
			status = "the ride had no name";
		} else if (overview) {
			status = "ended with the Ride Overview: " + LearnedRideTimes.record(
					key, ms);
		} else {
			status = "ended WITHOUT the Ride Overview (the sidebar section "
					+ "disappeared), so the time was not saved locally and "
					+ "may be inaccurate";
		}

		ParkModClient.LOGGER.info("[ridelearn] ended: " + rideName
				+ " ms=" + ms + " - " + status);

		// Rides without a name skip the early-exit check.
		if (!key.isEmpty() && forceUntilMs == 0) {
			EarlyExitAlert.check(rideName, ms, expectedMs());
		}

		ParkStats.rideDone(rideName, ms);

		onRide = false;
		waitForClear = true;
		missingTicks = 0;
		notifyEnd();
	}

	private static void notifyEnd() {
		for (EndListener l : END_LISTENERS) {
			l.onRideEnd();
		}
	}

	private static void reset() {
		onRide = false;
		waitForClear = false;
		rideName = "";
		variantSuffix = "";
		sbElapsedMs = -1;
		sbUnreliable = false;
		missingTicks = 0;
		overviewFlag = false;
	}

	/** Lowercase stripped name, same key used for storage and lookup. */
	private static String key(String name) {
		// This uses the same code strip and lowercasing as the remote file keys, so both tables
		// share keys; a variant suffix stays in the key, so "Ride - Left" becomes "ride - left".
		return name == null
				? ""
				: name.replaceAll("(?i)§[0-9a-fk-orx]", "").trim()
				.toLowerCase(Locale.ROOT);
	}

	/**
	 * Finds the "current ride" marker line and returns the ride name below
	 * it plus the elapsed milliseconds from a following "Time" line.
	 */
	private static Parsed parse(List<String> sidebarLines) {
		for (int i = 0; i < sidebarLines.size(); i++) {
			if (!sidebarLines.get(i).toLowerCase(Locale.ROOT)
					.contains(START_TEXT)) {
				continue;
			}

			// name first, then a time line within the next few lines
			String name = "";
			long elapsed = -1;

			// At most four lines below the marker are scanned: the first non-empty line is the
			// name, and the first later line that parses as a time gives elapsed, which otherwise
			// stays -1.
			for (int j = i + 1; j < sidebarLines.size() && j <= i + 4; j++) {
				String line = sidebarLines.get(j);

				if (line.isEmpty()) {
					continue;
				}

				if (name.isEmpty()) {
					name = line;
				} else {
					long t = parseTime(line);

					if (t >= 0) {
						elapsed = t;

						break;
					}
				}
			}

			// Only the first marker line is used, and a marker with no name below it counts as no
			// section.
			return name.isEmpty() ? null : new Parsed(name, elapsed);
		}

		return null;
	}

	private static final Pattern UNITS =
			Pattern.compile("(\\d+)\\s*([hms])");
	private static final Pattern CLOCK =
			Pattern.compile("(\\d+):(\\d{1,2})(?::(\\d{1,2}))?");

	/** Parses a {@code Time: 1m 5s} style line into milliseconds, or -1. */
	private static long parseTime(String line) {
		String lower = line.toLowerCase(Locale.ROOT);

		if (!lower.startsWith("time")) {
			return -1;
		}

		int colon = lower.indexOf(':');

		if (colon < 0) {
			return -1;
		}

		String value = lower.substring(colon + 1).trim();

		// units like "1m 5s"
		Matcher units = UNITS.matcher(value);
		long total = 0;
		boolean found = false;

		while (units.find()) {
			found = true;

			long n = Long.parseLong(units.group(1));

			// Example: "Time: 1m 5s" gives 60,000 + 5,000 = 65,000 ms; since the pattern allows
			// only h, m or s, the default branch is seconds.
			total += switch (units.group(2)) {
				case "h" -> n * 3_600_000L;
				case "m" -> n * 60_000L;
				default -> n * 1_000L;
			};
		}

		if (found) {
			return total;
		}

		// clock format M:SS or H:MM:SS
		Matcher clock = CLOCK.matcher(value);

		if (clock.find()) {
			long a = Long.parseLong(clock.group(1));
			long b = Long.parseLong(clock.group(2));

			if (clock.group(3) != null) {
				return a * 3_600_000L + b * 60_000L
						+ Long.parseLong(clock.group(3)) * 1_000L;
			}

			// Two groups are read as minutes and seconds, so "2:07" gives 127,000 ms; three groups
			// are read as hours, minutes and seconds.
			return a * 60_000L + b * 1_000L;
		}

		return -1;
	}
}
