package unnamed;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Window;
import java.io.InputStream;
import java.util.function.IntBinaryOperator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.MenuElement;

import jd2xx.JD2XX;
import portal.PortalServer;

/**
 * A simulated patient behind the simulated box, and the dialogs and servers of the screening
 * tests.
 */
final class ScreeningSupport {

    private static final Pattern FREQUENCY = Pattern.compile("<SF(S,)?(\\d+)");
    private static final Pattern LEVEL = Pattern.compile("<SL(S,)?(-?[\\d.]+)");

    /** The box: answers <RE> with the room noise and P1 while a tone the patient hears plays. */
    final JD2XX.Simulator box = new JD2XX.Simulator();
    /** The patient's threshold in dB HL by ear (1 left, 2 right) and frequency. */
    private final IntBinaryOperator threshold;
    /** The meter reading the box answers: 40 above the room noise level in dB. */
    volatile String noise = "50dB";
    private volatile boolean toneOn;
    private volatile int ear, frequency;
    private volatile double level;

    ScreeningSupport(IntBinaryOperator threshold) {
        this.threshold = threshold;
        box.responder = this::answer;
    }

    private String answer(String command) {
        Matcher f = FREQUENCY.matcher(command);
        if (f.find()) {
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
        if (!command.equals("<RE>")) {
            return null;
        }
        return noise + (toneOn && level >= threshold.applyAsInt(ear, frequency) ? "P1" : "P0");
    }

    /**
     * Plugs the box in behind the licence check, once the program's own device search is over, and
     * reads its transducers as the program's start does.
     */
    void plugIn() throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (searching() && System.currentTimeMillis() < end) {
            Thread.sleep(100);
        }
        AppState.audioMode = 0;
        JD2XX.attached = box;
        AppState.audiometer.open("Auris Box");
        CalibrationTable3 transducers = new CalibrationTable3();
        transducers.load(null);
        AppState.dataStore = transducers;
    }

    private static boolean searching() {
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement e : stack) {
                if (e.getMethodName().equals("initAudiometer")) {
                    return true;
                }
            }
        }
        return false;
    }

    static JMenuItem findMenuItem(MenuElement menu, String text) {
        for (MenuElement e : menu.getSubElements()) {
            if (e instanceof JMenuItem && text.equals(((JMenuItem) e).getText())) {
                return (JMenuItem) e;
            }
            JMenuItem found = findMenuItem(e, text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Waits for a dialog with a button of the given text, clicks it and returns the dialog's
     * message (the text, or the label's text of an option pane), or null when none came.
     */
    static String answer(String buttonText, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            for (Window w : Window.getWindows()) {
                AbstractButton button = w instanceof JDialog && w.isShowing() ? TestApp.findButton(w, buttonText) : null;
                if (button != null && button.isShowing()) {
                    JOptionPane pane = find((Container) w, JOptionPane.class);
                    Object message = pane == null ? null : pane.getMessage();
                    EventQueue.invokeAndWait(button::doClick);
                    return message instanceof javax.swing.JLabel ? ((javax.swing.JLabel) message).getText() : String.valueOf(message);
                }
            }
            Thread.sleep(100);
        }
        return null;
    }

    static <T extends Component> T find(Container c, Class<T> type) {
        for (Component child : c.getComponents()) {
            if (type.isInstance(child)) {
                return type.cast(child);
            }
            T found = child instanceof Container ? find((Container) child, type) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Starts the portal stand-in on the port the program calls, with the test certificate, and
     * makes the program trust that certificate.
     */
    static PortalServer portal(String user, String password) throws Exception {
        String store = java.nio.file.Path.of(ScreeningSupport.class.getResource("/portal/portal.p12").toURI()).toString();
        System.setProperty("javax.net.ssl.trustStore", store);
        System.setProperty("javax.net.ssl.trustStorePassword", "portal-test");
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        try (InputStream in = ScreeningSupport.class.getResourceAsStream("/portal/portal.p12")) {
            return new PortalServer(898, in, "portal-test".toCharArray(), user, password);
        }
    }
}
