package com.ralrarex.visionsfantastic.mickey;

import com.ralrarex.visionsfantastic.ParkModClient;
import com.ralrarex.visionsfantastic.utils.RemoteDataFile;

import java.util.ArrayList;
import java.util.List;

/**
 * Remote mickey clue table, served as {@code dl/mickey_clues.dat}.
 *
 * <p>Line format: {@code riddle text @ x , y , z} (separator is an at-sign; the numbers may be separated by
 * commas, pipes or whitespace). The riddle text is a substring of the quest description; it is normalized on
 * parse, so raw clue text including color codes, apostrophe variants and punctuation can be pasted as is.
 * Lines with bad numbers, too-short text or out-of-world coordinates are skipped. {@code #} starts a comment.
 */
public final class MickeyCluesRemote {
    private MickeyCluesRemote() {}

    private static final String DATA_URL = System.getProperty("parkmod.dataUrl", "http://203.0.113.10:25579") + "/dl/mickey_clues.dat";

    /** Separates the riddle text from the coordinates. */
    private static final char SEPARATOR = '@';

    /** Clue texts also act as match substrings; anything shorter risks false
     *  positives inside ordinary quest text. */
    private static final int MIN_TEXT_LENGTH = 12;

    /** Nothing should point outside the playable world. */
    private static final double MAX_COORD = 30_000_000;

    private static volatile List<MickeyClues.Clue> clues = List.of();
    private static final RemoteDataFile FILE = new RemoteDataFile("mickeydata", DATA_URL,
            "parkmod_mickey_clues.dat", MickeyCluesRemote::apply);

    public static void init() {
        FILE.init();
        ParkModClient.LOGGER.info("MickeyCluesRemote initialized: " + clues.size() + " cached clues");
    }

    /** Latest successfully parsed table, empty until the first one lands. */
    public static List<MickeyClues.Clue> all() {
        return clues;
    }

    public static void checkNow() {
        FILE.checkNow();
    }

    /** One-line status text. */
    public static String describe() {
        return clues.size() + " clues, " + FILE.describe();
    }

    private static boolean apply(String text) {
        List<MickeyClues.Clue> out = new ArrayList<>();
        int bad = 0;
        for (String raw : text.split("\\R")) {
            String line = raw.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;

            // The last separator marks where the coordinate block starts.
            int at = line.lastIndexOf(SEPARATOR);
            String[] nums = at <= 0 ? new String[0] : line.substring(at + 1).trim().split("[|,\\s]+");
            if (nums.length != 3) {
                bad++;
                continue;
            }
            try {
                double x = Double.parseDouble(nums[0]);
                double y = Double.parseDouble(nums[1]);
                double z = Double.parseDouble(nums[2]);
                String clueText = MickeyClues.normalize(line.substring(0, at));
                if (clueText.length() < MIN_TEXT_LENGTH || !Double.isFinite(x) || !Double.isFinite(y)
                        || !Double.isFinite(z) || Math.abs(x) > MAX_COORD || Math.abs(y) > MAX_COORD
                        || Math.abs(z) > MAX_COORD) {
                    bad++;
                    continue;
                }
                // Coordinates are floor-based block coords; point at the block's centre.
                out.add(new MickeyClues.Clue(clueText, x + 0.5, y + 0.5, z + 0.5));
            } catch (NumberFormatException e) {
                bad++;
            }
        }
        if (bad > 0) ParkModClient.LOGGER.warning("[mickeydata] skipped " + bad + " invalid lines");
        if (out.isEmpty()) return false; // keep the previous table
        clues = List.copyOf(out);
        return true;
    }
}
