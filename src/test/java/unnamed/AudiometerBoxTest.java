/*
 * Opens one session and attaches one simulated box for the whole class, with the window as the
 * box's listener. Every check compares the exact strings that the sent helper captures from the
 * simulator's written list. The tests share that window and box, so each test sets up the tab or
 * mode it needs.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.EventQueue;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.JLabel;

import jd2xx.JD2XX;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * The commands the tests send to a simulated box in audio mode 0 (set by the test, behind the
 * licence check), and the box's response button.
 */
@Timeout(120)
class AudiometerBoxTest {

    private static JD2XX.Simulator box;
    private static MainWindow window;

    @BeforeAll
    static void attach() throws Exception {
        window = TestApp.openSession("Ann", "Lee");
        // The simulator answers only <RA>, with three numbered transducers; every other command
        // gets null.
        box = TestApp.attachBox(command -> command.equals("<RA>") ? "1: TDH39\n2: B71\n3: FREE FIELD" : null);
        AppState.audiometer.addListener(window);
    }

    /**
     * Clears the log, runs the action on the event thread and waits for it, then copies the log so
     * that later clears leave the returned list unchanged.
     */
    private static List<String> sent(Runnable action) throws Exception {
        box.written.clear();
        EventQueue.invokeAndWait(action);
        return List.copyOf(box.written);
    }

    @Test
    void onePresentationRoutesSetsAndGatesTheToneThenClosesTheGate() throws Exception {
        EventQueue.invokeAndWait(() -> window.controller.openTab("test_audiometry"));
        CalibrationTable2 tab = (CalibrationTable2) window.controller.tabs.getSelectedComponent();
        AudioSettingsPanel settings = TestApp.findComponent(tab, AudioSettingsPanel.class);
        StimulusButton tone = TestApp.findComponent(tab.bottomBar, StimulusButton.class);

        assertEquals(List.of("<SO1,0>"), sent(TestApp.findButton(settings, "Left")::doClick));
        // A press sends one string that opens with <SG0,S> and ends with <SG1,S>, with the other
        // settings between them, among them frequency 1000 and level 40.0.
        assertEquals(List.of("<SG0,S><SK1,1><SI1,S><SO1,S><SF1000,S><SL40.0,S><SG1,S>"),
                sent(() -> tone.dispatchEvent(new MouseEvent(tone, MouseEvent.MOUSE_PRESSED, 0,
                        MouseEvent.BUTTON1_DOWN_MASK, 5, 5, 1, false, MouseEvent.BUTTON1))));
        // The release sends only these two commands and does not repeat the settings.
        assertEquals(List.of("<SG0,S><SP0,0>"),
                sent(() -> tone.dispatchEvent(new MouseEvent(tone, MouseEvent.MOUSE_RELEASED, 0, 0, 5, 5, 1, false, MouseEvent.BUTTON1))));

        // masking of the left ear goes to the right side
        assertEquals(List.of("<SK1,1><SIS,4><SOS,1><SFS,1000><SLS,20.0><SGS,1>"), sent(tab.bottomBar::toggleMasking));
        // The second toggle turns masking off again with three commands.
        assertEquals(List.of("<SGS,0><SOS,0><SLS,0>"), sent(tab.bottomBar::toggleMasking));

        // the patient's response button lights the response field while pressed
        JLabel response = (JLabel) settings.responsePanel.getComponent(2);
        box.deliver("P1");
        // Box input arrives on another thread, so the test polls up to 50 times at 100 ms, about 5
        // seconds at most, for each change.
        for (int i = 0; i < 50 && !response.isOpaque(); i++) {
            Thread.sleep(100);
        }
        assertTrue(response.isOpaque());
        box.deliver("P0");
        for (int i = 0; i < 50 && response.isOpaque(); i++) {
            Thread.sleep(100);
        }
        assertFalse(response.isOpaque());
    }

    @Test
    void talkForwardAndTalkbackTogglesSendTheirSettings() throws Exception {
        ControlToolBar toolBar = window.controller.toolBar;
        ToggleIconButton2 talkback = (ToggleIconButton2) toolBar.getComponent(3);
        // Mode 1 is set first because the later talkback command changes with the mode.
        EventQueue.invokeAndWait(() -> toolBar.setMode(1));

        assertEquals(List.of("<SI2,2><SO1,1><SL60,60><SG1,1>"), sent(toolBar.micButton::doClick));
        assertTrue(toolBar.micButton.active);
        // One ▲ step raises the microphone level from 60 to 65 on both sides and resends the whole
        // setting.
        assertEquals(List.of("<SI2,2><SO1,1><SL65,65><SG1,1>"),
                sent(TestApp.findButton(toolBar.micSettings, "\u25B2")::doClick));
        assertEquals(List.of("<SI0,0><SG0,0>"), sent(toolBar.micButton::doClick));
        assertFalse(toolBar.micSettings.micOn);
        // volume changes while the microphone is off are kept, not sent
        assertEquals(List.of(), sent(TestApp.findButton(toolBar.micSettings, "\u25B2")::doClick));

        assertEquals(List.of("<FB60,0>"), sent(talkback::doClick));
        assertTrue(talkback.active);
        // Switching to mode 2 while talkback is on moves the 60 from the first field of <FB> to
        // the second.
        assertEquals(List.of("<FB0,60>"), sent(() -> toolBar.setMode(2)));
        assertEquals(List.of("<FB0,0>"), sent(talkback::doClick));
    }
}
