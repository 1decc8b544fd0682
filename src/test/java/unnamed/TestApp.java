/*
 * Helpers shared by the GUI tests, called from the test thread. Lookups work by polling: poll
 * retries a search every 100 ms, and the window, dialog, button and message-box lookups build on
 * it by walking the showing windows' component trees depth-first. Steps that touch Swing run on
 * the event thread, with invokeAndWait when they must finish before the next step and invokeLater
 * when they open a modal dialog. Program state is reached through AppState, the singletons'
 * private instance fields by reflection, and Preferences. mainWindow and openSession reuse a
 * window made by an earlier start, so the test classes in one JVM share it.
 */
package unnamed;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Window;
import java.io.File;
import java.lang.reflect.Field;
import java.security.Permission;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Function;
import java.util.prefs.Preferences;
import java.util.stream.Stream;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import com.google.gson.Gson;
import jd2xx.JD2XX;
import org.junit.jupiter.api.extension.AfterAllCallback;
import org.junit.jupiter.api.extension.BeforeAllCallback;
import org.junit.jupiter.api.extension.ExtensionContext;

/**
 * Starts the program as Main does and drives it from the test thread: finds its windows and
 * components, clicks on the event thread (clickLater where the click opens a modal dialog: such a
 * click returns only when the dialog closes), answers message boxes, attaches the simulated box and
 * simulates restarts.
 */
final class TestApp {

    /**
     * Only static members; never instantiated.
     */
    private TestApp() {
    }

    /** With @ExtendWith(TestApp.FreshData.class): an empty database and no accounts before and after the class's tests. */
    static final class FreshData implements BeforeAllCallback, AfterAllCallback {
        @Override
        public void beforeAll(ExtensionContext context) {
            // Both callbacks do the same cleanup, so a class starts empty even when an earlier
            // class left data; delete simply returns false when there is no file.
            afterAll(context);
        }

        @Override
        public void afterAll(ExtensionContext context) {
            new File("../Auris Data/auris.db").delete();
            Preferences.userNodeForPackage(MainWindow.class).remove("users");
        }
    }

    /** The accounts as the Security page stores them: only admin, with the password Secret#2024. */
    static void adminWithPassword() {
        // The second argument is the same constant the tests pass elsewhere, so this hash matches
        // the stored values that UserAccountsTest compares.
        String hash = UserAccountsPanel.hashPassword("Secret#2024", "[B@471c8686");
        Preferences.userNodeForPackage(MainWindow.class).put("users", new Gson().toJson(List.of(new StringPair("admin", hash))));
    }

    static String text(String key) {
        return AppConfig.getInstance().messages.getString(key);
    }

    /** Calls find every 100 ms until it gives a result, for up to millis; its last result (null: none). */
    static <T> T poll(long millis, Callable<T> find) throws Exception {
        // find runs at least once, even with millis 0, which startedWindow(0) relies on as a
        // lookup without waiting; the deadline is checked only after each call.
        long end = System.currentTimeMillis() + millis;
        T found;
        while ((found = find.call()) == null && System.currentTimeMillis() < end) {
            Thread.sleep(100);
        }
        return found;
    }

    static void waitFor(Callable<Boolean> condition) throws Exception {
        // Maps false to null so poll keeps trying for up to 20 s.
        if (poll(20000, () -> condition.call() ? true : null) == null) {
            throw new AssertionError("timed out");
        }
    }

    /**
     * Exceptions from the call are caught on the event thread and rethrown here; onEdt(() -> null)
     * also serves to wait until earlier queued events have run.
     */
    static <T> T onEdt(Callable<T> call) throws Exception {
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

    static void click(AbstractButton button) throws Exception {
        // invokeAndWait returns only after the button's listeners have run.
        EventQueue.invokeAndWait(button::doClick);
    }

    /** Clicks on the event thread without waiting, for buttons that open a modal dialog. */
    static void clickLater(AbstractButton button) {
        EventQueue.invokeLater(button::doClick);
    }

    private static Stream<Window> showingWindows() {
        // Window.getWindows also returns hidden windows that are still referenced, so only showing
        // ones count.
        return Arrays.stream(Window.getWindows()).filter(Window::isShowing);
    }

    /** The showing window of the type, waiting up to millis; null if none. */
    static <T extends Window> T waitForWindow(Class<T> type, long millis) throws Exception {
        // With several showing windows of the type, the first in Window.getWindows order wins.
        return poll(millis, () -> showingWindows().filter(type::isInstance).map(type::cast).findFirst().orElse(null));
    }

    /** The showing dialog with this title (JOptionPane dialogs included), waiting up to 30 s. */
    static JDialog dialog(String title) throws Exception {
        JDialog dialog = poll(30000, () -> showingWindows().filter(w -> w instanceof JDialog && title.equals(((JDialog) w).getTitle()))
                .map(JDialog.class::cast).findFirst().orElse(null));
        if (dialog == null) {
            throw new AssertionError("no dialog " + title);
        }
        return dialog;
    }

    /** The components of the type in the tree under c, in depth-first order. */
    static <T extends Component> List<T> findAll(Container c, Class<T> type) {
        List<T> found = new ArrayList<>();
        // Each child is tested before its own children, so matches come in depth-first pre-order,
        // and a matching container is still searched.
        for (Component child : c.getComponents()) {
            if (type.isInstance(child)) {
                found.add(type.cast(child));
            }
            if (child instanceof Container) {
                found.addAll(findAll((Container) child, type));
            }
        }
        return found;
    }

    /** The first component of the type in the tree under c, or null. */
    static <T extends Component> T findComponent(Container c, Class<T> type) {
        List<T> found = findAll(c, type);
        return found.isEmpty() ? null : found.get(0);
    }

    static AbstractButton findButton(Container c, String text) {
        // Matches the exact text; null when no button has it.
        return findAll(c, AbstractButton.class).stream().filter(b -> text.equals(b.getText())).findFirst().orElse(null);
    }

    /** The button with this tooltip (the toolbar's icon buttons), or null. */
    static AbstractButton toolButton(Container c, String tip) {
        return findAll(c, AbstractButton.class).stream().filter(b -> tip.equals(b.getToolTipText())).findFirst().orElse(null);
    }

    private static Stream<AbstractButton> showingButtons(String text) {
        // b.isShowing drops buttons on hidden pages of windows that are showing.
        return showingWindows().flatMap(w -> findAll(w, AbstractButton.class).stream())
                .filter(b -> b.isShowing() && text.equals(b.getText()));
    }

    /** The showing button (or menu item) with this text, in any window, waiting up to 10 s. */
    static AbstractButton showingButton(String text) throws Exception {
        AbstractButton button = poll(10000, () -> showingButtons(text).findFirst().orElse(null));
        if (button == null) {
            throw new AssertionError("no button " + text);
        }
        return button;
    }

    /** The item of the main window's menus whose text starts with text. */
    static JMenuItem menuItem(MainWindow window, String text) {
        for (int i = 0; i < window.menuBar.getMenuCount(); i++) {
            JMenu menu = window.menuBar.getMenu(i);
            for (int j = 0; j < menu.getItemCount(); j++) {
                // getItem returns null for entries that are not menu items, such as separators,
                // hence the null check; a prefix of the text is enough.
                if (menu.getItem(j) != null && menu.getItem(j).getText().startsWith(text)) {
                    return menu.getItem(j);
                }
            }
        }
        throw new AssertionError("no menu item " + text);
    }

    /** Settings ▸ Settings: the dialog, once the event thread has built its pages. */
    static SettingsDialog openSettings(MainWindow window) throws Exception {
        // clickLater, because the settings dialog is modal.
        clickLater(menuItem(window, text("setting")));
        SettingsDialog dialog = waitForWindow(SettingsDialog.class, 20000);
        return onEdt(() -> dialog);
    }

    /** The message box now showing (waits up to 20 s). */
    static JOptionPane optionPane() throws Exception {
        // The first showing dialog that holds a JOptionPane anywhere in its tree.
        JOptionPane pane = poll(20000, () -> showingWindows().filter(JDialog.class::isInstance)
                .map(w -> findComponent(w, JOptionPane.class)).filter(Objects::nonNull).findFirst().orElse(null));
        if (pane == null) {
            throw new AssertionError("no message box");
        }
        return pane;
    }

    private static String message(JOptionPane pane) {
        Object message = pane.getMessage();
        // A JLabel message gives its text; anything else goes through String.valueOf, so a null
        // message becomes "null".
        return message instanceof JLabel ? ((JLabel) message).getText() : String.valueOf(message);
    }

    /**
     * Answers the message box now showing with the option at index (the index showOptionDialog
     * returns) or, for a box without its own options, the JOptionPane answer code; returns its
     * message.
     */
    static String answer(int index) throws Exception {
        JOptionPane pane = optionPane();
        String message = message(pane);
        Object[] options = pane.getOptions();
        // With custom options the index selects one, so 0 is the first button; without them the
        // index is used as the answer code, for example 0 for OK on a plain message box. Setting
        // the value closes the box.
        EventQueue.invokeAndWait(() -> pane.setValue(options != null ? options[index] : Integer.valueOf(index)));
        return message;
    }

    /**
     * Clicks the button with this text of a message box once one shows it (waiting up to millis);
     * returns the box's message, or null when none came.
     */
    static String answer(String buttonText, long millis) throws Exception {
        // Only buttons inside a JOptionPane count, so buttons with the same text in other windows
        // are ignored.
        AbstractButton button = poll(millis, () -> showingButtons(buttonText)
                .filter(b -> SwingUtilities.getAncestorOfClass(JOptionPane.class, b) != null).findFirst().orElse(null));
        if (button == null) {
            return null;
        }
        // The message is read before the click, because the click closes the box.
        String message = message((JOptionPane) SwingUtilities.getAncestorOfClass(JOptionPane.class, button));
        click(button);
        return message;
    }

    /**
     * System.exit is refused from now on: the thread that asks gets a SecurityException or, with
     * endThread, a ThreadDeath that ends it as the exit would. The list records each status asked for.
     */
    @SuppressWarnings("removal")
    static List<Integer> refuseExit(boolean endThread) {
        List<Integer> statuses = new CopyOnWriteArrayList<>();
        // checkPermission allows everything, so only exits are intercepted.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                statuses.add(status);
                if (endThread) {
                    // ThreadDeath is an Error, so the program's catch blocks for Exception do not
                    // stop it from ending the thread.
                    throw new ThreadDeath();
                }
                throw new SecurityException("exit " + status);
            }
        });
        return statuses;
    }

    @SuppressWarnings("removal")
    static void allowExit() {
        System.setSecurityManager(null);
    }

    /** What the simulated box answers to &lt;RA&gt;: its transducers, one a line. */
    static final String TRANSDUCERS = "1: DD65v2\n2: IP30\n3: AMC493B\n4: FREE FIELD";

    /**
     * Waits for the start's box detection to end (demo mode), then plugs in a simulated box that
     * answers with the responder, behind the licence gate as a box that passed it: audio mode 0 with
     * the box open and its calibration table loaded, as the start does.
     */
    static JD2XX.Simulator attachBox(Function<String, String> responder) throws Exception {
        waitForDeviceSearch();
        JD2XX.Simulator box = new JD2XX.Simulator();
        box.responder = responder;
        // Set before open, so that the open goes to the simulator.
        JD2XX.attached = box;
        AppState.audiometer.open("Auris Box");
        AppState.audioMode = 0;
        AppState.dataStore = new CalibrationTable3();
        AppState.dataStore.load(null);
        return box;
    }

    /** Waits up to 30 s for the start's box detection (MainWindow.initAudiometer) to end. */
    static void waitForDeviceSearch() throws Exception {
        // Scans every live thread's stack for a frame of a method named initAudiometer, in any
        // class; poll gets true only once none is left.
        if (poll(30000, () -> Thread.getAllStackTraces().values().stream().flatMap(Arrays::stream)
                .anyMatch(frame -> frame.getMethodName().equals("initAudiometer")) ? null : true) == null) {
            throw new AssertionError("the start's device search goes on");
        }
    }

    /** A restart as far as the settings go: Settings.ini is read again into a new instance. */
    static void restartSettings() throws Exception {
        // Clearing the private singleton makes the next getInstance build a new instance;
        // AppState.settings is reassigned because it still holds the old one.
        Field instance = Settings.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        AppState.settings = Settings.getInstance();
    }

    private static Field mainWindowField() throws Exception {
        Field field = MainWindow.class.getDeclaredField("instance");
        field.setAccessible(true);
        return field;
    }

    /** The main window the program's start made (MainWindow.instance), waiting up to millis; null if none. */
    static MainWindow startedWindow(long millis) throws Exception {
        Field field = mainWindowField();
        // With millis 0 this is a single read of the field.
        return poll(millis, () -> (MainWindow) field.get(null));
    }

    /** Starts the program as Main does; its startup dialog. */
    static StartupDialog start() throws Exception {
        Main.main(new String[0]);
        return waitForWindow(StartupDialog.class, 30000);
    }

    /** A restart: the main window of an earlier start is dropped and Main runs with the arguments. */
    static void restart(String... args) throws Exception {
        // The old window is disposed and the field cleared, so startedWindow then finds only the
        // window the new Main.main makes.
        MainWindow old = startedWindow(0);
        if (old != null) {
            EventQueue.invokeAndWait(old::dispose);
            mainWindowField().set(null, null);
        }
        Main.main(args);
    }

    /**
     * The main window, created by the program's start; the startup dialog is closed unanswered.
     */
    static MainWindow mainWindow() throws Exception {
        // Only the first call starts the program; later calls reuse the window already made.
        if (startedWindow(0) == null) {
            StartupDialog dialog = start();
            EventQueue.invokeAndWait(dialog::dispose);
        }
        return startedWindow(30000);
    }

    /**
     * The main window shown on a new session of a patient, as the session list's New button does.
     */
    static MainWindow openSession(String firstName, String lastName) throws Exception {
        MainWindow window = mainWindow();
        // The session fields are set and initWindow runs in one event-thread task, so the window
        // is built with this patient and an empty Patient2 registry.
        EventQueue.invokeAndWait(() -> {
            AppState.session = new Patient3();
            AppState.session.firstName = firstName;
            AppState.session.lastName = lastName;
            AppState.testRegistry = new Patient2();
            window.initWindow();
        });
        return window;
    }

    /** A patient stored in the database with these names only. */
    static Patient3 storePatient(String firstName, String lastName) throws Exception {
        Patient3 patient = new Patient3();
        patient.firstName = firstName;
        patient.lastName = lastName;
        PatientDatabase.insertPatient(patient);
        return patient;
    }
}
