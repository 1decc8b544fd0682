package unnamed;

import evertone.tests.otoscope.OtoscopeHolder;

import java.util.ArrayList;

/**
 * Represents a patient with test results, notes and contact data.
 */
public final class Patient2 implements Comparable {

    /**
     * Whether data has changed.
     */
    private boolean dirty = false;

    /**
     * Each patient gets its own fresh series objects, because these initializers run per instance.
     */
    public ThresholdSeries[] audiometryTests = {
        new ThresholdSeries(1, 1),
        new ThresholdSeries(2, 1),
        new ThresholdSeries(1, 3),
        new ThresholdSeries(2, 3),
        new ThresholdSeries(1, 2),
        new ThresholdSeries(2, 2),
        new ThresholdSeries(3, 2)
    };

    public ThresholdSeries[] highFrequencyTests = {
        new ThresholdSeries(1, 1),
        new ThresholdSeries(2, 1)
    };

    public ThresholdSeries[] autoTests = {
        new ThresholdSeries(1, 1),
        new ThresholdSeries(2, 1)
    };

    public ThresholdSeries[] speechTests = {
        new ThresholdSeries(1, 1),
        new ThresholdSeries(2, 1),
        new ThresholdSeries(1, 3),
        new ThresholdSeries(2, 3),
        new ThresholdSeries(1, 2),
        new ThresholdSeries(2, 2),
        new ThresholdSeries(3, 2)
    };

    public ArrayList visits;

    /**
     * The otoscope picture chosen for the left ear (channel 1) or {@code null} if not present.
     */
    public byte[] audiogramImage = null;

    /**
     * The otoscope picture chosen for the right ear (channel 2) or {@code null} if not present.
     */
    public byte[] tympanogramImage = null;

    /**
     * Every otoscope picture of the session, with its ear and its selected and report flags.
     */
    public ArrayList<OtoscopeHolder> notes = new ArrayList<>();

    /**
     * Tympanometry of each ear: pressure, volume, compliance and type.
     */
    public String leftPressure = "";

    public String leftVolume = "";

    public String leftCompliance = "";

    public String leftType = "";

    public String rightPressure = "";

    public String rightVolume = "";

    public String rightCompliance = "";

    public String rightType = "";

    public int patientNumber = -1;

    /**
     * Key for sorting; patients are ordered by it in descending order.
     */
    public String sortKey = AudiogramHelper.todayString();

    /**
     * The report comments.
     */
    public String remarks = "";

    public final void clearDirty() {
        if (dirty) {
            dirty = false;
        }
    }

    /**
     * True only when the record changed and holds some content, so a changed but empty record is
     * never reported as needing a save.
     */
    public final boolean needsSave() {
        if (dirty) {
            return hasContent();
        }
        return false;
    }

    public final void markDirty() {
        if (!dirty) {
            dirty = true;
        }
    }

    /**
     * True if any audiometry, high-frequency, speech or auto-test series has results, any text field is
     * non-empty, or an image is present; remarks, notes, visits and patientNumber are not checked.
     */
    private boolean hasContent() {
        for (ThresholdSeries audiometryTest : audiometryTests) {
            if (!audiometryTest.results.isEmpty()) {
                return true;
            }
        }
        for (ThresholdSeries highFrequencyTest : highFrequencyTests) {
            if (!highFrequencyTest.results.isEmpty()) {
                return true;
            }
        }
        for (ThresholdSeries speechTest : speechTests) {
            if (!speechTest.results.isEmpty()) {
                return true;
            }
        }
        for (ThresholdSeries autoTest : autoTests) {
            if (!autoTest.results.isEmpty()) {
                return true;
            }
        }

        if (leftType.isEmpty() && leftCompliance.isEmpty() && leftVolume.isEmpty() && leftPressure.isEmpty() && rightType.isEmpty()
                && rightCompliance.isEmpty() && rightVolume.isEmpty() && rightPressure.isEmpty()) {
            return audiogramImage != null || tympanogramImage != null;
        }

        return true;
    }

    @Override
    public final int compareTo(Object o) {
        // Compares the other key with this one, reversing natural order: with keys "a" and "b",
        // the "b" patient sorts first.
        return ((Patient2) o).sortKey.compareTo(sortKey);
    }
}
