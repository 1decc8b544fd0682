/*
 * Groups static helpers used across windows, tests and devices. They cover window titles and
 * dates, loading and shaping images, file listing, saving the current results (to the patient
 * database, or as NOAH actions), and level and frequency rules for audiometry. Most helpers read
 * the shared AppState and AppConfig singletons rather than taking them as arguments, so their
 * results depend on the current patient, results and configuration. The level rules all run
 * through limitForFrequency, which picks a CalibrationTable2 limit table from the transducer.
 */
package unnamed;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.geom.Ellipse2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.ResolverStyle;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Static helpers shared by the windows, tests and devices.
 */
public final class AudiogramHelper {

    private AudiogramHelper() {
    }

    /**
     * Height in pixels of a logo read with loadScaledImage (the report header band).
     */
    static final int LOGO_HEIGHT = 50;

    /**
     * Days for which the date of a licence file counts as recent.
     */
    static final int LICENCE_DAYS = 30;

    /**
     * Title of the main window: the program name, then the current patient and birth date.
     */
    public static String windowTitle() {
        String title = AppConfig.getInstance().messages.getString("auris_title");
        Patient3 patient = AppState.session;
        if (patient != null) {
            // First and last name are joined and trimmed, so an empty last name leaves no trailing
            // space: "Ann" and "" give "Ann".
            title += " - " + (patient.firstName + " " + patient.lastName).trim();
            if (patient.dateOfBirth != null && !patient.dateOfBirth.isEmpty())
                title += " (" + patient.dateOfBirth + ")";
        }
        return title;
    }

    /**
     * Today as dd/MM/yyyy, the date form of sessions, calibration and the device.
     */
    public static String todayString() {
        // A new formatter per call, because SimpleDateFormat is not thread-safe; it uses the
        // default time zone.
        return new SimpleDateFormat("dd/MM/yyyy").format(new Date());
    }

    /**
     * The image icons/&lt;name&gt; under the working directory, fully loaded. A missing file is
     * reported on the console and gives an empty image (width and height -1).
     */
    public static Image loadIcon(String name) {
        File file = new File("icons", name);
        if (!file.isFile())
            System.out.println("Icon not found: " + file.getAbsolutePath());
        // ImageIcon waits for the image to load before returning, so the width and height are
        // known on return.
        return new ImageIcon(file.getPath()).getImage();
    }

    /**
     * The image file at path scaled to LOGO_HEIGHT pixels high, keeping its proportions; hints are
     * the Image SCALE_ flags (SMOOTH or AREA_AVERAGING give bicubic scaling). Null when
     * there is no path or the file is no readable image.
     */
    public static Image loadScaledImage(String path, int hints) {
        if (path == null || path.isBlank())
            return null;
        try {
            // ImageIO.read returns null when no reader recognises the file format; that case
            // returns null too.
            BufferedImage source = ImageIO.read(new File(path));
            if (source == null)
                return null;
            // The float cast keeps the fraction before rounding. For example, 200x100 gives
            // round(200*50/100) = 100 wide, and a 1x1000 image would round to 0, so max raises it
            // to 1.
            int width = Math.max(1, Math.round((float) source.getWidth() * LOGO_HEIGHT / source.getHeight()));
            BufferedImage scaled = new BufferedImage(width, LOGO_HEIGHT, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = scaled.createGraphics();
            // Bicubic is chosen when either flag bit is set in hints, and bilinear otherwise.
            g.setRenderingHint(RenderingHints.KEY_INTERPOLATION,
                    (hints & (Image.SCALE_SMOOTH | Image.SCALE_AREA_AVERAGING)) != 0
                            ? RenderingHints.VALUE_INTERPOLATION_BICUBIC : RenderingHints.VALUE_INTERPOLATION_BILINEAR);
            g.drawImage(source, 0, 0, width, LOGO_HEIGHT, null);
            g.dispose();
            return scaled;
        } catch (IOException ex) {
            return null;
        }
    }

    /**
     * A copy of the image, same size, with everything outside the centred circle of the smaller
     * side made transparent (otoscope pictures).
     */
    public static BufferedImage toCircle(BufferedImage image) {
        int width = image.getWidth();
        int height = image.getHeight();
        int diameter = Math.min(width, height);
        BufferedImage result = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = result.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        // A 640x480 image gives diameter 480 and a circle starting at x 80, y 0. Antialiasing
        // softens the edge.
        g.fill(new Ellipse2D.Float((width - diameter) / 2f, (height - diameter) / 2f, diameter, diameter));
        // SrcIn keeps the image's colours only where the filled circle left alpha, so the fill
        // colour itself never shows.
        g.setComposite(AlphaComposite.SrcIn);
        g.drawImage(image, 0, 0, null);
        g.dispose();
        return result;
    }

    public static boolean fileExists(String path) {
        return new File(path).isFile();
    }

    /**
     * Names (not paths) of the files in the folder ending in "." + extension, sorted; none when the
     * folder is missing.
     */
    public static String[] listFiles(String folder, String extension) {
        // The extension match is case-sensitive, so "WAV" does not match "wav". File.list returns
        // null for a missing folder or an I/O error, which becomes an empty array.
        String[] names = new File(folder).list((dir, name) -> name.endsWith("." + extension) && new File(dir, name).isFile());
        if (names == null)
            return new String[0];
        Arrays.sort(names);
        return names;
    }

    /**
     * Names of the sub-folders of the folder, sorted; none when the folder is missing.
     */
    public static String[] listSubdirectories(String folder) {
        String[] names = new File(folder).list((dir, name) -> new File(dir, name).isDirectory());
        if (names == null)
            return new String[0];
        Arrays.sort(names);
        return names;
    }

    /**
     * Folder of a speech test group's word lists: speech/&lt;group&gt;/&lt;kind&gt; (kind mono or stereo).
     */
    public static String speechFilePath(String group, String kind) {
        // Relative to the working directory, for example speech/<group>/mono.
        return "speech" + File.separator + group + File.separator + kind;
    }

    /**
     * Ends the current session without saving: no current patient, empty results.
     */
    public static void resetSession() {
        AppState.session = null;
        AppState.testRegistry = new Patient2();
    }

    /**
     * Stores the current results as a session of the current patient. A session that is already
     * stored (opened, or saved before) is replaced by the new record. Errors are shown; false when
     * nothing was saved.
     */
    public static boolean saveSession() {
        ResourceBundle messages = AppConfig.getInstance().messages;
        try {
            if (AppState.session == null)
                throw new Exception(messages.getString("patient_not_selected"));
            Patient2 test = AppState.testRegistry;
            // Read before the insert so that the delete afterwards targets the record stored
            // before this save; -1 means it was never stored.
            int storedId = test.patientNumber;
            // The new record is inserted before the old one is deleted, so a failed insert throws
            // past the delete and keeps the earlier record.
            PatientDatabase.insertPatientTest(test, AppState.session.id);
            if (storedId != -1)
                PatientDatabase.deletePatientTest(storedId);
            return true;
        } catch (Exception ex) {
            JOptionPane.showMessageDialog(null, ex.getMessage(), messages.getString("error"), JOptionPane.ERROR_MESSAGE);
            return false;
        }
    }

    /**
     * NOAH mode: stores the current results as a new audiogram action (data type 1: public data
     * the HIMSA audiogram XML, private data the program's own sections) and, when there are
     * otoscope pictures, an otoscopy action (data type 23: the serialized picture list). Errors
     * are shown; false when they could not be stored.
     */
    public static boolean uploadSession() {
        ResourceBundle messages = AppConfig.getInstance().messages;
        try {
            Patient2 test = AppState.testRegistry;
            byte[] publicData = AudiogramUtil.marshalStandard(AudiometryConverter.toStandard(test)).getBytes(StandardCharsets.UTF_8);
            AppState.noahClient.saveAction(1, publicData, HearingTestData.serialize(test));
            // No pictures means no otoscopy action is written at all.
            if (!test.notes.isEmpty()) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                // The stream is closed before toByteArray so that all serialized data has been
                // flushed into the byte buffer.
                try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
                    out.writeObject(test.notes);
                }
                AppState.noahClient.saveAction(23, null, bytes.toByteArray());
            }
            return true;
        } catch (Exception ex) {
            JOptionPane.showMessageDialog(null, ex.getMessage(), messages.getString("error"), JOptionPane.ERROR_MESSAGE);
            return false;
        }
    }

    /**
     * True when the high-frequency series of both ears hold no more points than the air
     * (headphone) series they are filled from, i.e. no point above 8000 Hz was measured.
     */
    public static boolean hasEqualCounts() {
        Patient2 test = AppState.testRegistry;
        // Index 0 and 1 are the two ears. Both must match, so a single extra high-frequency point
        // on either ear gives false.
        return test.highFrequencyTests[0].results.size() == test.audiometryTests[0].results.size()
                && test.highFrequencyTests[1].results.size() == test.audiometryTests[1].results.size();
    }

    /**
     * True when the date (dd/MM/yyyy, a real calendar date) is today or at most LICENCE_DAYS days
     * before; false for a later date, an older one or any other text.
     */
    public static boolean isRecentDate(String date) {
        try {
            // The STRICT resolver needs "uuuu" rather than "yyyy" to resolve a year without an
            // era, and it rejects impossible days such as the 31st of a 30-day month. Surrounding
            // spaces are trimmed first.
            LocalDate day = LocalDate.parse(date.trim(),
                    DateTimeFormatter.ofPattern("dd/MM/uuuu").withResolverStyle(ResolverStyle.STRICT));
            LocalDate today = LocalDate.now();
            return !day.isAfter(today) && !day.isBefore(today.minusDays(LICENCE_DAYS));
        } catch (RuntimeException ex) {
            return false;
        }
    }

    /**
     * With OnScreenKeyboard=Y in Audiometer.ini (touch screen): opens the system's on-screen
     * keyboard (osk on Windows, onboard elsewhere); nothing happens when there is none.
     */
    public static void openOnScreenKeyboard() {
        if (!AppConfig.getInstance().onScreenKeyboard)
            return;
        boolean windows = System.getProperty("os.name", "").toLowerCase(Locale.ROOT).startsWith("windows");
        try {
            // start does not wait for the keyboard process; an IOException means the program could
            // not be launched and is only logged.
            new ProcessBuilder(windows ? new String[]{"cmd", "/c", "osk"} : new String[]{"onboard"}).start();
        } catch (IOException ex) {
            System.out.println("No on-screen keyboard: " + ex.getMessage());
        }
    }

    /**
     * Text colour of an ear: 1 left blue, 2 right red, otherwise (both) the text colour.
     */
    public static Color colorForEar(int ear) {
        return ear == 1 ? UiConstants.navyColor : ear == 2 ? UiConstants.redColor : UiConstants.textColor;
    }

    /**
     * Maximum tone levels (dB HL) at UiConstants.extendedFrequencies for air conduction, and for
     * narrow-band noise.
     */
    private static final int[] extendedToneLimits = {90, 90, 80, 70, 70, 70};
    private static final int[] extendedNoiseLimits = {100, 100, 100, 100, 100, 100};

    /**
     * Index of the transducer in the device's model list (DeviceCommands.supportedModels, the
     * order of the &lt;RA&gt; reply), ignoring case; -1 when it is not in the list.
     */
    public static int deviceIndex(String name) {
        String[] models = DeviceCommands.supportedModels();
        for (int i = 0; i < models.length; i++)
            if (models[i].equalsIgnoreCase(name))
                return i;
        return -1;
    }

    /**
     * Position of the frequency in UiConstants.audiometricFrequencies, else in
     * extendedFrequencies (both share the calibration buttons); -1 when in neither.
     */
    public static int frequencyIndex(int frequency) {
        for (int i = 0; i < UiConstants.audiometricFrequencies.length; i++)
            if (UiConstants.audiometricFrequencies[i] == frequency)
                return i;
        // A match here returns its own position in extendedFrequencies, so the result lines up
        // with the calibration button at that position.
        for (int i = 0; i < UiConstants.extendedFrequencies.length; i++)
            if (UiConstants.extendedFrequencies[i] == frequency)
                return i;
        return -1;
    }

    /**
     * Maximum level in dB HL of a tone (or narrow-band noise when nbn) at the frequency, from the
     * audiometry limit tables of CalibrationTable2: bone (transducer code 3 or the configured bone
     * transducer), free field (code 2 or the free-field name), air. 0 means the frequency cannot be
     * played on that transducer.
     */
    public static int limitForFrequency(int frequency, int transducerCode, String transducer, boolean nbn) {
        // Bone is tested first, and free field only when it is not bone. The nbn flag changes the
        // table only for air; bone and free field use one table either way.
        boolean bone = transducerCode == 3 || AppConfig.getInstance().boneTransducer.equalsIgnoreCase(transducer);
        boolean freeField = !bone && (transducerCode == 2 || UiConstants.freeFieldLabel.equalsIgnoreCase(transducer));
        int[] limits = bone ? CalibrationTable2.leftThresholdsMasked
                : freeField ? CalibrationTable2.rightThresholdsNormal
                : nbn ? CalibrationTable2.rightThresholdsMasked : CalibrationTable2.leftThresholdsNormal;
        // CalibrationTable2.frequencyValues is searched first, so a frequency listed there never
        // reaches the extended tables.
        for (int i = 0; i < CalibrationTable2.frequencyValues.length; i++)
            if (CalibrationTable2.frequencyValues[i] == frequency)
                return limits[i];
        for (int i = 0; i < UiConstants.extendedFrequencies.length; i++)
            if (UiConstants.extendedFrequencies[i] == frequency)
                return bone || freeField ? 0 : nbn ? extendedNoiseLimits[i] : extendedToneLimits[i];
        return 0;
    }

    public static boolean isWithinMaxLevel(int level, int frequency, int transducerCode, String transducer, boolean nbn) {
        return level <= limitForFrequency(frequency, transducerCode, transducer, nbn);
    }

    /**
     * One 5 dB step up or down, kept within -10 dB and the limit of the frequency.
     */
    public static int stepLevel(int level, boolean up, int frequency, int transducerCode, String transducer, boolean nbn) {
        int next = up ? level + 5 : level - 5;
        // The step is clamped to the limit first, then raised to -10. With a limit of 90, 85 up
        // gives 90, and 90 up gives 95 cut back to 90. Going down from -10 stays at -10.
        return Math.max(-10, Math.min(next, limitForFrequency(frequency, transducerCode, transducer, nbn)));
    }

    /**
     * The next higher (up) or lower audiometric frequency; the frequency itself at either end.
     */
    public static int adjacentFrequency(int frequency, boolean up) {
        int[] frequencies = UiConstants.audiometricFrequencies;
        if (up) {
            // Assumes the list is ascending: up takes the first larger entry, and down scans from
            // the end for the first smaller one.
            for (int f : frequencies)
                if (f > frequency)
                    return f;
        } else {
            for (int i = frequencies.length - 1; i >= 0; i--)
                if (frequencies[i] < frequency)
                    return frequencies[i];
        }
        return frequency;
    }

    /**
     * File in the noise folder for a calibration signal type: 5 pink, 6 white and 7 speech noise
     * (names from Audiometer.ini), otherwise the narrow-band noise "NBN &lt;frequency&gt;.wav".
     */
    public static String noiseFilePath(int signalType, int frequency) {
        AppConfig config = AppConfig.getInstance();
        String name = signalType == 5 ? config.pinkNoiseFile
                : signalType == 6 ? config.whiteNoiseFile
                : signalType == 7 ? config.speechNoiseFile : "NBN " + frequency + ".wav";
        return "noise/" + name;
    }

    /**
     * The transducers the tests offer: the box's models (DeviceCommands.supportedModels), and in
     * tele mode, where the patient's box is not listed here, the standard models.
     */
    public static String[] availableDevices() {
        return AppState.teleMode ? DeviceCommands.STANDARD_MODELS : DeviceCommands.supportedModels();
    }

    /**
     * Name of a speech test's conduction: 1 air, 2 free field, 3 bone.
     */
    public static String conditionName(int conduction) {
        // Any value other than 2 or 3 names air conduction.
        return AppConfig.getInstance().messages.getString(conduction == 2 ? "cond_free_field" : conduction == 3 ? "cond_bone" : "cond_air");
    }

    /**
     * Name of a masking noise type: 4 narrow band, 5 pink, 6 white, 7 speech noise.
     */
    public static String noiseLabel(int noiseType) {
        // Any value other than 4, 5 or 6 gives the "test_speech" text, not only 7.
        return AppConfig.getInstance().messages.getString(noiseType == 4 ? "noise_nbn" : noiseType == 5 ? "noise_pink" : noiseType == 6 ? "noise_white" : "test_speech");
    }

    /**
     * Air conduction (1) offers the transducer choice; free field (2) and bone (3) hide it and
     * name their fixed transducer in the label instead.
     */
    public static void layoutDeviceSelector(JPanel outputPanel, JComboBox transducerBox, JLabel messageLabel, int conduction) {
        transducerBox.setVisible(conduction == 1);
        messageLabel.setText(conduction == 2 ? UiConstants.freeFieldLabel : conduction == 3 ? AppConfig.getInstance().boneTransducer : "");
        messageLabel.setVisible(conduction != 1);
        // revalidate recomputes the layout after the visibility change, and repaint redraws the
        // area that changed.
        outputPanel.revalidate();
        outputPanel.repaint();
    }
}
