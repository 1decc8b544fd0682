/*
 * Simulates an audiometer box with a patient behind it, answering the text commands the program
 * sends, and starts the portal server used by the screening tests. Frequency and level commands
 * update the ear, frequency, level and tone state. A response query then returns the noise reading
 * and whether the patient hears the tone, found by comparing the level with the threshold
 * function.
 */
package unnamed;

import java.io.InputStream;
import java.util.function.IntBinaryOperator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import portal.PortalServer;

/**
 * A simulated patient behind the simulated box, and the portal server of the screening tests.
 */
final class ScreeningSupport {

    /**
     * Group 1 matches only the S, form, which selects ear 2; group 2 holds the number.
     */
    private static final Pattern FREQUENCY = Pattern.compile("<SF(S,)?(\\d+)");
    private static final Pattern LEVEL = Pattern.compile("<SL(S,)?(-?[\\d.]+)");

    /** The patient's threshold in dB HL by ear (1 left, 2 right) and frequency. */
    private final IntBinaryOperator threshold;
    /** The meter reading the box answers: 40 above the room noise level in dB. */
    volatile String noise = "50dB";
    /**
     * Volatile, so that values written by one thread are seen by another.
     */
    private volatile boolean toneOn;
    private volatile int ear, frequency;
    private volatile double level;

    ScreeningSupport(IntBinaryOperator threshold) {
        this.threshold = threshold;
    }

    /** The box: answers <RE> with the room noise and P1 while a tone the patient hears plays. */
    private String answer(String command) {
        Matcher f = FREQUENCY.matcher(command);
        if (f.find()) {
            // For example, <SFS,1000 sets ear 2 at 1000 Hz, and <SF500 sets ear 1 at 500 Hz.
            ear = f.group(1) == null ? 1 : 2;
            frequency = Integer.parseInt(f.group(2));
        }
        Matcher l = LEVEL.matcher(command);
        if (l.find()) {
            level = Double.parseDouble(l.group(2));
            toneOn = true;
        } else if (command.startsWith("<SG0")) {
            toneOn = false;
        }
        if (command.equals("<RA>")) {
            return "1: DD65v2\n2: IP30\n3: FREE FIELD";
        }
        // Every command except the two queries gets null.
        if (!command.equals("<RE>")) {
            return null;
        }
        // With a threshold of 30 and a level of 35, the reply is the noise text followed by P1; at
        // level 25, or with the tone off, it ends in P0.
        return noise + (toneOn && level >= threshold.applyAsInt(ear, frequency) ? "P1" : "P0");
    }

    /** Plugs the box in behind the licence check, once the program's own device search is over. */
    void plugIn() throws Exception {
        TestApp.attachBox(this::answer);
    }

    /**
     * Starts the portal stand-in on the port the program calls, with the test certificate, and
     * makes the program trust that certificate.
     */
    static PortalServer portal(String user, String password) throws Exception {
        String store = java.nio.file.Path.of(ScreeningSupport.class.getResource("/portal/portal.p12").toURI()).toString();
        // These JVM-wide trust store properties must be set before the default SSL context is
        // first created, because it reads them only once. The same file also serves as the
        // server's key store.
        System.setProperty("javax.net.ssl.trustStore", store);
        System.setProperty("javax.net.ssl.trustStorePassword", "portal-test");
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        // The stream is closed as soon as the constructor returns, so the key material must be
        // read there.
        try (InputStream in = ScreeningSupport.class.getResourceAsStream("/portal/portal.p12")) {
            return new PortalServer(898, in, "portal-test".toCharArray(), user, password);
        }
    }
}
