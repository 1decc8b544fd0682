/*
 * Holds one transducer's calibration for CalibrationTable3: a list of per-frequency SignalParams
 * plus six noise and speech corrections and six done-flags, two per kind, one for each channel.
 * createEntries builds the frequency list from the level limits in AudiogramHelper, and it must
 * run before addLevel or addCorrection, which look an entry up by frequency and fail when it is
 * missing. Both add to an existing value rather than set it, so repeated calibration steps
 * accumulate.
 */
package unnamed;

import java.util.ArrayList;

/**
 * One transducer's calibration entry in CalibrationTable3: one SignalParams per frequency the
 * transducer can play (ampIndex holds the frequency), plus the noise and speech corrections.
 * Each value has two slots chosen by the "second" flag (the second, right channel, or the first).
 */
public final class AudiometryChannel {

    public final String name;
    /** Pink noise calibrated (first channel); corrections in leftLevel (second) and boneThreshold (first). */
    public boolean masked;
    /** White noise calibrated (first channel); corrections in boneLevel (second) and rightLevel (first). */
    public boolean calibrated;
    /** Speech calibrated (first channel); corrections in rightThreshold (second) and leftThreshold (first). */
    public boolean tested;
    /** The same three flags for the second (right) channel. */
    public boolean maskedSecond, calibratedSecond, testedSecond;
    public double leftLevel;
    public double rightLevel;
    public double boneLevel;
    public double boneThreshold;
    public double leftThreshold;
    public double rightThreshold;
    /** SignalParams per frequency, in ascending frequency order. */
    public final ArrayList<SignalParams> entries = new ArrayList<>();

    public AudiometryChannel(String name) {
        this.name = name;
    }

    /**
     * Creates one entry per audiometric frequency that the transducer can play (its level limit is
     * above 0, so bone has no 125 and 8000 Hz entries); the high-frequency transducer also gets the
     * extended frequencies. Existing entries are replaced.
     */
    public void createEntries() {
        entries.clear();
        // Compared with AppConfig.hfTransducer ignoring case; only that transducer gets entries at
        // the extended frequencies.
        boolean hf = name.equalsIgnoreCase(AppConfig.getInstance().hfTransducer);
        for (int f : UiConstants.audiometricFrequencies)
            addEntry(f);
        if (hf)
            for (int f : UiConstants.extendedFrequencies)
                addEntry(f);
    }

    private void addEntry(int frequency) {
        // Code 1 is neither bone nor free field, so the table is picked by the name alone. A bone
        // or free-field name gets 0 at the extended frequencies and adds no entries there.
        if (AudiogramHelper.limitForFrequency(frequency, 1, name, false) > 0)
            entries.add(new SignalParams(frequency));
    }

    /**
     * Marks the tone calibration at the frequency as done and adds dB to its level: running and
     * offsetDb for the second channel, enabled and levelDb for the first.
     */
    public void addLevel(int frequency, double dB, boolean second) throws Exception {
        SignalParams entry = entry(frequency);
        if (second) {
            entry.running = true;
            // The dB is added, not assigned: two calls of 2.5 raise the value by 5.
            entry.offsetDb += dB;
        } else {
            entry.enabled = true;
            entry.levelDb += dB;
        }
    }

    /**
     * Marks the narrow-band noise calibration at the frequency as done and adds dB to its
     * correction: active and maxLevel for the second channel, paused and minLevel for the first.
     */
    public void addCorrection(int frequency, double dB, boolean second) throws Exception {
        SignalParams entry = entry(frequency);
        if (second) {
            entry.active = true;
            entry.maxLevel += dB;
        } else {
            entry.paused = true;
            entry.minLevel += dB;
        }
    }

    private SignalParams entry(int frequency) throws Exception {
        for (SignalParams entry : entries)
            if (entry.ampIndex == frequency)
                return entry;
        // The message is the transducer and frequency, for example "<name>: 8000" when that
        // transducer has no 8000 Hz entry.
        throw new Exception(name + ": " + frequency);
    }
}
