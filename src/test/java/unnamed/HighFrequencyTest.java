/*
 * Opens high-frequency audiometry in demo mode, selects the left ear and drives the tab with keys
 * and chart menu choices from AudiometryTest. It checks that a curve with no point up to 8000 Hz
 * is removed whole, and that a point at 8000 Hz is shared with audiometryTests[0]. Stepping right
 * must skip 14000 Hz and stop at 16000 Hz.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.EventQueue;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * High-frequency audiometry in demo mode.
 */
@Timeout(120)
class HighFrequencyTest {

    @Test
    void highFrequencyMarksResponsesToSixteenKilohertzAndSharesThoseToEightWithAudiometry() throws Exception {
        MainWindow window = TestApp.openSession("Ann", "Lee");
        TestApp.click(TestApp.menuItem(window, "High frequency audiometry"));
        // Validating lays the new tab out before its components are looked up.
        EventQueue.invokeAndWait(window::validate);
        HearingTestPanel tab = (HearingTestPanel) window.controller.tabs.getSelectedComponent();
        OptionsPanel2 levels = TestApp.findComponent(tab, OptionsPanel2.class);
        TestApp.click(TestApp.findButton(TestApp.findComponent(tab, SignalPanel.class), "Left"));
        // The left ear starts at 9000 Hz and level 40.
        assertEquals(9000, levels.selectedFrequency);
        assertEquals(40, levels.selectedLevel);

        AudiometryTest.key(tab, KeyEvent.VK_SPACE);
        AudiometryTest.key(tab, KeyEvent.VK_S);
        // a curve with no point up to 8000 Hz is removed whole
        AudiometryTest.chartMenu(TestApp.findComponent(tab, CurveEditorPanel.class), 13, 10, "Remove curve");
        assertEquals(List.of(), AudiometryTest.points(AppState.testRegistry.highFrequencyTests[0]));
        // Marks 9000, steps right and marks 10000, then steps left twice and marks 8000; removing
        // the 9000 point leaves 8000 and 10000.
        AudiometryTest.key(tab, KeyEvent.VK_S);
        AudiometryTest.key(tab, KeyEvent.VK_RIGHT);
        AudiometryTest.key(tab, KeyEvent.VK_S);
        AudiometryTest.key(tab, KeyEvent.VK_LEFT);
        AudiometryTest.key(tab, KeyEvent.VK_LEFT);
        AudiometryTest.key(tab, KeyEvent.VK_S);
        AudiometryTest.chartMenu(TestApp.findComponent(tab, CurveEditorPanel.class), 13, 10, "Remove point");
        assertEquals(List.of("8000/40", "10000/40"), AudiometryTest.points(AppState.testRegistry.highFrequencyTests[0]));
        // Only the 8000 Hz point is copied into ordinary audiometry.
        assertEquals(List.of("8000/40"), AudiometryTest.points(AppState.testRegistry.audiometryTests[0]));

        // steps skip 14000 Hz, whose transducer limit is 0, and stop at 16000 Hz
        List<Integer> seen = new ArrayList<>();
        // Starting from 8000, six right presses give the frequencies in order; the last press
        // repeats 16000 because stepping stops there.
        for (int i = 0; i < 6; i++) {
            AudiometryTest.key(tab, KeyEvent.VK_RIGHT);
            seen.add(levels.selectedFrequency);
        }
        assertEquals(List.of(9000, 10000, 11000, 12500, 16000, 16000), seen);
    }
}
