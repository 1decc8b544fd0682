/*
 * Follows one patient's session through the main window in a fixed order: saving, closing,
 * reopening, dragging and closing tabs, and exiting. Setup starts the app, stores the only patient
 * and opens a new session from the selection dialog. Every test then works on that same window and
 * the shared test registry, so each one depends on the state the one before left behind. Results
 * are recorded straight into the audiometry series, and stored reads the single saved session back
 * for comparison. Exit is intercepted so the program cannot end the test run, and is allowed again
 * after all tests.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.EventQueue;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.function.IntConsumer;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.extension.ExtendWith;

/** A session of one patient from New to Exit: save, close, reopen, its tabs, exit. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
@ExtendWith(TestApp.FreshData.class)
class SessionTest {

    static MainWindow window;

    static Patient3 sally;

    /**
     * Exit codes recorded by refuseExit in place of ending the program.
     */
    static List<Integer> exits;

    @BeforeAll
    static void newSessionOfTheOnlyPatient() throws Exception {
        StartupDialog startup = TestApp.start();
        sally = TestApp.storePatient("Sally", "Saver");
        TestApp.clickLater(TestApp.findButton(startup, "Select patient"));
        PatientSelectDialog select = TestApp.waitForWindow(PatientSelectDialog.class, 10000);
        TestApp.clickLater(TestApp.findButton(select.contentPanel.rightPanel, "New"));
        window = TestApp.waitForWindow(MainWindow.class, 20000);
        // The empty onEdt task waits until the events queued while the window opened have been
        // handled.
        TestApp.onEdt(() -> null);
    }

    @AfterAll
    static void noData() {
        TestApp.allowExit();
    }

    /**
     * Records a response at this frequency and level into the audiometry series, as a new, unsaved
     * result.
     */
    static void respond(int frequency, int level) {
        AudiogramUtil.recordResponse(AppState.testRegistry.audiometryTests, new Measurement(new int[] {frequency, 0}, level, true), 1, 1);
    }

    /**
     * Asserts that exactly one session is stored, so repeated saves must update that session
     * rather than add another, and returns its first audiometry series as text.
     */
    static String stored() throws Exception {
        ArrayList<?> tests = PatientDatabase.getPatientTests(sally.id);
        assertEquals(1, tests.size());
        return AudiogramUtil.serializeSeries(((Patient2) tests.get(0)).audiometryTests[0]);
    }

    static List<String> tabs() {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < window.controller.tabs.getTabCount(); i++) {
            titles.add(window.controller.tabs.getTitleAt(i));
        }
        return titles;
    }

    @Test
    @Order(1)
    void saveAsksFirstAndStoresTheSessionOnce() throws Exception {
        assertEquals("Audiometer - Sally Saver", window.getTitle());
        // A new session starts with no tabs open.
        assertEquals(List.of(), tabs());
        respond(1000, 30);
        TestApp.clickLater(TestApp.menuItem(window, "Save"));
        assertEquals("There are unsaved results. Save them?", TestApp.answer(1));
        TestApp.onEdt(() -> null);
        // Answering option 1 to the save question stores the result, and a second Save then finds
        // nothing new.
        assertEquals("1000:0:30:1", stored());
        TestApp.clickLater(TestApp.menuItem(window, "Save"));
        assertEquals("There is no new data to save.", TestApp.answer(0));
    }

    @Test
    @Order(2)
    void closeSessionOffersSaveForNewResultsAndKeepsTheWindow() throws Exception {
        respond(2000, 40);
        TestApp.clickLater(TestApp.toolButton(window.controller.toolBar, "Close session"));
        // Closing with unsaved results offers three choices; option 2 here saves them, so the
        // stored series gains the 2000 Hz point.
        assertEquals(3, TestApp.optionPane().getOptions().length);
        TestApp.answer(2);
        TestApp.onEdt(() -> null);
        assertEquals("1000:0:30:1,2000:0:40:1", stored());
        // The session is cleared, but the window stays open with its bare title and Open enabled.
        assertNull(AppState.session);
        assertTrue(window.isShowing());
        assertEquals("Audiometer", window.getTitle());
        assertTrue(TestApp.menuItem(window, "Open").isEnabled());
    }

    @Test
    @Order(3)
    void openReopensTheStoredSession() throws Exception {
        TestApp.clickLater(TestApp.menuItem(window, "Open"));
        PatientSelectDialog select = TestApp.waitForWindow(PatientSelectDialog.class, 10000);
        TestApp.clickLater(TestApp.findButton(select.contentPanel.rightPanel, "Open"));
        TestApp.onEdt(() -> null);
        // On reopening, only the kind with results gets a tab, and freshly loaded results need no
        // save.
        assertEquals(List.of("Audiometry"), tabs());
        assertEquals("1000:0:30:1,2000:0:40:1", AudiogramUtil.serializeSeries(AppState.testRegistry.audiometryTests[0]));
        assertFalse(AppState.testRegistry.needsSave());
    }

    @Test
    @Order(4)
    void tabsAreDraggedAndClosedKeepingOrDroppingTheirResults() throws Exception {
        TestApp.onEdt(() -> {
            window.controller.openTab("test_speech");
            return null;
        });
        ClosableTabPane pane = window.controller.tabs;
        Rectangle tab = pane.getBoundsAt(1);
        // The middle of the second tab gives the y used by every synthetic mouse event.
        int y = tab.y + tab.height / 2;
        // the drag listener counts tabs 130 pixels wide after a 10 pixel inset: x 205 is the second tab
        TestApp.onEdt(() -> {
            long when = System.currentTimeMillis();
            pane.dispatchEvent(new MouseEvent(pane, MouseEvent.MOUSE_PRESSED, when, InputEvent.BUTTON1_DOWN_MASK, 205, y, 1, false, MouseEvent.BUTTON1));
            // Drags left in 10-pixel steps from 200 to 30 and releases at 30, which moves the
            // second tab into first place.
            for (int x = 200; x >= 30; x -= 10) {
                pane.dispatchEvent(new MouseEvent(pane, MouseEvent.MOUSE_DRAGGED, when, InputEvent.BUTTON1_DOWN_MASK, x, y, 0, false, MouseEvent.BUTTON1));
            }
            pane.dispatchEvent(new MouseEvent(pane, MouseEvent.MOUSE_RELEASED, when, 0, 30, y, 1, false, MouseEvent.BUTTON1));
            return null;
        });
        assertEquals(List.of("Speech", "Audiometry"), tabs());
        // The release must reset the drag flag.
        assertFalse(pane.dragging);

        // The close-box callback is read from the pane's client property and called directly with
        // a tab index.
        IntConsumer closeBox = (IntConsumer) pane.getClientProperty("JTabbedPane.tabCloseCallback");
        // a tab without results only asks to close
        EventQueue.invokeLater(() -> closeBox.accept(0));
        // Option 1 to this question closes the empty tab.
        assertEquals("Close the Speech tab?", TestApp.answer(1));
        TestApp.onEdt(() -> null);
        assertEquals(List.of("Audiometry"), tabs());
        // a tab with results: keep them, or remove them
        EventQueue.invokeLater(() -> closeBox.accept(0));
        assertEquals(3, TestApp.optionPane().getOptions().length);
        // Option 1 closes the tab but keeps its results. Reopening the tab and choosing option 2
        // below closes it and removes them.
        TestApp.answer(1);
        TestApp.onEdt(() -> null);
        assertEquals(List.of(), tabs());
        assertFalse(AppState.testRegistry.audiometryTests[0].results.isEmpty());
        TestApp.onEdt(() -> {
            window.controller.openTab("test_audiometry");
            return null;
        });
        EventQueue.invokeLater(() -> closeBox.accept(0));
        TestApp.answer(2);
        TestApp.onEdt(() -> null);
        assertTrue(AppState.testRegistry.audiometryTests[0].results.isEmpty());
    }

    @Test
    @Order(5)
    void exitAsksAndSavesBeforeEndingTheProgram() throws Exception {
        exits = TestApp.refuseExit(false);
        EventQueue.invokeLater(() -> window.dispatchEvent(new WindowEvent(window, WindowEvent.WINDOW_CLOSING)));
        // Option 0 to the exit question records no exit code, so the program keeps running.
        assertEquals("Do you want to exit?", TestApp.answer(0));
        TestApp.onEdt(() -> null);
        assertEquals(List.of(), exits);

        respond(4000, 50);
        TestApp.clickLater(TestApp.menuItem(window, "Exit"));
        // With unsaved results, Exit asks to save; option 2 saves and exits with code 0. The
        // stored series holds only the 4000 Hz point, because the earlier results were removed
        // when their tab was closed.
        assertEquals("There are unsaved results. Save them?", TestApp.answer(2));
        TestApp.onEdt(() -> null);
        assertEquals(List.of(0), exits);
        assertEquals("4000:0:50:1", stored());
    }
}
