/*
 * Stores permissible background noise limits per frequency in static state.
 * LevelPair.loadThresholds clears the table and adds rows, and initTable must then run to check
 * them and build the sorted frequency list. getValue uses that list to find the row for the
 * nearest listed frequency, and it returns 0 until initTable has succeeded.
 */
package unnamed;

import java.util.Map;
import java.util.TreeMap;

/**
 * Maximum permissible background noise per audiometric frequency, in dB, as read from
 * BackgroundNoiseData.xml by LevelPair.loadThresholds. Column 0 is for headphones, 1 for insert
 * earphones and 2 for headphones inside earmuffs (AppConfig.peltor). The auto test compares the
 * noise meter with it.
 */
public final class CalibrationTable {

    /**
     * A TreeMap keeps keys ascending, so frequencies comes out sorted; a repeated frequency
     * replaces the earlier row.
     */
    private static final TreeMap<Integer, int[]> rows = new TreeMap<>();

    private static int[] frequencies = new int[0];

    private CalibrationTable() {
    }

    static void clear() {
        rows.clear();
        // Emptying the list makes getValue return 0 until initTable runs again.
        frequencies = new int[0];
    }

    static void addRow(int frequency, int[] values) {
        rows.put(frequency, values);
    }

    /**
     * Builds the lookup from the loaded rows. Fails when nothing was loaded, so a missing or empty
     * file is reported at start.
     */
    public static void initTable() {
        if (rows.isEmpty()) {
            throw new IllegalStateException("BackgroundNoiseData.xml holds no limits");
        }
        frequencies = new int[rows.size()];
        int i = 0;
        for (Map.Entry<Integer, int[]> row : rows.entrySet()) {
            if (row.getValue().length != 3) {
                throw new IllegalStateException("BackgroundNoiseData.xml: 3 values needed at " + row.getKey() + " Hz");
            }
            frequencies[i++] = row.getKey();
        }
    }

    /**
     * The limit for the listed frequency nearest to the given one (on a log scale), or 0 before
     * initTable has run.
     */
    public static int getValue(int frequency, int column) {
        if (frequencies.length == 0) {
            return 0;
        }
        int nearest = frequencies[0];
        for (int f : frequencies) {
            // The comparison is on a log scale: for 700 Hz between 500 and 1000, |ln(500/700)| =
            // 0.34 beats |ln(1000/700)| = 0.36, so 500 wins. On a tie the lower frequency stays,
            // because the test is strict. max(frequency, 1) keeps the ratio finite for 0 or
            // negative input.
            if (Math.abs(Math.log((double) f / Math.max(frequency, 1)))
                    < Math.abs(Math.log((double) nearest / Math.max(frequency, 1)))) {
                nearest = f;
            }
        }
        // A column outside 0 to 2 throws ArrayIndexOutOfBoundsException.
        return rows.get(nearest)[column];
    }
}
