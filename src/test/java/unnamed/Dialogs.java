package unnamed;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Window;
import java.io.File;
import java.security.Permission;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;
import java.util.prefs.Preferences;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

/**
 * Drives the program's modal dialogs from the test thread: clicks run later on the event thread
 * (a click that opens a modal dialog returns only when it closes), message boxes are answered by
 * setting their value.
 */
final class Dialogs {

    private Dialogs() {
    }

    /** An empty database and no accounts, before the program starts. */
    static void freshData() {
        new File("../Auris Data/auris.db").delete();
        Preferences.userNodeForPackage(MainWindow.class).remove("users");
    }

    /**
     * System.exit is refused from now on (SecurityException); the returned list records each
     * status asked for.
     */
    @SuppressWarnings("removal")
    static List<Integer> refuseExit() {
        List<Integer> statuses = new CopyOnWriteArrayList<>();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                statuses.add(status);
                throw new SecurityException("exit " + status);
            }
        });
        return statuses;
    }

    @SuppressWarnings("removal")
    static void allowExit() {
        System.setSecurityManager(null);
    }

    static void click(AbstractButton button) {
        EventQueue.invokeLater(button::doClick);
    }

    static <T> T onEdt(Callable<T> task) throws Exception {
        AtomicReference<T> result = new AtomicReference<>();
        EventQueue.invokeAndWait(() -> {
            try {
                result.set(task.call());
            } catch (Exception ex) {
                throw new IllegalStateException(ex);
            }
        });
        return result.get();
    }

    static <T extends Component> T find(Container c, Class<T> type) {
        for (Component child : c.getComponents()) {
            if (type.isInstance(child)) {
                return type.cast(child);
            }
            if (child instanceof Container) {
                T found = find((Container) child, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The menu item of the main window's menu bar whose text starts with text. */
    static JMenuItem menuItem(MainWindow window, String text) {
        for (int i = 0; i < window.menuBar.getMenuCount(); i++) {
            JMenu menu = window.menuBar.getMenu(i);
            for (int j = 0; j < menu.getItemCount(); j++) {
                if (menu.getItem(j) != null && menu.getItem(j).getText().startsWith(text)) {
                    return menu.getItem(j);
                }
            }
        }
        throw new AssertionError("no menu item " + text);
    }

    /** The message box now showing (waits up to 20 s). */
    static JOptionPane optionPane() throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog && w.isShowing()) {
                    JOptionPane pane = find(((JDialog) w).getContentPane(), JOptionPane.class);
                    if (pane != null) {
                        return pane;
                    }
                }
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no message box");
    }

    /**
     * Answers the message box now showing with the option at index (the index showOptionDialog
     * returns) or, for a box without its own options, the JOptionPane answer code; returns its
     * message.
     */
    static String answer(int index) throws Exception {
        JOptionPane pane = optionPane();
        String message = String.valueOf(pane.getMessage());
        Object[] options = pane.getOptions();
        EventQueue.invokeAndWait(() -> pane.setValue(options != null ? options[index] : Integer.valueOf(index)));
        return message;
    }
}
