/*
 * Keeps the program's settings in one shared object. getInstance builds it on first use by reading
 * Settings.ini from the working directory, with a default for each missing key, and save writes
 * every field back under the same keys. outputSettings is derived from outputMode, frequency and
 * ear, so it is rebuilt at the end of loading and again at the start of each save. The static
 * helpers read audio: getAudioFormat reports a file's format, extractSamples walks a WAV file's
 * chunks and rearranges the stereo samples in its data chunk, and remapChannels spreads 16-bit
 * samples into stereo frames with one side silent. The audio helpers rethrow their failures
 * unchecked through sneakyThrow.
 */
package unnamed;

import java.awt.Color;
import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.UnsupportedAudioFileException;

/**
 * This class handles our settings and properties
 * It also handles things like audio files
 */
public final class Settings {
    /**
     * Automatic e-mail enabled
     */
    public boolean autoEmail = false;
    /**
     * Current test output mode
     */
    public int outputMode;
    /**
     * Length of time to play signal
     */
    public int signalOn;
    /**
     * Length of time to stay silent
     */
    public int signalOff;
    /**
     * How much warble to apply
     */
    public int warble;
    /**
     * Warble period
     */
    public int warblePeriod;
    /**
     * VU meter calibration factor
     */
    public double vuMeterCalibration;
    /**
     * Test tone frequency
     */
    public int frequency;
    /**
     * High frequency
     */
    public int highFrequency;
    /**
     * Current test level in dB
     */
    public int db;
    /**
     * What db is our masking noise playing at
     */
    public int maskingDb;
    /**
     * What ear are we testing
     */
    public int ear;
    /**
     * Number of graph windows
     */
    public int noGraphWindows;
    /**
     * dB arrow key direction
     */
    public boolean dbArrowUpUp;
    /**
     * Frequencies to auto test
     */
    public int[] autoFreqs;
    /**
     * Automatic e-mail settings
     */
    public String autoSmtpServer, autoSmtpPort, autoSecurity, autoUser,
            autoPass, autoReferral;
    /**
     * Show the report heading
     */
    public boolean displayReportHeading;
    /**
     * Company details for the report heading
     */
    public String companyLogoFile, companyName, companyAddress, companyPhone,
            companyFax, companyWebsite;
    /**
     * Color of our heading
     */
    public int headingColor;
    /**
     * Font for our heading
     */
    public String headingFont;
    /**
     * Otoscope timeout
     */
    public int otoscopeTimeout;
    /**
     * Otoscope image export and otoscope mode flags
     */
    public boolean otoscopeImageExport, otoscopeMode;
    /**
     * NAL extended
     */
    public boolean nalExtended;
    /**
     * The stored output (AC1/AC2 transducer, start frequency and ear, no correction) that the
     * calibration dialog sends back to the box when it closes. Rebuilt on load and on save.
     */
    public DeviceSettings outputSettings;

    public ConfigEntry profile;
    /**
     * The instance of this class
     */
    private static Settings instance;

    /**
     * Returns the format of the given audio file.
     */
    public static AudioFormat getAudioFormat(final String file) throws
            IOException, UnsupportedAudioFileException {
        // The stream is opened only to read its header; a file that Java Sound cannot parse raises
        // UnsupportedAudioFileException.
        return AudioSystem.getAudioInputStream(new File(file)).getFormat();
    }

    /**
     * Reads the data chunk of a WAV file and applies the channel mapping.
     */
    public static byte[] extractSamples(final String soundFile,
                                        final int channel) {
        // Returned as is when no chunk is tagged data, so callers get a zero-length array, never
        // null.
        final byte[] emptySamples = new byte[0];
        byte[] samples = emptySamples;
        try {
            System.out.println("generateByteArray: " + soundFile);
            final InputStream in = new BufferedInputStream(
                    new FileInputStream(soundFile));
            // In a canonical PCM WAV file the first 36 bytes are the 12-byte RIFF header and the
            // 24-byte fmt chunk, so skipping them puts the next read on the following chunk's tag.
            in.skip(36L);
            byte[] tag = new byte[4];
            int rd = in.read(tag);
            // Each pass reads one chunk: a 4-byte tag, a 4-byte little-endian size, then a body of
            // that many bytes. The loop ends when reading a tag returns -1 at end of file.
            while (rd != -1) {
                // Reading 1 to 3 bytes means the file ends partway through a tag; the exception
                // reaches the outer catch and leaves the method unchecked.
                if (rd != 4)
                    throw new Exception("Unsupported file format");
                final String stag = new String(tag, StandardCharsets.UTF_8);
                final byte[] b = new byte[4];
                in.read(b);
                //Convert little endian to java
                final int sz = ByteBuffer.wrap(b).order(ByteOrder.LITTLE_ENDIAN)
                        .getInt();
                // With size bytes 16 0 0 0 read little-endian, sz is 16 and a 16-byte body is
                // read. The bodies of chunks that are not kept are still read so the stream stays
                // lined up on the next tag.
                final byte[] data = new byte[sz];
                in.read(data);
                // Only a data chunk is kept. If several appear, the last one wins, because samples
                // is reassigned each time.
                if (stag.equals("data")) {
                    // A body whose length is not a multiple of 4 throws on its last partial frame.
                    // The catch keeps the frames already changed and goes on to the next chunk.
                    try {
                        // samples refers to this same array, so the in-place channel edits below
                        // are what the caller gets.
                        samples = data;
                        // Mode 1 swaps the two 2-byte halves of every 4-byte frame, which
                        // exchanges left and right in 16-bit stereo: bytes L0 L1 R0 R1 become R0
                        // R1 L0 L1.
                        if (channel == 1) {
                            for (int i = 0; i < data.length; i += 4) {
                                final byte t0 = data[i];
                                final byte t1 = data[i + 1];
                                data[i] = data[i + 2];
                                data[i + 1] = data[i + 3];
                                data[i + 2] = t0;
                                data[i + 3] = t1;
                            }
                        }
                        // Left
                        if (channel == 2) {
                            // Mode 2 zeroes the second 16-bit sample of each frame and keeps only
                            // the left side. A mode other than 1, 2 or 3 leaves the data as read.
                            for (int i = 0; i < data.length; i += 4) {
                                data[i + 2] = 0;
                                data[i + 3] = 0;
                            }
                        }
                        // Right
                        if (channel == 3) {
                            // Mode 3 zeroes the first 16-bit sample of each frame and keeps only
                            // the right side.
                            for (int i = 0; i < data.length; i += 4) {
                                data[i] = 0;
                                data[i + 1] = 0;
                            }
                        }
                    } catch (final ArrayIndexOutOfBoundsException ee) {
                    }
                }
                // A fresh tag buffer is used for the next chunk.
                tag = new byte[4];
                rd = in.read(tag);
            }
            in.close();
        } catch (final Throwable e) {
            // Any failure, such as a missing file or a malformed header, leaves through
            // sneakyThrow as the original throwable, without a throws clause for checked
            // exceptions.
            throw sneakyThrow(e);
        }
        return samples;
    }

    /**
     * Read in our audio file
     */
    public static byte[] remapChannels(final String file, final int channel) {
        // Builds interleaved stereo from the file's samples: each 2-byte input sample fills one
        // half of a 4-byte output frame, and the other half stays zero.
        try {
            final AudioInputStream ain = AudioSystem
                    .getAudioInputStream(new File(file));
            final AudioFormat audioFormat = ain.getFormat();

            final ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // Only 16-bit samples are accepted, since the copy below moves exactly two bytes per
            // sample.
            if (audioFormat.getSampleSizeInBits() != 16)
                throw new Exception("Internal Error. Unsupported sample size");

            int read = 0;
            final byte[] data = new byte[4096];
            // odata is twice the size of data because each 2-byte sample becomes a 4-byte frame.
            // The slots for the side that is not chosen are never written, so they stay zero on
            // every pass.
            final byte[] odata = new byte[8192];
            read = ain.read(data);
            while (read != -1) {
                // Input index i maps to frame start i << 1. For example, the sample at bytes 2 and
                // 3 goes to output bytes 4 and 5 for channel 2, or to bytes 6 and 7 for any other
                // channel.
                for (int i = 0; i < read; i += 2) {
                    if (channel == 2) {
                        // Left channel slot
                        odata[i << 1] = data[i];
                        odata[(i << 1) + 1] = data[i + 1];
                    } else {
                        // Right channel slot
                        odata[(i << 1) + 2] = data[i];
                        odata[(i << 1) + 3] = data[i + 1];
                    }
                }
                // Writes twice the byte count just read, so a full 4096-byte read yields 8192
                // output bytes.
                baos.write(odata, 0, read << 1);
                read = ain.read(data);
            }
            // The whole converted stream is held in memory before it is returned.
            return baos.toByteArray();
        } catch (final Throwable e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * This returns the instance of this class if that instance doesn't exist
     * we create it
     *
     * @return the shared settings
     */
    public static Settings getInstance() {
        // The first call reads Settings.ini, and later calls return the same object, so every
        // caller sees changes made through it until save writes them.
        if (instance == null) instance = new Settings();
        return instance;
    }

    /**
     * Load the class
     */
    private Settings() {
        // If the file is missing or unreadable, the IOException is ignored and p stays empty, so
        // each field below takes its default.
        final Properties p = new Properties();
        try {
            p.load(new FileInputStream("Settings.ini"));
        } catch (final IOException e) {
            // Nothing to do
        }
        // Values are parsed strictly: a non-numeric entry makes parseInt throw out of the
        // constructor, which leaves instance null, so the next getInstance call tries again.
        outputMode = Integer.parseInt(p.getProperty("OUTPUT", "1"));
        signalOn = Integer.parseInt(p.getProperty("SIGNAL_ON", "420"));
        signalOff = Integer.parseInt(p.getProperty("SIGNAL_OFF", "50"));
        warble = Integer.parseInt(p.getProperty("WARBLE", "100"));
        warblePeriod = Integer.parseInt(p.getProperty("WARBLE_PERIOD", "1000"));
        vuMeterCalibration = Double
                .parseDouble(p.getProperty("VU_METER_CALIBRATION", "1"));
        frequency = Integer.parseInt(p.getProperty("FREQUENCY", "1000"));
        highFrequency = Integer
                .parseInt(p.getProperty("HIGH_FREQUENCY", "9000"));
        db = Integer.parseInt(p.getProperty("DB", "40"));
        maskingDb = Integer.parseInt(p.getProperty("MASKING_DB", "20"));
        ear = Integer.parseInt(p.getProperty("EAR", "2"));
        noGraphWindows = Integer.parseInt(p.getProperty("NO_GRAPH_WINDOWS", "3"));
        dbArrowUpUp = Boolean
                .parseBoolean(p.getProperty("DB_ARROW_UP_UP", "true"));
        // The values must be separated by single spaces. The trim drops the trailing space that
        // save writes, so "500 1000 2000 4000" becomes [500, 1000, 2000, 4000], and an empty
        // value (every frequency unticked) becomes [].
        final String str = p.getProperty("AUTO_FREQ", "500 1000 2000 4000").trim();
        final String strar[] = str.isEmpty() ? new String[0] : str.split(" ");
        autoFreqs = new int[strar.length];
        for (int i = 0; i < autoFreqs.length; i++)
            autoFreqs[i] = Integer.parseInt(strar[i]);
        autoEmail = Boolean.parseBoolean(p.getProperty("AUTO_EMAIL", "true"));
        autoSmtpServer = p.getProperty("AUTO_SMTP_SERVER", "");
        autoSmtpPort = p.getProperty("AUTO_SMTP_PORT", "");
        autoSecurity = p.getProperty("AUTO_SECURITY", "SSL");
        autoUser = p.getProperty("AUTO_USER", "");
        try {
            // AUTO_PASS is stored encrypted. If decryption throws, the exception is dropped and
            // autoPass stays null.
            autoPass = AudiogramUtil.decryptAes("<ENCRYPTION-KEY>", p.getProperty("AUTO_PASS", ""));
        } catch (Exception e) {
        }
        autoReferral = p.getProperty("AUTO_REFERRAL", "");
        displayReportHeading = Boolean
                .parseBoolean(p.getProperty("DISPLAY_REPORT_HEADING", "false"));
        companyLogoFile = p.getProperty("COMPANY_LOGO_FILE", "");
        companyName = p.getProperty("COMPANY_NAME", "");
        companyAddress = p.getProperty("COMPANY_ADDRESS", "");
        companyPhone = p.getProperty("COMPANY_PHONE", "");
        companyFax = p.getProperty("COMPANY_FAX", "");
        companyWebsite = p.getProperty("COMPANY_WEBSITE", "");
        // Colours are stored as packed ARGB ints in decimal. The default, black, has alpha 255,
        // which sets the sign bit, so it is written as -16777216.
        headingColor = Integer.parseInt(
                p.getProperty("HEADING_COLOR", String.valueOf(Color.black.getRGB())));
        headingFont = p.getProperty("HEADING_FONT", "");
        otoscopeMode = Boolean.parseBoolean(p.getProperty("OTOSCOPE_MODE", "false"));
        otoscopeTimeout = Integer.parseInt(p.getProperty("OTOSCOPE_TIMEOUT", "2"));
        otoscopeImageExport = Boolean
                .parseBoolean(p.getProperty("OTOSCOPE_IMAGE_EXPORT", "false"));
        nalExtended = Boolean.parseBoolean(p.getProperty("NAL_EXTENDED", "false"));
        // Runs last because it reads outputMode, frequency and ear, which must already be loaded.
        refreshOutputSettings();
    }

    /**
     * Builds outputSettings from the stored output mode, start frequency and ear.
     */
    private void refreshOutputSettings() {
        // A new object is built on each call, so any reference to an earlier outputSettings keeps
        // the old values.
        outputSettings = new DeviceSettings();
        outputSettings.outputChannel = outputMode;
        // An output mode of 1 takes the AC1 transducer name from AppConfig; any other value takes
        // AC2.
        outputSettings.name = outputMode == 1 ? AppConfig.getInstance().airTransducerAc1
                : AppConfig.getInstance().airTransducerAc2;
        outputSettings.label = outputSettings.name;
        outputSettings.frequency = frequency;
        outputSettings.mode = ear;
    }

    /**
     * Save the settings to our Settings.ini file
     */
    public final boolean save() {

        // Refreshes outputSettings first so that it matches the fields about to be written.
        refreshOutputSettings();
        // A fresh Properties object holds only the keys set below, so store replaces the whole
        // file and drops any other keys it held.
        final Properties p = new Properties();
        p.setProperty("OUTPUT", String.valueOf(outputMode));
        p.setProperty("SIGNAL_ON", String.valueOf(signalOn));
        p.setProperty("SIGNAL_OFF", String.valueOf(signalOff));
        p.setProperty("WARBLE", String.valueOf(warble));
        p.setProperty("WARBLE_PERIOD", String.valueOf(warblePeriod));
        p.setProperty("VU_METER_CALIBRATION", String.valueOf(vuMeterCalibration));
        p.setProperty("FREQUENCY", String.valueOf(frequency));
        p.setProperty("HIGH_FREQUENCY", String.valueOf(highFrequency));
        p.setProperty("DB", String.valueOf(db));
        p.setProperty("MASKING_DB", String.valueOf(maskingDb));
        p.setProperty("EAR", String.valueOf(ear));
        p.setProperty("NO_GRAPH_WINDOWS", String.valueOf(noGraphWindows));
        p.setProperty("DB_ARROW_UP_UP", String.valueOf(dbArrowUpUp));
        final StringBuilder builder = new StringBuilder();
        // Each frequency is followed by a space, so [500, 1000] is written as "500 1000 " and an
        // empty array as an empty value.
        for (final int k : autoFreqs) builder.append(k).append(' ');
        p.setProperty("AUTO_FREQ", builder.toString());
        p.setProperty("AUTO_EMAIL", String.valueOf(autoEmail));
        // String.valueOf writes a null server or port as the text null. The other strings are
        // passed directly, and Properties throws NullPointerException for a null value, so they
        // must be non-null.
        p.setProperty("AUTO_SMTP_SERVER", String.valueOf(autoSmtpServer));
        p.setProperty("AUTO_SMTP_PORT", String.valueOf(autoSmtpPort));
        p.setProperty("AUTO_SECURITY", autoSecurity);
        p.setProperty("AUTO_USER", autoUser);
        try {
            // If encryption throws, the AUTO_PASS key is left out of the file and the next load
            // reads its default.
            p.setProperty("AUTO_PASS", AudiogramUtil.encryptAes("<ENCRYPTION-KEY>", autoPass));
        } catch (Exception e) {
        }
        p.setProperty("AUTO_REFERRAL", autoReferral);
        p.setProperty("DISPLAY_REPORT_HEADING",
                String.valueOf(displayReportHeading));
        p.setProperty("COMPANY_LOGO_FILE", companyLogoFile);
        p.setProperty("COMPANY_NAME", companyName);
        p.setProperty("COMPANY_ADDRESS", companyAddress);
        p.setProperty("COMPANY_PHONE", companyPhone);
        p.setProperty("COMPANY_FAX", companyFax);
        p.setProperty("COMPANY_WEBSITE", companyWebsite);
        p.setProperty("HEADING_COLOR", String.valueOf(headingColor));
        p.setProperty("HEADING_FONT", headingFont);
        p.setProperty("OTOSCOPE_MODE", String.valueOf(otoscopeMode));
        p.setProperty("OTOSCOPE_TIMEOUT", String.valueOf(otoscopeTimeout));
        p.setProperty("OTOSCOPE_IMAGE_EXPORT",
                String.valueOf(otoscopeImageExport));
        p.setProperty("NAL_EXTENDED", String.valueOf(nalExtended));
        try {
            // Returns true once the file is stored and false on any IOException, so callers can
            // report a failed save.
            p.store(new FileOutputStream("Settings.ini"), "Settings");
            return true;
        } catch (final IOException e) {
            return false;
        }
    }

    /**
     * Rethrows any throwable without declaring it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
        // At each call site T is inferred as RuntimeException, so the compiler accepts throwing a
        // checked throwable here. The cast is erased at run time, so the original object is thrown
        // unchanged. The method never returns; its return type only lets callers write throw
        // sneakyThrow(e).
        throw (T) thrown;
    }
}
