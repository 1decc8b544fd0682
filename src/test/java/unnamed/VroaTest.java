/*
 * Drives the test audiometry tab with a simulated box attached and AppState.channelEnabled[4] set.
 * Starting VROA with too few displays must raise a warning that leaves the VROA panel hidden. The
 * test then gives the tab displays, starts the left channel window, waits for a 160-pixel-wide
 * video frame and checks the window sits on the chosen screen. Finally it opens the setup popup,
 * switches the speaker test on and off, stops the left channel and disposes every channel window.
 * Private state is read through the reflective field helper, so a renamed field fails at run time
 * rather than at compile time.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.EventQueue;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.lang.reflect.Field;

import javax.swing.JDialog;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * VROA behind its licence gate (audio mode 0 and feature 4, set by the test): the setup popup, the
 * channel windows playing the reward video, and the speaker test.
 */
@Timeout(120)
class VroaTest {

    /**
     * Looks the name up with getDeclaredField on the runtime class only, so a field inherited from
     * a superclass throws NoSuchFieldException. setAccessible lets private fields be read.
     */
    static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    @Test
    void vroaChannelPlaysTheRewardVideoOnTheChosenDisplay() throws Exception {
        MainWindow window = TestApp.openSession("Ann", "Lee");
        // Only "<RA>" gets an answer, a fixed three-line list; the responder returns null for
        // every other command, so the simulator sends no reply to it.
        TestApp.attachBox(command -> command.equals("<RA>") ? "1: TDH39\n2: B71\n3: FREE FIELD" : null);
        AppState.channelEnabled[4] = true;
        EventQueue.invokeAndWait(() -> window.controller.openTab("test_audiometry"));
        CalibrationTable2 tab = (CalibrationTable2) window.controller.tabs.getSelectedComponent();
        AudioSettingsPanel settings = TestApp.findComponent(tab, AudioSettingsPanel.class);

        // VROA needs four displays: with one, the retry question ends it again
        TestApp.clickLater(TestApp.findButton(tab.bottomBar, "VROA"));
        JDialog question = TestApp.waitForWindow(JDialog.class, 10000);
        assertEquals("Warning", question.getTitle());
        TestApp.click(TestApp.findButton(question, "Close"));
        // An empty task queued behind the close lets every event posted before it run first, so
        // the visibility check sees the state after the dialog closed.
        EventQueue.invokeAndWait(() -> { });
        assertFalse(settings.vroaPanel.isVisible());

        // the displays as the setup popup hands them on, then the left channel button
        GraphicsDevice display = GraphicsEnvironment.getLocalGraphicsEnvironment().getScreenDevices()[0];
        // All three display slots get the first screen, so the test needs no extra monitors. The
        // click runs in the same event-thread task, only after the displays are set.
        EventQueue.invokeAndWait(() -> {
            tab.onDisplayChanged(1, display);
            tab.onDisplayChanged(3, display);
            tab.onDisplayChanged(2, display);
            settings.vroaLeft.doClick();
        });
        ChannelWindow left = (ChannelWindow) field(tab, "leftMeter");
        VideoPanel2 video = (VideoPanel2) field(left, "panel");
        // Polls at most 100 times at 100 ms, about ten seconds, until the decoded frame is 160
        // wide; if it never gets there, the assertion below reports it.
        for (int i = 0; i < 100 && ((BufferedImage) field(video, "image")).getWidth() != 160; i++) {
            Thread.sleep(100);
        }
        assertEquals(160, ((BufferedImage) field(video, "image")).getWidth(), "a frame of vroa/reward.mp4");
        // The channel window must be placed at the top-left corner of the chosen screen's bounds.
        assertEquals(display.getDefaultConfiguration().getBounds().getLocation(), left.getLocation());

        // the speaker test of the setup popup loops noise/audio test.wav over the speakers
        EventQueue.invokeAndWait(() -> tab.onVroaSetupRequested(600, 400));
        FocusPopup popup = (FocusPopup) field(tab, "popupWindow");
        assertTrue(popup.dialog.isVisible());
        SettingsPanel setup = (SettingsPanel) popup.dialog.getContentPane();
        // The same Test button toggles. The first click starts the speaker noise and puts the
        // right meter's panel into ViewState.TEST; the second click stops the noise.
        TestApp.click(TestApp.findButton(setup, "Test"));
        NoisePlayer speakers = (NoisePlayer) field(tab, "audioPlayer");
        assertTrue(speakers.playing);
        // Reads tab.rightMeter.panel.state through three nested reflective lookups.
        assertEquals(ViewState.TEST, field(field(field(tab, "rightMeter"), "panel"), "state"));
        TestApp.click(TestApp.findButton(setup, "Test"));
        assertFalse(speakers.playing);

        // A second click on the left channel button stops that window's playback.
        TestApp.click(settings.vroaLeft);
        assertFalse((Boolean) field(left, "playing"));
        // Every ChannelWindow still open is disposed, so windows don't leak into later tests in
        // the same JVM.
        EventQueue.invokeAndWait(() -> {
            for (Window w : Window.getWindows()) {
                if (w instanceof ChannelWindow) {
                    w.dispose();
                }
            }
        });
    }
}
