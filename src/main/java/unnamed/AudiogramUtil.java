/*
 * Static helpers that cover several jobs: AES encryption of strings and of a licence file,
 * age-based threshold estimates, a fixed coefficient table, linear interpolation over frequency
 * arrays, Graphics2D drawing of small marker symbols, JAXB reading and writing of
 * HIMSAAudiometricStandard XML, a cached icon list, and turning ThresholdSeries to and from text.
 * The only state the methods share is the lazily filled icon list. The series methods change the
 * lists and Measurement flags they are given. recordResponse and updateSeries report changes
 * through AppState.testRegistry.markDirty.
 */
package unnamed;

import java.awt.BasicStroke;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.geom.GeneralPath;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;

import org.apache.commons.codec.binary.Base64;

import schema.HIMSAAudiometricStandard;

public final class AudiogramUtil {

    /**
     * Null until the first getIcons call, which fills it once and keeps it.
     */
    private static ArrayList icons;

    /**
     * Encrypts data with the UTF-8 bytes of key as the AES key and returns Base64 text, which
     * decryptAes reverses. The key must come to 16, 24 or 32 bytes. Cipher.getInstance("AES")
     * takes mode and padding from the provider default, so both directions must run under the same
     * provider.
     */
    public static String encryptAes(String key, String data) {
        try {
            SecretKeySpec spec = new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES");
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.ENCRYPT_MODE, spec);
            // The plaintext is encoded with the platform default charset, and decryptAes uses that
            // charset again to rebuild the string, so both sides need the same default.
            return Base64.encodeBase64String(cipher.doFinal(data.getBytes()));
        } catch (Throwable t) {
            // Any failure, such as a key of the wrong length, is rethrown unchanged through
            // sneakyThrow, so callers get checked crypto exceptions that the method never
            // declares.
            throw sneakyThrow(t);
        }
    }

    public static String decryptAes(String key, String data) {
        try {
            SecretKeySpec spec = new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES");
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.DECRYPT_MODE, spec);
            // Input must be the Base64 text that encryptAes produces. doFinal rejects ciphertext
            // whose length or padding does not match, and that exception passes out undeclared.
            byte[] decrypted = cipher.doFinal(Base64.decodeBase64(data));
            return new String(decrypted);
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Decrypts a licence file with the same key handling as decryptAes. The file holds raw
     * ciphertext bytes rather than Base64, and failures come out as the declared checked
     * exceptions.
     */
    public static String readLicence(String key, String filename) throws IOException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        SecretKeySpec spec = new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES");
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.DECRYPT_MODE, spec);
        
        // The path is relative, so it resolves as licence/<filename> under the process working
        // directory.
        File file = new File("licence" + File.separator + filename);
        FileInputStream stream = new FileInputStream(file);
        // The buffer is sized to the whole file so that doFinal receives all the ciphertext in one
        // call.
        byte[] buffer = new byte[(int) file.length()];
        stream.read(buffer);
        byte[] decrypted = cipher.doFinal(buffer);
        stream.close();

        return new String(decrypted);
    }

    // Age-based threshold estimate; 0 below the age limit or for an unknown sex.
    public static float predictThreshold(String sex, int age) {
        float threshold = 0.0f;
        // A null sex throws NullPointerException from the switch. The match is case-sensitive, so
        // "m" leaves the result at 0.
        switch (sex) {
            case "M" -> {
                if (age > 55) {
                    // Quadratic in age, then rounded to one decimal. For age 60: 47.15857 -
                    // 107.4354 + 61.056 = 0.77917, which becomes 0.8. Age 55 itself still gives 0
                    // because the test is strict.
                    threshold = (float) (47.15857 - (1.79059 * age) + (0.01696 * age * age));
                    threshold = roundToTenth(threshold);
                }
            }
            case "F" -> {
                if (age > 68) {
                    // Same form with other coefficients. For age 70: 56.81628 - 127.2061 + 70.756
                    // = 0.36618, which gives 0.4.
                    threshold = (float) (56.81628 - (1.81723 * age) + (0.01444 * age * age));
                    threshold = roundToTenth(threshold);
                }
            }
        }
        return threshold;
    }

    private static float roundToTenth(float value) {
        // Scales by ten, rounds half up to an int and scales back, so 0.77917 becomes 7.7917, then
        // 8, then 0.8.
        return Math.round(value * 10.0f) / 10.0f;
    }

    /**
     * Looks up one named coefficient for a frequency. 500 and 1500 share one row, and 1000, 2000
     * and 3000 differ from that row only in K. extended matters only at 4000, where it changes
     * just K. Any other frequency or key, including lowercase "k", returns 0.0 without error.
     */
    public static double getCoefficient(int frequency, String key, boolean extended) {
        double value = 0.0;
        switch (frequency) {
            case 500, 1500 -> {
                switch (key) {
                    case "K" -> value = 20.09;
                    case "a" -> value = 10.576;
                    case "b" -> value = -1.817;
                    case "c" -> value = 2.255;
                    case "d" -> value = -4.884;
                    case "e" -> value = 1.509;
                    case "f" -> value = -3.008;
                    case "g" -> value = 0.067;
                }
            }
            case 1000 -> {
                switch (key) {
                    case "K" -> value = 25.14;
                    case "a" -> value = 10.576;
                    case "b" -> value = -1.817;
                    case "c" -> value = 2.255;
                    case "d" -> value = -4.884;
                    case "e" -> value = 1.509;
                    case "f" -> value = -3.008;
                    case "g" -> value = 0.067;
                }
            }
            case 2000 -> {
                switch (key) {
                    case "K" -> value = 15.06;
                    case "a" -> value = 10.576;
                    case "b" -> value = -1.817;
                    case "c" -> value = 2.255;
                    case "d" -> value = -4.884;
                    case "e" -> value = 1.509;
                    case "f" -> value = -3.008;
                    case "g" -> value = 0.067;
                }
            }
            case 3000 -> {
                switch (key) {
                    case "K" -> value = 10.02;
                    case "a" -> value = 10.576;
                    case "b" -> value = -1.817;
                    case "c" -> value = 2.255;
                    case "d" -> value = -4.884;
                    case "e" -> value = 1.509;
                    case "f" -> value = -3.008;
                    case "g" -> value = 0.067;
                }
            }
            case 4000 -> {
                if (extended) {
                    switch (key) {
                        case "K" -> value = 6.0;
                        case "a" -> value = 11.578;
                        case "b" -> value = -3.573;
                        case "c" -> value = 2.541;
                        case "d" -> value = -5.746;
                        case "e" -> value = 2.807;
                        case "f" -> value = -3.519;
                        case "g" -> value = 0.258;
                    }
                } else {
                    switch (key) {
                        case "K" -> value = 10.03;
                        case "a" -> value = 11.578;
                        case "b" -> value = -3.573;
                        case "c" -> value = 2.541;
                        case "d" -> value = -5.746;
                        case "e" -> value = 2.807;
                        case "f" -> value = -3.519;
                        case "g" -> value = 0.258;
                    }
                }
            }
            case 6000 -> {
                switch (key) {
                    case "K" -> value = 2.98;
                    case "a" -> value = 10.335;
                    case "b" -> value = -2.866;
                    case "c" -> value = 2.534;
                    case "d" -> value = -5.212;
                    case "e" -> value = 2.711;
                    case "f" -> value = -3.689;
                    case "g" -> value = 0.267;
                }
            }
            case 8000 -> {
                switch (key) {
                    case "K" -> value = 0.98;
                    case "a" -> value = 4.162;
                    case "b" -> value = -0.418;
                    case "c" -> value = 2.544;
                    case "d" -> value = -4.423;
                    case "e" -> value = 2.439;
                    case "f" -> value = -3.794;
                    case "g" -> value = 0.281;
                }
            }
        }
        return value;
    }

    // Fractional position of target within the sorted array, or -1 if it lies beyond the end.
    public static float findInterpolationIndex(int[] frequencies, int target, boolean ascending) {
        // Scans in order and stops at the first entry that equals or passes the target, so the
        // array must be sorted in the direction that ascending gives.
        for (int i = 0; i < frequencies.length; i++) {
            if (target == frequencies[i]) {
                return i;
            } else if ((ascending && target < frequencies[i]) || (!ascending && target > frequencies[i])) {
                // Linear position between entries i - 1 and i. For {250, 500, 1000, 2000} and
                // target 750, the scan stops at i = 2 and gives (750 - 500) / 500 + 1 = 1.5. A
                // target before the first entry would reach this line at i = 0 and read index -1,
                // so it must not come before the first entry.
                return (target - frequencies[i - 1]) / (float) (frequencies[i] - frequencies[i - 1]) + i - 1.0f;
            }
        }
        return -1.0f;
    }

    /**
     * Reads coordinates at a fractional index such as one from findInterpolationIndex. It blends
     * the two neighbours linearly and rounds: index 1.5 over {10, 20, 40} gives round(20 + 0.5 *
     * 20) = 30.
     */
    public static int interpolateValue(float index, int[] coordinates) {
        int base = (int) index;
        float offset = index - base;
        int current = coordinates[base];
        // A whole index returns that entry without reading base + 1, so the last position works.
        return (offset > 0.0f) ? Math.round(current + offset * (coordinates[base + 1] - current)) : current;
    }

    /**
     * Draws one symbol centred on (x, y) in a square of side 6 * scale. Marker 2 gives a circle
     * for earSide 1 or a triangle for earSide 2; any other marker gives a cross or a square. Other
     * earSide values draw nothing. The return is the half-size, negative for marker 2 and positive
     * otherwise, for example -6 or 6 at scale 2.
     */
    public static int drawMarker(Graphics2D g, int marker, int earSide, int x, int y, int scale) {
        int size = 3 * scale * 2;
        int half = 3 * scale;
        if (marker == 2) {
            switch (earSide) {
                case 1 ->
                    g.drawOval(x - size / 2, y - size / 2, size, size);
                case 2 -> {
                    Polygon poly = new Polygon();
                    poly.addPoint(x - half, y + half);
                    poly.addPoint(x + half, y + half);
                    poly.addPoint(x, y - half);
                    g.drawPolygon(poly);
                }
            }
            return -3 * scale;
        }
        // Rule 0 is GeneralPath.WIND_EVEN_ODD and 4 is the initial capacity. The second moveTo
        // keeps the two strokes of the cross as separate lines.
        GeneralPath path = new GeneralPath(0, 4);
        switch (earSide) {
            case 1 -> {
                path.moveTo(x - half, y - half);
                path.lineTo(x + half, y + half);
                path.moveTo(x - half, y + half);
                path.lineTo(x + half, y - half);
            }
            case 2 -> {
                path.moveTo(x - half, y - half);
                path.lineTo(x + half, y - half);
                path.lineTo(x + half, y + half);
                path.lineTo(x - half, y + half);
                path.lineTo(x - half, y - half);
            }
        }
        g.draw(path);
        return 3 * scale;
    }

    /**
     * Draws a bracket 3 * scale to the side of the point: left of x for direction 2, right for any
     * other direction. Side 1 draws a pointed chevron and side 2 a squared bracket, each 6 * scale
     * tall. The return is the x offset of the open ends for side 1, or of the back for side 2; at
     * scale 2 that is -2 or -10 on the left and 2 or 10 on the right. Any other side draws nothing
     * and returns 0.
     */
    public static int drawBracket(Graphics2D g, int direction, int side, int x, int y, int scale) {
        int length = 2 * scale;
        int half = 3 * scale;
        int offset = 0;
        int base = 3 * scale;
        GeneralPath path = new GeneralPath(0, 3);
        if (direction == 2) {
            int px = x - base;
            switch (side) {
                case 1 -> {
                    path.moveTo(px + length, y - half);
                    path.lineTo(px - length, y);
                    path.lineTo(px + length, y + half);
                    offset = -(base - length);
                }
                case 2 -> {
                    path.moveTo(px + length, y - half);
                    path.lineTo(px - length, y - half);
                    path.lineTo(px - length, y + half);
                    path.lineTo(px + length, y + half);
                    offset = -(base + length);
                }
            }
        } else {
            int px = x + base;
            switch (side) {
                case 1 -> {
                    path.moveTo(px - length, y - half);
                    path.lineTo(px + length, y);
                    path.lineTo(px - length, y + half);
                    offset = base - length;
                }
                case 2 -> {
                    path.moveTo(px - length, y - half);
                    path.lineTo(px + length, y - half);
                    path.lineTo(px + length, y + half);
                    path.lineTo(px - length, y + half);
                    offset = base + length;
                }
            }
        }
        g.draw(path);
        return offset;
    }

    /**
     * Draws two stacked arcs, each in a box 6 * scale wide and 3 * scale high. The upper box ends
     * at y and the lower box starts there. Each arc sweeps 240 degrees, one starting at 25 degrees
     * and the other at 210. It always returns 0.
     */
    public static int drawEarMark(Graphics2D g, int x, int y, int scale) {
        int width = 3 * scale * 2;
        int height = 3 * scale;
        g.drawArc(x - width / 2, y - height, width, height, 25, 240);
        g.drawArc(x - width / 2, y, width, height, 210, 240);
        return 0;
    }

    /**
     * Draws a short shaft from (x, y) with an open arrowhead at its end. Direction 1 slants
     * down-right and direction 2 down-left, 3 * scale each way; anything else points straight down
     * 1.5 * scale. A non-zero side enlarges the head by one pixel, and side 2 also gives it a
     * 3-pixel stroke.
     */
    public static void drawArrow(Graphics2D g, int direction, int x, int y, int side, int scale) {
        int unit = 3 * scale;
        GeneralPath path = new GeneralPath(0, 3);
        int tip = (side != 0) ? 1 : 0;
        if (direction == 1) {
            g.drawLine(x, y, x + unit, y + unit);
            path.moveTo(x + unit, y + unit - 3 - tip);
            path.lineTo(x + unit + 1, y + unit + 1);
            path.lineTo(x + unit - 3 - tip, y + unit);
        } else if (direction == 2) {
            g.drawLine(x, y, x - unit, y + unit);
            path.moveTo(x - unit, y + unit - 3 - tip);
            path.lineTo(x - unit - 1, y + unit + 1);
            path.lineTo(x - unit + 3 + tip, y + unit);
        } else {
            // Truncated to int, so scale 2 gives unit 6 and a 9-pixel shaft.
            int extended = (int) (unit * 1.5f);
            g.drawLine(x, y, x, y + extended);
            path.moveTo(x - 2 - tip, y + extended - 3 - tip);
            path.lineTo(x, y + extended + 1);
            path.lineTo(x + 2 + tip, y + extended - 3 - tip);
        }
        float stroke = side == 2 ? 3.0f : 1.0f;
        // The stroke is set after the shaft is drawn, so it affects only the head. It stays set on
        // g after return and applies to whatever is drawn next.
        g.setStroke(new BasicStroke(stroke, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
        g.draw(path);
    }

    /**
     * Type 1 maps to 2.0 and type 2 to 4.0; every other type, including 0, gets 1.2.
     */
    public static float getStrokeWidth(int type) {
        float width = 1.2f;
        if (type == 1) {
            width = 2.0f;
        } else if (type == 2) {
            width = 4.0f;
        }
        return width;
    }

    public static void drawLabel(Graphics2D g, int text, int x, int y, int style) {
        // Style 1 selects Font.BOLD, whose value is 1, at 5 points; other styles are plain at 5 *
        // style points. The baseline drops by 8 * style, so style 2 gives a plain 10-point label
        // with its baseline at y + 16. Style 0 would give a zero-size font.
        g.setFont(new Font("SansSerif", style == 1 ? 1 : Font.PLAIN, 5 * style));
        g.drawString(String.valueOf(text), x, y + (8 * style));
    }

    public static HIMSAAudiometricStandard unmarshalStandard(InputStream source) throws JAXBException {
        // Parse without DTDs or external entities
        XMLInputFactory factory = XMLInputFactory.newFactory();
        factory.setProperty(XMLInputFactory.SUPPORT_DTD, false);
        factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
        try {
            // Builds a new JAXBContext on every call. The cast throws ClassCastException if the
            // root element does not map to HIMSAAudiometricStandard.
            return (HIMSAAudiometricStandard) JAXBContext.newInstance(HIMSAAudiometricStandard.class).createUnmarshaller().unmarshal(factory.createXMLStreamReader(source));
        } catch (XMLStreamException e) {
            // Wrapping the stream-reader failure leaves JAXBException as the only checked
            // exception callers must handle.
            throw new JAXBException(e);
        }
    }

    public static String marshalStandard(HIMSAAudiometricStandard standard) throws JAXBException {
        Marshaller marshaller = JAXBContext.newInstance(HIMSAAudiometricStandard.class).createMarshaller();
        // JAXB_FRAGMENT stops the marshaller from writing its own XML declaration, so the UTF-8
        // declaration written by hand below is the only one in the output.
        marshaller.setProperty(Marshaller.JAXB_FRAGMENT, Boolean.TRUE);
        marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
        StringWriter writer = new StringWriter();
        writer.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
        marshaller.marshal(standard, writer);
        return writer.toString();
    }

    /**
     * Loads the icons from the relative icons directory, largest first, and returns the same list
     * on every later call. An IOException stops loading at the failing file. The shorter list is
     * then kept and never retried, because icons is no longer null.
     */
    public static ArrayList getIcons() {
        if (icons == null) {
            icons = new ArrayList();
            try {
                icons.add(ImageIO.read(new File("icons", "auris_64.png")));
                icons.add(ImageIO.read(new File("icons", "auris_56.png")));
                icons.add(ImageIO.read(new File("icons", "auris_48.png")));
                icons.add(ImageIO.read(new File("icons", "auris_40.png")));
                icons.add(ImageIO.read(new File("icons", "auris_32.png")));
                icons.add(ImageIO.read(new File("icons", "auris_28.png")));
                icons.add(ImageIO.read(new File("icons", "auris_24.png")));
                icons.add(ImageIO.read(new File("icons", "auris_20.png")));
                icons.add(ImageIO.read(new File("icons", "auris_16.png")));
            } catch (IOException ignored) {
            }
        }
        return icons;
    }

    // Entries as "low:high:level:ready", comma separated.
    public static String serializeSeries(ThresholdSeries series) {
        // A null series yields an empty string, and so does a series with no results. Two results
        // give text such as "1:2:30:1,3:4:35:0".
        StringBuilder builder = new StringBuilder();
        if (series != null) {
            for (Measurement result : series.results) {
                builder.append(result.low)
                        .append(":")
                        .append(result.high)
                        .append(":")
                        .append(result.level)
                        .append(":")
                        .append(result.ready ? "1" : "0")
                        .append(",");
            }
            // Drops the comma added after the last entry. The length check stops an empty builder
            // from being cut.
            if (builder.length() > 0) {
                builder = new StringBuilder(builder.substring(0, builder.length() - 1));
            }
        }
        return builder.toString();
    }

    /**
     * Parses text from serializeSeries into a new series for the given ear and session. Null or
     * empty input gives an empty series.
     */
    public static ThresholdSeries parseSeries(String input, int ear, int session) {
        ThresholdSeries series = new ThresholdSeries(ear, session);
        if (input != null && !input.isEmpty()) {
            String[] entries;
            int length = (entries = input.split(",")).length;
            for (int i = 0; i < length; i++) {
                // Spaces around entries and fields are trimmed. A malformed number throws
                // NumberFormatException, and an entry with fewer than four fields throws
                // ArrayIndexOutOfBoundsException; either one aborts the whole parse.
                String[] parts = entries[i].trim().split(":");
                int frequency = Integer.parseInt(parts[0].trim());
                int octave = Integer.parseInt(parts[1].trim());
                // The first two fields become the Measurement's int array and the third its level.
                // The fourth becomes true only when it is exactly 1.
                Measurement result = new Measurement(new int[]{frequency, octave}, Integer.parseInt(parts[2].trim()), Integer.parseInt(parts[3].trim()) == 1);
                series.addResult(result);
            }
        }
        return series;
    }

    // Ear 3 applies to every matching series.
    public static void recordResponse(ThresholdSeries[] series, Measurement result, int ear, int session) {
        for (ThresholdSeries s : series) {
            if (ear != s.ear && ear != 3 || session != s.session) {
                continue;
            }
            // Each series gets its own copy, so no two series share a Measurement instance.
            s.addResult(result.copy());
            // A specific ear stops at the first matching series; ear 3 goes on through all of
            // them.
            if (ear != 3) {
                break;
            }
        }
        // The registry is marked dirty even when no series matched.
        AppState.testRegistry.markDirty();
    }

    /**
     * Calls removeResult on every series that matches ear and session. Unlike recordResponse, it
     * does not stop after the first match. It marks the registry dirty once for each matched
     * series, and never if none match.
     */
    public static void updateSeries(ThresholdSeries[] series, int index, int level, int ear, int session, boolean ready) {
        for (ThresholdSeries s : series) {
            if ((ear != s.ear && ear != 3) || session != s.session) {
                continue;
            }
            s.removeResult(index, level, ready);
            AppState.testRegistry.markDirty();
        }
    }

    // Builds series 6 from series 4 and 5, marking the entries they share.
    public static void pairThresholds(int[] frequencies, ThresholdSeries[] series) {
        // Both lists are searched with binarySearch, so they must stay sorted in Measurement's
        // comparison order. The probe is built from the frequency alone.
        ArrayList leftSeries = series[4].results;
        ArrayList rightSeries = series[5].results;
        int[] copy = frequencies;
        // The result is a new series with ear 3 and session 2, and it replaces whatever series[6]
        // held.
        ThresholdSeries clone = new ThresholdSeries(3, 2);
        Measurement prevLeft = null;
        Measurement prevRight = null;
        Measurement prevClone = null;
        // Iterates the caller's array directly. A frequency found in neither series is skipped.
        for (int frequency : copy) {
            Measurement query = new Measurement(new int[]{frequency, 0}, 0, false);
            int leftIndex = Collections.binarySearch(leftSeries, query);
            int rightIndex = Collections.binarySearch(rightSeries, query);
            Measurement left = (leftIndex < 0) ? null : (Measurement) leftSeries.get(leftIndex);
            Measurement right = (rightIndex < 0) ? null : (Measurement) rightSeries.get(rightIndex);
            // Only when both sides are present and their high values are equal is the entry a
            // pair. If high differs, the else branch treats the frequency as one-sided.
            if (left != null && right != null && left.high == right.high) {
                // The merged entry copies right when right is not ready, and left otherwise. done
                // is set when the previous clone entry was active, which only one-sided entries
                // are. valid is set when either source is ready.
                Measurement merged = !right.ready ? right.copy() : left.copy();
                merged.active = false;
                merged.done = prevClone != null && prevClone.active;
                merged.valid = left.ready || right.ready;
                clone.addResult(merged);
                // Paired sources are marked active, and their valid flag is the inverse of
                // merged.valid.
                left.active = true;
                right.active = true;
                // done is computed before prevLeft and prevRight move on, so it looks back to the
                // most recent earlier entries. left.done needs both of those to be paired
                // (active), and right and the earlier right to be ready; right.done is the mirror.
                left.done = isAdjacentPair(right, prevLeft, prevRight);
                right.done = isAdjacentPair(left, prevRight, prevLeft);
                left.valid = !merged.valid;
                right.valid = !merged.valid;
                prevLeft = left;
                prevRight = right;
                prevClone = merged;
            } else if (left != null || right != null) {
                // A one-sided entry has its flags cleared in the source. The clone gets a copy
                // marked done, active and ready, taken from left if it is present and from right
                // otherwise.
                Measurement added = null;
                if (left != null) {
                    left.active = false;
                    left.done = false;
                    left.valid = false;
                    prevLeft = left;
                    added = left.copy();
                    added.done = true;
                    added.active = true;
                    added.ready = true;
                }
                if (right != null) {
                    right.done = false;
                    right.active = false;
                    right.valid = false;
                    prevRight = right;
                    // When both sides exist but high differs, right is still cleared and
                    // remembered as prevRight, but only the left copy goes into the clone.
                    if (added == null) {
                        added = right.copy();
                        added.done = true;
                        added.active = true;
                        added.ready = true;
                    }
                }
                clone.addResult(added);
                prevClone = added;
            }
        }
        series[6] = clone;
    }

    /**
     * Acts only when series[6] has entries: it empties that list in place and clears the pairing
     * flags on series 4 and 5. Otherwise nothing changes, even if 4 and 5 still carry flags.
     */
    public static void resetSeries(ThresholdSeries[] series) {
        ArrayList merged;
        if (!(merged = series[6].results).isEmpty()) {
            merged.clear();
            clearSeries(series, 4);
            clearSeries(series, 5);
        }
    }

    /**
     * Resets active, done and valid on every result of one series and leaves ready as it was.
     */
    private static void clearSeries(ThresholdSeries[] series, int index) {
        Iterator iterator = series[index].results.iterator();
        while (iterator.hasNext()) {
            Measurement result = (Measurement) iterator.next();
            result.active = false;
            result.done = false;
            result.valid = false;
        }
    }

    private static boolean isAdjacentPair(Measurement a, Measurement prevA, Measurement prevB) {
        // True only when a exists and is ready, both previous entries exist and are active, and
        // prevB is ready. prevA's ready state is not checked.
        return a != null && prevA != null && prevB != null && prevA.active && prevB.active && a.ready && prevB.ready;
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is erased, so the original exception object is thrown unchanged. The declared
        // return type exists only so callers can write throw sneakyThrow(t) and satisfy the
        // compiler's return checks.
        throw (T) thrown;
    }

}
