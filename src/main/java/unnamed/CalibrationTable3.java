/*
 * Holds the calibration record of each audiometer transducer, read from the device by load, and
 * lets callers update or query it by transducer name. Each public method except load and
 * getTransducerNames first walks the list and takes the first channel whose name matches
 * case-insensitively. When none matches, the bare exception thrown in the loop is caught and
 * replaced by a localized not-found message; any other exception inside the try gets the same
 * message. Until load has run the list is empty, so every lookup throws.
 */
package unnamed;

import java.util.ArrayList;
import java.util.ResourceBundle;

public final class CalibrationTable3 {

    public String date; // last calibration date
    /**
     * Filled by load from the device reply and printed there; nothing in this class reads it back.
     */
    private String technician;
    /**
     * Raw list of AudiometryChannel entries in device order. load appends without clearing, so a
     * second load adds duplicates and lookups then hit the earlier copy.
     */
    private final ArrayList transducers = new ArrayList();
    /**
     * Message bundle fetched when the table is created and used only for the error texts.
     */
    private ResourceBundle bundle = AppConfig.getInstance().messages;

    /**
     * The dialog passes its chart frequency as level, so the error text labels it as a frequency.
     * The value is added through the channel's addLevel, and an exception from addLevel is
     * reported with the same not-found text.
     */
    public final void setLevel(String transducer, int level, double dB, boolean second) throws Exception {
        try {
            java.util.Iterator i = transducers.iterator();
            AudiometryChannel channel;
            do {
                if (!i.hasNext()) {
                    throw new Exception();
                }
                channel = (AudiometryChannel) i.next();
            } while (!channel.name.equalsIgnoreCase(transducer));
            channel.addLevel(level, dB, second);
        } catch (Exception d) {
            throw new Exception(bundle.getString("cali_not_found") + ". " + bundle.getString("transducer") + ": " + transducer + " "
                    + bundle.getString("frequency") + ": " + level);
        }
    }

    /**
     * Same lookup as setLevel, but the value goes through addCorrection; the dialog uses this for
     * narrow-band noise.
     */
    public final void setAltLevel(String transducer, int level, double dB, boolean second) throws Exception {
        try {
            java.util.Iterator i = transducers.iterator();
            AudiometryChannel channel;
            do {
                if (!i.hasNext()) {
                    throw new Exception();
                }
                channel = (AudiometryChannel) i.next();
            } while (!channel.name.equalsIgnoreCase(transducer));
            channel.addCorrection(level, dB, second);
        } catch (Exception d) {
            throw new Exception(bundle.getString("cali_not_found") + ". " + bundle.getString("transducer") + ": " + transducer + " "
                    + bundle.getString("frequency") + ": " + level);
        }
    }

    /**
     * Codes 5, 6 and 7 each set one flag of the channel's ear (second or first) and add dB to one
     * of two fields, chosen by second. Values accumulate: saving 2.5 and then 1.0 under the same code raises the field by
     * 3.5. Any other code leaves the channel unchanged but still counts as found. The error text
     * here names no level.
     */
    public final void setFlag(String transducer, double dB, int code, boolean second) throws Exception {
        try {
            java.util.Iterator i = transducers.iterator();
            AudiometryChannel channel;
            do {
                if (!i.hasNext()) {
                    throw new Exception();
                }
                channel = (AudiometryChannel) i.next();

            } while (!channel.name.equalsIgnoreCase(transducer));
            // An unknown transducer throws before reaching the switch, so no flag or field changes
            // in that case.
            switch (code) {
                case 5: // '\005'
                    if (second) channel.maskedSecond = true; else channel.masked = true;
                    if (second) {
                        channel.leftLevel += dB;
                    } else {
                        channel.boneThreshold += dB;
                    }
                    break;
                case 6: // '\006'
                    if (second) channel.calibratedSecond = true; else channel.calibrated = true;
                    if (second) {
                        channel.boneLevel += dB;
                    } else {
                        channel.rightLevel += dB;
                    }
                    break;
                case 7: // '\007'
                    if (second) channel.testedSecond = true; else channel.tested = true;
                    if (second) {
                        channel.rightThreshold += dB;
                    } else {
                        channel.leftThreshold += dB;
                    }
                    break;
            }
        } catch (Exception d) {
            throw new Exception(bundle.getString("cali_not_found") + ". " + bundle.getString("transducer") + ": " + transducer + " "
                    + bundle.getString("frequency"));
        }
    }

    /**
     * An unknown transducer throws, but a known one without an entry whose ampIndex equals level
     * returns false. With second set the entry's running flag is returned, otherwise its enabled
     * flag.
     */
    public final boolean isEnabled(String transducer, int level, boolean second) throws Exception {
        try {
            java.util.Iterator i = transducers.iterator();
            AudiometryChannel channel;
            do {
                if (!i.hasNext()) {
                    throw new Exception();
                }
                channel = (AudiometryChannel) i.next();
            } while (!channel.name.equalsIgnoreCase(transducer));
            final java.util.Iterator _iter = channel.entries.iterator();
            SignalParams entry;
            do {
                if (!_iter.hasNext()) {
                    return false;
                }
                entry = (SignalParams) _iter.next();
            } while (entry.ampIndex != level);
            if (second) {
                return entry.running;
            }
            return entry.enabled;
        } catch (Exception d) {
            throw new Exception(bundle.getString("cali_not_found") + ". " + bundle.getString("transducer") + ": " + transducer + " "
                    + bundle.getString("frequency") + ": " + level);
        }
    }

    /**
     * Returns the first entry after the one matching level whose flag is false, where the flag is
     * running for second and enabled otherwise. If no such entry follows, the list is scanned
     * again from the start, and that pass may return the level's own entry. Example: ampIndex 250,
     * 500, 1000, 2000 with enabled true, false, true, true and level 1000: 2000 is enabled, so the
     * second pass returns 500. If every entry is set, level comes back unchanged.
     */
    public final int findChannel(String transducer, int level, boolean second) throws Exception {
        try {
            java.util.Iterator iterator = transducers.iterator();
            AudiometryChannel channel;
            do {
                if (!iterator.hasNext()) {
                    throw new Exception();
                }
                channel = (AudiometryChannel) iterator.next();
            } while (!channel.name.equalsIgnoreCase(transducer));
            boolean found = false;
            java.util.Iterator _iter = channel.entries.iterator();
            while (_iter.hasNext()) {
                SignalParams entry = (SignalParams) _iter.next();
                // found becomes true at the matching entry and stays true, so every later entry is
                // tested. A level with no match leaves found false and falls through to the second
                // pass.
                if (found || entry.ampIndex == level) {
                    boolean isEnabled;
                    if (second) {
                        isEnabled = entry.running;
                    } else {
                        isEnabled = entry.enabled;
                    }
                    if (found && !isEnabled) {
                        return entry.ampIndex;
                    }
                    found = true;
                }
            }

            _iter = channel.entries.iterator();
            while (_iter.hasNext()) {
                SignalParams entry = (SignalParams) _iter.next();
                boolean isEnabled;
                if (second) {
                    isEnabled = entry.running;
                } else {
                    isEnabled = entry.enabled;
                }
                if (!isEnabled) {
                    return entry.ampIndex;
                }
            }

            return level;
        } catch (Exception d) {
            throw new Exception(bundle.getString("cali_not_found") + ". " + bundle.getString("transducer") + ": " + transducer + " "
                    + bundle.getString("frequency") + ": " + level);
        }
    }

    /**
     * Same search as findChannel, but the flag tested is active for second and paused otherwise.
     */
    public final int findOtherChannel(String transducer, int level, boolean second) throws Exception {
        try {
            final java.util.Iterator i = transducers.iterator();
            AudiometryChannel channel;
            do {
                if (!i.hasNext()) {
                    throw new Exception();
                }
                channel = (AudiometryChannel) i.next();
            } while (!channel.name.equalsIgnoreCase(transducer));
            boolean found = false;
            java.util.Iterator iterator = channel.entries.iterator();
            SignalParams entry;
            while (iterator.hasNext()) {
                entry = (SignalParams) iterator.next();

                if (found || entry.ampIndex == level) {
                    final boolean isActive = second ? entry.active : entry.paused;
                    if (found && !isActive) {
                        return entry.ampIndex;
                    }
                    found = true;
                }
            }

            iterator = channel.entries.iterator();
            while (iterator.hasNext()) {
                entry = (SignalParams) iterator.next();
                final boolean isActive = second ? entry.active : entry.paused;
                if (!isActive) {
                    return entry.ampIndex;
                }
            }

            return level;
        } catch (Exception d) {
            throw new Exception(bundle.getString("cali_not_found") + ". " + bundle.getString("transducer") + ": " + transducer + " "
                    + bundle.getString("frequency") + ": " + level);
        }
    }

    /**
     * Names in load order; the array is empty before load.
     */
    public final String[] getTransducerNames() {
        final String s[] = new String[transducers.size()];
        for (int i = 0; i < s.length; i++) {
            s[i] = ((AudiometryChannel) transducers.get(i)).name;
        }
        return s;
    }

    /**
     * The lookup runs first, so an unknown transducer throws even when second is set. A known one
     * returns maskedSecond for second and masked otherwise. isSecondFlag and isThirdFlag follow the
     * same pattern with calibrated and tested.
     */
    public final boolean isFirstFlag(String transducer, boolean second) throws Exception {
        try {
            final java.util.Iterator i = transducers.iterator();
            AudiometryChannel channel;
            do {
                if (!i.hasNext()) {
                    throw new Exception();
                }
                channel = (AudiometryChannel) i.next();
            } while (!channel.name.equalsIgnoreCase(transducer));
            if (second) {
                return channel.maskedSecond;
            }
            return channel.masked;
        } catch (Exception d) {
            throw new Exception(bundle.getString("cali_not_found") + ". " + bundle.getString("transducer") + ": " + transducer);
        }
    }

    public final boolean isSecondFlag(String transducer, boolean second) throws Exception {
        try {
            final java.util.Iterator i = transducers.iterator();
            AudiometryChannel channel;
            do {
                if (!i.hasNext()) {
                    throw new Exception();
                }
                channel = (AudiometryChannel) i.next();
            } while (!channel.name.equalsIgnoreCase(transducer));
            if (second) {
                return channel.calibratedSecond;
            }
            return channel.calibrated;
        } catch (Exception d) {
            throw new Exception(bundle.getString("cali_not_found") + ". " + bundle.getString("transducer") + ": " + transducer);
        }
    }

    public final boolean isThirdFlag(String transducer, boolean second) throws Exception {
        try {
            final java.util.Iterator i = transducers.iterator();
            AudiometryChannel channel;
            do {
                if (!i.hasNext()) {
                    throw new Exception();
                }
                channel = (AudiometryChannel) i.next();
            } while (!channel.name.equalsIgnoreCase(transducer));
            if (second) {
                return channel.testedSecond;
            }
            return channel.tested;
        } catch (Exception d) {
            throw new Exception(bundle.getString("cali_not_found") + ". " + bundle.getString("transducer") + ": " + transducer);
        }
    }

    /**
     * Like isEnabled, but returns active for second and paused otherwise. A missing level gives
     * false, and this error text leaves out the frequency.
     */
    public final boolean isChannelReady(String transducer, int level, boolean second) throws Exception {
        try {
            final java.util.Iterator i = transducers.iterator();
            AudiometryChannel channel;
            do {
                if (!i.hasNext()) {
                    throw new Exception();
                }
                channel = (AudiometryChannel) i.next();
            } while (!channel.name.equalsIgnoreCase(transducer));
            final java.util.Iterator _iter = channel.entries.iterator();
            SignalParams entry;
            do {
                if (!_iter.hasNext()) {
                    return false;
                }
                entry = (SignalParams) _iter.next();
            } while (entry.ampIndex != level);

            if (second) {
                return entry.active;
            }
            return entry.paused;
        } catch (Exception d) {
            throw new Exception(bundle.getString("cali_not_found") + ". " + bundle.getString("transducer") + ": " + transducer);
        }
    }

    /**
     * Loads the transducers reported by the audiometer; when a list is given,
     * only the transducers named in it are added.
     */
    public final void load(String excluded[]) {
        // The reply to this first query is ignored. The next two replies are kept as the
        // technician and the date, and the fourth lists the transducers.
        AppState.audiometer.query("<SI0,0>");
        this.technician = AppState.audiometer.query("<RT>");
        System.out.println("Calibrated by: " + this.technician);
        this.date = AppState.audiometer.query("<RD>");
        System.out.println("Calibration Date: " + this.date);
        System.out.println("AddRemoveTransducers 2");
        String s1 = AppState.audiometer.query("<RA>");

        // The reply is split into lines, and each keeps the text after its first colon, trimmed,
        // so "1: Phones" becomes "Phones"; a line without a colon is only trimmed.
        String transducers[] = s1.split("\n");
        String tmpTransducers[] = new String[transducers.length];
        for (int i = 0; i < transducers.length; i++) {
            String transducer;
            int index = transducers[i].indexOf(":");
            if (index != -1) {
                transducer = transducers[i].substring(index + 1).trim();
            } else {
                transducer = transducers[i].trim();
            }
            tmpTransducers[i] = transducer;
            // Stops at the free-field transducer: that entry is kept, later lines are skipped, and
            // their slots stay null. The second loop breaks at the same name before reaching them.
            if (transducer.equalsIgnoreCase(UiConstants.freeFieldLabel)) {
                break;
            }
        }

        for (String transducer : tmpTransducers) {
            // A null list adds every transducer and an empty array adds none; otherwise only names
            // that match a list entry, ignoring case, are added.
            boolean canAdd = excluded == null;
            if (excluded != null) {
                for (String excludeTransducer : excluded) {
                    if (transducer.equalsIgnoreCase(excludeTransducer)) {
                        canAdd = true;
                        break;
                    }
                }
            }

            if (canAdd) {
                AudiometryChannel audiometryChannel = new AudiometryChannel(transducer);
                // Entries are created before the channel is stored, so the level lookups have
                // entries to search.
                audiometryChannel.createEntries();
                this.transducers.add(audiometryChannel);
            }
            // The free-field transducer is still added when the list allows it, and the loop ends
            // right after it.
            if (transducer.equalsIgnoreCase(UiConstants.freeFieldLabel)) {
                break;
            }
        }
    }
}
