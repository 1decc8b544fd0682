package unnamed;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Window;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Function;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.UIManager;

/**
 * Drives the settings and calibration dialogs from the test thread: modal dialogs are opened with
 * invokeLater and answered once they show.
 */
final class DialogDriver {

    private DialogDriver() {
    }

    static String text(String key) {
        return AppConfig.getInstance().messages.getString(key);
    }

    static <T> T edt(Callable<T> call) throws Exception {
        AtomicReference<T> result = new AtomicReference<>();
        AtomicReference<Exception> error = new AtomicReference<>();
        EventQueue.invokeAndWait(() -> {
            try {
                result.set(call.call());
            } catch (Exception ex) {
                error.set(ex);
            }
        });
        if (error.get() != null) {
            throw error.get();
        }
        return result.get();
    }

    /** Clicks on the event thread without waiting, for buttons that open a modal dialog. */
    static void clickLater(AbstractButton button) {
        EventQueue.invokeLater(button::doClick);
    }

    static void click(AbstractButton button) throws Exception {
        edt(() -> {
            button.doClick();
            return null;
        });
    }

    /** The showing dialog with this title (JOptionPane dialogs included), waiting up to 20 s. */
    static JDialog dialog(String title) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog && w.isShowing() && title.equals(((JDialog) w).getTitle())) {
                    return (JDialog) w;
                }
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no dialog " + title);
    }

    /** Clicks the button of a JOptionPane dialog: "OptionPane.yesButtonText", "...okButtonText". */
    static void answer(String title, String uiKey) throws Exception {
        click(TestApp.findButton(dialog(title), UIManager.getString(uiKey)));
    }

    static <T extends Component> List<T> all(Container c, Class<T> type) {
        List<T> found = new ArrayList<>();
        for (Component child : c.getComponents()) {
            if (type.isInstance(child)) {
                found.add(type.cast(child));
            }
            if (child instanceof Container) {
                found.addAll(all((Container) child, type));
            }
        }
        return found;
    }

    static <T extends Component> T first(Container c, Class<T> type) {
        return all(c, type).get(0);
    }

    /** The item of the main window's menus (shown or not) with the text of the message key. */
    static JMenuItem menuItem(MainWindow window, String key) {
        for (int i = 0; i < window.menuBar.getMenuCount(); i++) {
            for (Component item : window.menuBar.getMenu(i).getMenuComponents()) {
                if (item instanceof JMenuItem && text(key).equals(((JMenuItem) item).getText())) {
                    return (JMenuItem) item;
                }
            }
        }
        throw new AssertionError("no menu item " + key);
    }

    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(100);
        }
    }

    /** What the simulated box answers to &lt;RA&gt;: its transducers, one a line. */
    static final String TRANSDUCERS = "1: DD65v2\n2: IP30\n3: AMC493B\n4: FREE FIELD";

    /**
     * Waits for the start's box detection to end (demo mode), then plugs in the simulated box behind
     * the licence gate as a box that passed it: audio mode 0 with the box open and its calibration
     * table loaded, as the start does.
     */
    static jd2xx.JD2XX.Simulator attachBox(Function<String, String> responder) throws Exception {
        waitFor(() -> Thread.getAllStackTraces().values().stream().noneMatch(trace -> Arrays.stream(trace)
                .anyMatch(frame -> frame.getMethodName().equals("initAudiometer"))));
        jd2xx.JD2XX.Simulator box = new jd2xx.JD2XX.Simulator();
        box.responder = responder;
        jd2xx.JD2XX.attached = box;
        AppState.audiometer.open("Auris Box");
        AppState.audioMode = 0;
        AppState.dataStore = new CalibrationTable3();
        AppState.dataStore.load(null);
        return box;
    }

    /** A restart as far as the settings go: Settings.ini is read again into a new instance. */
    static void restartSettings() throws Exception {
        Field instance = Settings.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        AppState.settings = Settings.getInstance();
    }
}
