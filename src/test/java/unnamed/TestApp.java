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
