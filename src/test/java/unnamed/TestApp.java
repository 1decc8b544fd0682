package unnamed;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Window;
import java.lang.reflect.Field;

import javax.swing.AbstractButton;

/**
 * Starts the program as Main does, closes the startup dialog and hands the tests the main window.
 */
final class TestApp {

    private TestApp() {
    }

    static <T extends Window> T waitForWindow(Class<T> type, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            for (Window w : Window.getWindows()) {
                if (type.isInstance(w) && w.isShowing()) {
                    return type.cast(w);
                }
            }
            Thread.sleep(100);
        }
        return null;
    }

    static AbstractButton findButton(Container c, String text) {
        for (Component child : c.getComponents()) {
            if (child instanceof AbstractButton && text.equals(((AbstractButton) child).getText())) {
                return (AbstractButton) child;
            }
            if (child instanceof Container) {
                AbstractButton found = findButton((Container) child, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * The first component of the type in the tree under c, or null.
     */
    static <T extends Component> T findComponent(Container c, Class<T> type) {
        for (Component child : c.getComponents()) {
            if (type.isInstance(child)) {
                return type.cast(child);
            }
            if (child instanceof Container) {
                T found = findComponent((Container) child, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Clicks the menu item with the text in the window's menu bar.
     */
    static void clickMenuItem(javax.swing.JFrame window, String text) throws Exception {
        EventQueue.invokeAndWait(() -> {
            for (int m = 0; m < window.getJMenuBar().getMenuCount(); m++) {
                javax.swing.JMenu menu = window.getJMenuBar().getMenu(m);
                for (int i = 0; i < menu.getItemCount(); i++) {
                    if (menu.getItem(i) != null && text.equals(menu.getItem(i).getText())) {
                        menu.getItem(i).doClick();
                        return;
                    }
                }
            }
            throw new AssertionError("no menu item " + text);
        });
    }

    /**
     * Attaches a simulated audiometer box once the program's own device detection has given up,
     * opens it as initAudiometer does and switches to audio mode 0 (the licence check is skipped).
     */
    static void attachBox(jd2xx.JD2XX.Simulator box) throws InterruptedException {
        while (Thread.getAllStackTraces().values().stream().flatMap(java.util.Arrays::stream)
                .anyMatch(frame -> frame.getMethodName().equals("initAudiometer"))) {
            Thread.sleep(100);
        }
        jd2xx.JD2XX.attached = box;
        AppState.audiometer.open("Auris Box");
        AppState.audioMode = 0;
    }

    /**
     * The main window, created by the program's start; the startup dialog is closed unanswered.
     */
    static MainWindow mainWindow() throws Exception {
        Field field = MainWindow.class.getDeclaredField("instance");
        field.setAccessible(true);
        if (field.get(null) == null) {
            Main.main(new String[0]);
            StartupDialog dialog = waitForWindow(StartupDialog.class, 30000);
            EventQueue.invokeAndWait(dialog::dispose);
            long end = System.currentTimeMillis() + 30000;
            while (field.get(null) == null && System.currentTimeMillis() < end) {
                Thread.sleep(100);
            }
        }
        return (MainWindow) field.get(null);
    }

    /**
     * The main window shown on a new session of a patient, as the session list's New button does.
     */
    static MainWindow openSession(String firstName, String lastName) throws Exception {
        MainWindow window = mainWindow();
        EventQueue.invokeAndWait(() -> {
            AppState.session = new Patient3();
            AppState.session.firstName = firstName;
            AppState.session.lastName = lastName;
            AppState.testRegistry = new Patient2();
            window.initWindow();
        });
        return window;
    }
}
