/*
 * Drives a fresh Audiometry tab with synthetic key and mouse events, run on the event thread, and
 * checks the panel fields and the curves in AppState.testRegistry. Each test calls openAudiometry
 * first. Helpers compute chart pixel positions from the chart's own geometry fields and read the
 * looping clip by reflection.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.MenuSelectionManager;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * Pure-tone audiometry and the counselling visualiser in demo mode, and the rules of the
 * steppers and of masking.
 */
@Timeout(120)
class AudiometryTest {

    private CalibrationTable2 tab;
    private AudioSettingsPanel settings;
    private AudiometerPanel levels;

    private void openAudiometry() throws Exception {
        MainWindow window = TestApp.openSession("Ann", "Lee");
        // Removing all tabs first makes the tab opened from the menu the selected component read
        // below.
        EventQueue.invokeAndWait(window.controller.tabs::removeAll);
        TestApp.click(TestApp.menuItem(window, "Audiometry"));
        EventQueue.invokeAndWait(window::validate);
        tab = (CalibrationTable2) window.controller.tabs.getSelectedComponent();
        settings = TestApp.findComponent(tab, AudioSettingsPanel.class);
        levels = TestApp.findComponent(tab, AudiometerPanel.class);
    }

    /** Presses and releases a key, as the keyboard does while the tab is shown. */
    static void key(Component c, int code) throws Exception {
        EventQueue.invokeAndWait(() -> {
            // invokeAndWait returns only after both events are handled, so the next assertion sees
            // their effect.
            c.dispatchEvent(new KeyEvent(c, KeyEvent.KEY_PRESSED, 0, 0, code, KeyEvent.CHAR_UNDEFINED));
            c.dispatchEvent(new KeyEvent(c, KeyEvent.KEY_RELEASED, 0, 0, code, KeyEvent.CHAR_UNDEFINED));
        });
    }

    static void mouse(Component c, int id, int button, int x, int y) throws Exception {
        // The button-down mask goes on the press only; moves and releases carry no modifiers.
        int mask = button == MouseEvent.BUTTON3 ? InputEvent.BUTTON3_DOWN_MASK : InputEvent.BUTTON1_DOWN_MASK;
        EventQueue.invokeAndWait(() -> c.dispatchEvent(new MouseEvent(c, id, 0, id == MouseEvent.MOUSE_PRESSED ? mask : 0, x, y, 1, false, button)));
    }

    /** Right-clicks the chart cell (frequency index, level index) and picks the menu entry. */
    static void chartMenu(CurveEditorPanel chart, int column, int row, String entry) throws Exception {
        // Paints once into an off-screen image of the chart's size before leftX, topY, stepX and
        // stepY are read, so the cell positions below match the current size.
        EventQueue.invokeAndWait(() -> chart.paint(new java.awt.image.BufferedImage(chart.getWidth(), chart.getHeight(), 1).getGraphics()));
        // Column 6, row 10 gives leftX plus six steps and topY plus ten steps. The first test
        // shows this cell is 1000 Hz at 40 dB, and column 10, row 14 is 4000 Hz at 60 dB.
        int x = (int) (chart.leftX + column * chart.stepX);
        int y = (int) (chart.topY + row * chart.stepY);
        mouse(chart, MouseEvent.MOUSE_MOVED, MouseEvent.NOBUTTON, x, y);
        mouse(chart, MouseEvent.MOUSE_PRESSED, MouseEvent.BUTTON3, x, y);
        // The right press opens the chart's popup, which is then the first element of the menu
        // selection path.
        JPopupMenu menu = (JPopupMenu) MenuSelectionManager.defaultManager().getSelectedPath()[0];
        EventQueue.invokeAndWait(() -> {
            // as the menu does on a click: close, then act
            MenuSelectionManager.defaultManager().clearSelectedPath();
            for (Component item : menu.getComponents()) {
                if (item instanceof JMenuItem && entry.equals(((JMenuItem) item).getText())) {
                    ((JMenuItem) item).doClick();
                }
            }
        });
        mouse(chart, MouseEvent.MOUSE_RELEASED, MouseEvent.BUTTON3, x, y);
    }

    static Object loopClip() throws Exception {
        // loopClip is private in AudioPlayer, so it is read through reflection; the tests treat
        // non-null as noise looping and null as no noise.
        java.lang.reflect.Field field = AudioPlayer.class.getDeclaredField("loopClip");
        field.setAccessible(true);
        return field.get(AudioPlayer.getInstance());
    }

    static List<String> points(ThresholdSeries series) {
        List<String> points = new ArrayList<>();
        for (Measurement m : series.results) {
            // Formats each point as low/high and appends no response when its ready flag is false,
            // for example 4000/60 no response.
            points.add(m.low + "/" + m.high + (m.ready ? "" : " no response"));
        }
        return points;
    }

    @Test
    void audiometryFromTheMenuMarksResponsesAndRemovesOneWithTheMouse() throws Exception {
        openAudiometry();
        TestApp.click(TestApp.findButton(settings, "Left"));
        TestApp.click(TestApp.findButton(settings, "Air"));
        // A new tab starts at 1000 Hz and 40 dB.
        assertEquals(1000, levels.frequency);
        assertEquals(40, levels.signalLevel);

        // present with the Tone button, then mark the response with S
        StimulusButton tone = TestApp.findComponent(tab.bottomBar, StimulusButton.class);
        mouse(tone, MouseEvent.MOUSE_PRESSED, MouseEvent.BUTTON1, 5, 5);
        // isHeld is true only between the press and the release of the Tone button.
        assertTrue(tab.bottomBar.isHeld());
        mouse(tone, MouseEvent.MOUSE_RELEASED, MouseEvent.BUTTON1, 5, 5);
        assertFalse(tab.bottomBar.isHeld());
        key(tab, KeyEvent.VK_S);

        // two steps right reach 2000 Hz; space presents, S marks
        key(tab, KeyEvent.VK_RIGHT);
        key(tab, KeyEvent.VK_RIGHT);
        assertEquals(2000, levels.frequency);
        key(tab, KeyEvent.VK_SPACE);
        key(tab, KeyEvent.VK_S);
        ThresholdSeries leftAir = AppState.testRegistry.audiometryTests[0];
        // Both marks land at 40 because no level key was pressed between them.
        assertEquals(List.of("1000/40", "2000/40"), points(leftAir));

        // the 1000 Hz point is removed with the mouse, and 4000 Hz marked as no response
        AudiogramPanel chart = TestApp.findComponent(tab, AudiogramPanel.class);
        chartMenu(chart, 6, 10, "Remove point");
        // No response on an empty cell adds a point with ready false; it does not remove one.
        chartMenu(chart, 10, 14, "No response");
        assertEquals(List.of("2000/40", "4000/60 no response"), points(leftAir));

        // bone conduction goes to its own curve
        TestApp.click(TestApp.findButton(settings, "Bone"));
        assertEquals(3, settings.conduction);
        key(tab, KeyEvent.VK_S);
        assertEquals(List.of("1000/40"), points(AppState.testRegistry.audiometryTests[2]));
        // The left air curve still has its two points, so the bone mark went to a separate curve.
        assertEquals(2, leftAir.results.size());

        // a free-field point for both ears is removed from the free-field curves alone
        TestApp.click(TestApp.findButton(settings, "Free field"));
        TestApp.click(TestApp.findButton(settings, "Both"));
        key(tab, KeyEvent.VK_S);
        assertEquals(List.of("1000/40"), points(AppState.testRegistry.audiometryTests[4]));
        // The same cell is removed again, but only from the free-field curve at index 4; the bone
        // point 1000/40 at index 2 stays.
        chartMenu(chart, 6, 10, "Remove point");
        assertEquals(List.of(), points(AppState.testRegistry.audiometryTests[4]));
        assertEquals(List.of("1000/40"), points(AppState.testRegistry.audiometryTests[2]));
    }

    @Test
    void visualizerShowsHearingLevelsOrSpeechSoundsOverTheChart() throws Exception {
        openAudiometry();
        AudiogramPanel chart = TestApp.findComponent(tab, AudiogramPanel.class);
        TestApp.click(TestApp.findButton(tab.bottomBar, "Visualizer"));
        assertTrue(settings.visualizerPanel.isVisible());
        assertFalse(settings.signalPanel.isVisible());
        // While the visualizer shows, no tone can be presented and the chart cannot be edited.
        assertFalse(TestApp.findComponent(tab.bottomBar, StimulusButton.class).isEnabled());

        AbstractButton hearingLevels = TestApp.findButton(settings, "<html><center>Hearing levels</center></html>");
        AbstractButton speechSounds = TestApp.findButton(settings, "<html><center>Speech sounds</center></html>");
        TestApp.click(hearingLevels);
        TestApp.click(speechSounds);
        // The chosen button turns purple and the other goes back to white.
        assertEquals(UiConstants.purpleColor, speechSounds.getBackground());
        assertEquals(UiConstants.whiteColor, hearingLevels.getBackground());
        assertFalse(chart.editable);

        TestApp.click(TestApp.findButton(tab.bottomBar, "Visualizer"));
        assertFalse(settings.visualizerPanel.isVisible());
        assertTrue(chart.editable);
        assertEquals(1, settings.conduction);
    }

    @Test
    void levelAndFrequencyStepsStayWithinTheTableAndTheTransducerLimits() throws Exception {
        openAudiometry();
        // frequency steps skip the half-octave columns and stop at both ends
        List<Integer> seen = new ArrayList<>();
        for (int i = 0; i < 6; i++) {
            key(tab, KeyEvent.VK_LEFT);
            seen.add(levels.frequency);
        }
        // From 1000 Hz four steps reach the lowest frequency, 125 Hz, and further steps leave it
        // there.
        assertEquals(List.of(750, 500, 250, 125, 125, 125), seen);
        for (int i = 0; i < 12; i++) {
            key(tab, KeyEvent.VK_RIGHT);
        }
        // Twelve right steps from 125 Hz are more than enough, so the frequency stops at the
        // highest, 8000 Hz.
        assertEquals(8000, levels.frequency);

        // air at 8000 Hz goes up to 110 dB; 1 dB steps follow the 1dB choice
        for (int i = 0; i < 20; i++) {
            key(tab, KeyEvent.VK_UP);
        }
        // Twenty 5 dB steps from 40 would reach 140, but the level stops at 110 here.
        assertEquals(110, levels.signalLevel);
        EventQueue.invokeAndWait(() -> levels.signalLevelSpinner.step(false));
        assertEquals(105, levels.signalLevel);
        TestApp.click(TestApp.findButton(levels, "1dB"));
        EventQueue.invokeAndWait(() -> levels.signalLevelSpinner.step(false));
        // After 1dB is chosen, a single downward step takes 105 to 104.
        assertEquals(104, levels.signalLevel);

        // moving to 125 Hz lowers the level to that frequency's 85 dB
        TestApp.click(TestApp.findButton(levels, "5dB"));
        for (int i = 0; i < 12; i++) {
            key(tab, KeyEvent.VK_LEFT);
        }
        assertEquals(125, levels.frequency);
        // No level key is pressed on the way down, so the frequency change alone lowers the level.
        assertEquals(85, levels.signalLevel);
    }

    @Test
    void maskingNoisePlaysUpToItsLimitAndFreeFieldHasNone() throws Exception {
        openAudiometry();
        TestApp.click(TestApp.findButton(settings, "Right"));
        key(tab, KeyEvent.VK_M);
        assertTrue(tab.bottomBar.masking);
        assertNotNull(loopClip(), "narrow-band masking noise loops on the sound card");
        // The narrow-band signal choice is disabled while masking is on.
        assertFalse(settings.nbnSignal.isEnabled());
        for (int i = 0; i < 30; i++) {
            key(tab, KeyEvent.VK_PAGE_UP);
        }
        // Thirty page-up presses stop at 100, the masking ceiling.
        assertEquals(100, levels.maskingLevel);
        key(tab, KeyEvent.VK_M);
        assertNull(loopClip());

        TestApp.click(TestApp.findButton(settings, "Free field"));
        assertEquals(3, settings.currentChannel);
        assertFalse(tab.bottomBar.maskingButton.isEnabled());
    }
}
