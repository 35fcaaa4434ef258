/*
 * Turns the client scoreboard into plain text lines for each display slot, in the order the
 * sidebar sorts them: score descending, then owner name ignoring case. linesBySlot visits the
 * sidebar slot first and then the others, formats each visible entry with its team formatting and
 * cleans the text. sidebarLines then chooses from that map the slot holding the ride marker.
 * rawSidebar skips cleaning and keeps formatting codes.
 */
package com.ralrarex.visionsfantastic.ride;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.world.scores.DisplaySlot;
import net.minecraft.world.scores.Objective;
import net.minecraft.world.scores.PlayerScoreEntry;
import net.minecraft.world.scores.PlayerTeam;
import net.minecraft.world.scores.Scoreboard;

/**
 * Reads scoreboard lines in the same top-to-bottom, team-formatted order
 * the in-game sidebar renders, using vanilla's own team formatting.
 */
public final class ScoreboardReader {
	private static final String MARKER = "current ride";

	private ScoreboardReader() {
	}

	/**
	 * Returns the display slot lines that contain the ride marker, so a
	 * scoreboard shown in another slot is still read. Otherwise falls back
	 * to the sidebar slot, then to any slot, else an empty list.
	 */
	public static List<String> sidebarLines(Minecraft mc) {
		Map<String, List<String>> slots = linesBySlot(mc);

		// Slots are searched in map order, sidebar first, so when several slots show the marker,
		// the sidebar wins.
		for (List<String> lines : slots.values()) {
			for (String line : lines) {
				if (line.toLowerCase(Locale.ROOT).contains(
						MARKER)) {
					return lines;
				}
			}
		}

		for (Map.Entry<String, List<String>> e : slots.entrySet()) {
			if (e.getKey().startsWith("SIDEBAR")) {
				return e.getValue();
			}
		}

		// The fallback is the first slot in DisplaySlot order after the sidebar; with no objective
		// anywhere, an empty list is returned.
		return slots.isEmpty()
				? new ArrayList<>()
				: slots.values().iterator().next();
	}

	/** @return every display slot with an objective and its cleaned lines. */
	public static Map<String, List<String>> linesBySlot(Minecraft mc) {
		Map<String, List<String>> out = new LinkedHashMap<>();

		if (mc.level == null) {
			return out;
		}

		Scoreboard sb = mc.level.getScoreboard();
		List<DisplaySlot> order = new ArrayList<>();

		// Putting SIDEBAR first fixes the LinkedHashMap order that sidebarLines relies on.
		order.add(DisplaySlot.SIDEBAR);

		for (DisplaySlot slot : DisplaySlot.values()) {
			if (slot != DisplaySlot.SIDEBAR) {
				order.add(slot);
			}
		}

		for (DisplaySlot slot : order) {
			Objective objective = sb.getDisplayObjective(slot);

			if (objective == null) {
				continue;
			}

			List<String> lines = new ArrayList<>();

			for (String raw : rawLines(sb, objective)) {
				lines.add(clean(raw));
			}

			// Keys hold the slot name and objective name, and sidebarLines looks for the "SIDEBAR"
			// prefix.
			out.put(slot.name() + " (" + objective.getName() + ")", lines);
		}

		return out;
	}

	/** Diagnostic path: formatted sidebar lines with color codes intact. */
	public static List<String> rawSidebar(Minecraft mc) {
		if (mc.level == null) {
			return new ArrayList<>();
		}

		Scoreboard sb = mc.level.getScoreboard();
		Objective objective = sb.getDisplayObjective(DisplaySlot.SIDEBAR);

		return objective == null ? new ArrayList<>() : rawLines(sb, objective);
	}

	/** @return formatted text per score entry, top of the sidebar first. */
	private static List<String> rawLines(Scoreboard sb, Objective objective) {
		List<String> out = new ArrayList<>();
		List<PlayerScoreEntry> entries = new ArrayList<>();

		for (PlayerScoreEntry e : sb.listPlayerScores(objective)) {
			// Hidden entries are dropped so that only rendered lines remain.
			if (!e.isHidden()) {
				entries.add(e);
			}
		}

		// sidebar sort order: score descending, name ascending
		entries.sort((a, b) -> {
			int c = Integer.compare(b.value(), a.value());

			return c != 0
					? c
					: String.CASE_INSENSITIVE_ORDER.compare(a.owner(),
					b.owner());
		});

		for (PlayerScoreEntry e : entries) {
			PlayerTeam team = sb.getPlayersTeam(e.owner());
			// An entry's own display text takes priority over its owner name.
			Component base = e.display() != null
					? e.display()
					: e.ownerName();

			out.add(PlayerTeam.formatNameForTeam(team, base).getString());
		}

		return out;
	}

	/** Strips formatting codes, private-use icons, control characters and leading symbols. */
	private static String clean(String s) {
		// The non-breaking space becomes a plain space first so the whitespace fold and trim catch
		// it. Example: "§e» §fSpace Ride" loses its codes, then the leading "» ", and becomes
		// "Space Ride".
		return s
				.replace('\u00A0', ' ')
				.replaceAll("(?i)§[0-9a-fk-orx]", "")
				.replaceAll("[\\uE000-\\uF8FF\\p{Cntrl}]", "")
				.replaceAll("\\s+", " ")
				.trim()
				.replaceAll("^[^\\p{L}\\p{N}]+", "");
	}
}
