package com.ralrarex.visionsfantastic.mickey;

import java.util.Locale;
import java.util.Optional;

/** Maps Mickey hunt quest riddle text to the coordinates of the present it points
 *  at. Clue text and coordinates come from {@link MickeyCluesRemote}.
 *  Matching is a whole-text scan on normalized text (see {@link #normalize}):
 *  quest lines can arrive one chat message per line, so every known clue is
 *  tested as a substring of the captured text. */
public final class MickeyClues {
    private MickeyClues() {}

    /** @param normalizedText lowercase text the captured riddle must contain */
    public record Clue(String normalizedText, double x, double y, double z) {}

    /** The clue whose text appears in {@code normalizedText}, or empty. */
    public static Optional<Clue> match(String normalizedText) {
        for (Clue c : MickeyCluesRemote.all()) {
            if (!c.normalizedText().isEmpty() && normalizedText.contains(c.normalizedText())) return Optional.of(c);
        }
        return Optional.empty();
    }

    /** Strip section-sign color codes, drop apostrophe variants so apostrophe-less
     *  renderings match, collapse other symbols and whitespace into single spaces.
     *  Lowercase for case-insensitive matching. */
    public static String normalize(String s) {
        return s.replaceAll("(?i)\u00A7[0-9a-fk-orx]", "")
                .replaceAll("[\u2019\u2018'`\u00B4]", "")
                .replaceAll("[^\\p{L}\\p{N}]+", " ")
                .trim().toLowerCase(Locale.ROOT);
    }
}
