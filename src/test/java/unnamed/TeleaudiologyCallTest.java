/*
 * Sets up once for the class: a PulseAudio daemon when none runs, the signalling server with a key
 * store that also becomes the JVM trust store, a session window and a patient side joined to the
 * first remote device's room. The tests share these statics: they drive the audiometry tab and the
 * toolbar toggle, then read what the patient side saw from its events and received queues. Test
 * order is not fixed, so each test sets patient.opensChannel and AppState.selectedDevice itself.
 * Exceptions that no thread catches collect in errors.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.event.KeyEvent;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JSplitPane;

import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import dev.onvoid.webrtc.RTCDataChannelBuffer;
import jd2xx.JD2XX;
import tele.PatientSide;
import tele.SignalingServer;

/**
 * Tele-audiology calls from the toolbar toggle, through the signalling server stand-in, to the
 * patient-side stand-in in the room of the device picked in Settings. Host names come from the
 * test hosts file; the stand-in's certificate is trusted through the trust store. webrtc-java
 * lists the sound devices through PulseAudio: a server with a null sink (a speaker, no
 * microphone) is started when none runs. There is no camera, so CallPanel asks for it.
 */
@Timeout(180)
class TeleaudiologyCallTest {

    static SignalingServer server;
    static PatientSide patient;
    /**
     * Set only when this class started the daemon, so stop destroys only a process it started
     * itself.
     */
    static Process pulse;
    static MainWindow window;
    /**
     * A CopyOnWriteArrayList because other threads append to it while the test thread clears and
     * reads it.
     */
    static final List<Throwable> errors = new CopyOnWriteArrayList<>();

    @BeforeAll
    static void standIns() throws Exception {
        // pulseaudio --check exits with 0 when a daemon already runs for the user.
        if (new ProcessBuilder("pulseaudio", "--check").start().waitFor() != 0) {
            // -n skips the default script, so only the null sink and the local socket protocol are
            // loaded; the daemon exits by itself after 120 s idle.
            pulse = new ProcessBuilder("pulseaudio", "-n", "--daemonize=no", "--exit-idle-time=120",
                    "--load=module-null-sink", "--load=module-native-protocol-unix")
                    .redirectOutput(ProcessBuilder.Redirect.DISCARD).redirectErrorStream(true).start();
            // Up to 100 checks 100 ms apart, about 10 s; setup goes on even when the daemon never
            // answers.
            for (int i = 0; i < 100 && new ProcessBuilder("pulseaudio", "--check").start().waitFor() != 0; i++) {
                Thread.sleep(100);
            }
        }
        // The trust store properties are set before the server starts and the window connects, so
        // the client side accepts the server's certificate for that host name.
        File keys = SignalingServer.keyStore(new File("../target/tele-keystore.p12"), "tele.audiometer.example");
        System.setProperty("javax.net.ssl.trustStore", keys.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", SignalingServer.PASSWORD);
        server = new SignalingServer(keys);
        server.start();
        // Installed before the window opens, so failures on the event thread and on WebRTC's
        // threads land in errors.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> errors.add(e));
        window = TestApp.openSession("Ann", "Lee");
        // the patient's side waits in the room of the device that RemoteDevices.xml names
        patient = new PatientSide(AppState.serverName, AppState.devices.get(0).value);
        // The patient side is in the room before any test starts a call.
        awaitEvent("created");
    }

    @AfterAll
    static void stop() throws Exception {
        patient.stop();
        server.stop();
        if (pulse != null) pulse.destroy();
    }

    /**
     * Reads events in order and drops any that differ, so a later call sees only newer events; the
     * 30 s limit applies to each poll, not to the whole wait.
     */
    static void awaitEvent(String event) throws InterruptedException {
        String seen;
        do {
            seen = patient.events.poll(30, TimeUnit.SECONDS);
            assertNotNull(seen, "patient side: " + event);
        } while (!seen.equals(event));
    }

    /** The toolbar's tele-audiology toggle, found by its tooltip ("Turn teleaudiology on/off"). */
    static AbstractButton toggle(String state) {
        // The tooltip includes the state, so this returns null while the toggle is in the other
        // state, which is how the tests wait for it to flip.
        return TestApp.toolButton(window.controller.toolBar, "Turn teleaudiology " + state);
    }

    static CalibrationTable2 audiometry() throws Exception {
        // invokeAndWait makes sure the tab is open and selected before the cast, which throws if
        // the selected tab is anything else.
        EventQueue.invokeAndWait(() -> window.controller.openTab("test_audiometry"));
        return (CalibrationTable2) window.controller.tabs.getSelectedComponent();
    }

    /** Space presents the tone while held, as the keyboard does in the current tab. */
    static void space(Component tab, int id) throws Exception {
        // dispatchEvent runs the tab's key listeners synchronously on the event thread, with no
        // modifiers and a zero timestamp.
        EventQueue.invokeAndWait(() -> tab.dispatchEvent(new KeyEvent(tab, id, 0, 0, KeyEvent.VK_SPACE, ' ')));
    }

    @Test
    void theCallReachesThePatientSideThenAsksForTheMissingCameraAndCancelEndsIt() throws Exception {
        // When the patient side opens a channel, CallPanel starts media and asks for the missing
        // camera.
        patient.opensChannel = true;
        audiometry();
        AppState.selectedDevice = AppState.devices.get(0);
        TestApp.click(toggle("on"));

        // both in the room, the offer and the answer passed, the data channels open
        awaitEvent("join");
        awaitEvent("offer");
        awaitEvent("tester channel");
        JDialog missing = TestApp.dialog("Device missing");
        assertTrue(((JOptionPane) missing.getContentPane().getComponent(0)).getMessage().toString().contains("Video camera"));
        assertTrue(AppState.teleMode);

        // Cleared just before Cancel, so only failures from ending the call count.
        errors.clear();
        TestApp.click(TestApp.findButton(missing, "Cancel"));
        awaitEvent("bye");
        // The toggle flips back after the bye, off the test thread: up to 5 s of polling, then an
        // empty invokeAndWait so pending event-thread work is done before the state checks.
        for (int i = 0; i < 50 && toggle("on") == null; i++) Thread.sleep(100);
        EventQueue.invokeAndWait(() -> { });
        assertNotNull(toggle("on"));
        assertFalse(AppState.teleMode);
        // During the call the selected tab is a split pane with the CallPanel on the right (see
        // below); afterwards the audiometry tab is back.
        assertTrue(window.controller.tabs.getSelectedComponent() instanceof CalibrationTable2);
        assertEquals(List.of(), errors);
    }

    @Test
    void inTeleModeTheBoxCommandsAndMaskingNoiseGoToThePatientAndAfterTheToggleToTheLocalBox() throws Exception {
        // a patient side that opens no channel of its own: CallPanel then starts no media and
        // asks for no devices, whose dialog would hold WebRTC's thread
        patient.opensChannel = false;
        CalibrationTable2 tab = audiometry();
        // The right ear is chosen so the masking noise goes to the left channel.
        TestApp.click(TestApp.findButton(tab, "Right"));
        JD2XX.Simulator box = TestApp.attachBox(null);
        // Cleared so that the later checks see only what this test writes to the local box.
        box.written.clear();
        AppState.selectedDevice = AppState.devices.get(0);
        TestApp.click(toggle("on"));
        awaitEvent("join");
        awaitEvent("tester channel");

        // Cleared so that the next two messages are the tone's on and off.
        patient.received.clear();
        space(tab, KeyEvent.KEY_PRESSED);
        space(tab, KeyEvent.KEY_RELEASED);
        JSONObject on = new JSONObject(patient.received.poll(10, TimeUnit.SECONDS));
        JSONObject off = new JSONObject(patient.received.poll(10, TimeUnit.SECONDS));
        assertEquals("box", on.getString("cmd"));
        assertEquals("box", off.getString("cmd"));
        // sData holds the box command string, which carries the same 1000 that the noise message
        // below sends as fr.
        assertTrue(on.getString("sData").contains(",1000>"), on.toString());
        // masking for the right ear: narrow band noise on the left
        EventQueue.invokeAndWait(tab.bottomBar::toggleMasking);
        assertEquals("box", new JSONObject(patient.received.poll(10, TimeUnit.SECONDS)).getString("cmd"));
        String noise = patient.received.poll(10, TimeUnit.SECONDS);
        // similar compares the JSON objects regardless of key order.
        assertTrue(new JSONObject("{\"cmd\":\"playNoise\",\"ch\":\"left\",\"type\":\"nbn\",\"fr\":1000}").similar(new JSONObject(noise)), noise);
        EventQueue.invokeAndWait(tab.bottomBar::toggleMasking);
        // In tele mode the local box received nothing: the tone and the masking went only to the
        // patient.
        assertEquals(List.of(), box.written);
        // sharing the results with the patient
        CallPanel call = (CallPanel) ((JSplitPane) window.controller.tabs.getSelectedComponent()).getRightComponent();
        TestApp.click(TestApp.findButton(call, "Share results"));
        // the box commands of masking off may still be on their way
        JSONObject shared;
        // Skips box messages until a command of another kind arrives.
        do {
            shared = new JSONObject(patient.received.poll(10, TimeUnit.SECONDS));
        } while (shared.getString("cmd").equals("box"));
        assertEquals("shareAudiometryResults", shared.getString("cmd"));
        // No thresholds were recorded, so both arrays are empty and their lengths add up to 0.
        assertEquals(0, shared.getJSONArray("leftAir").length() + shared.getJSONArray("rightBone").length());

        // After the toggle is off and the bye has arrived, the same key presses write the same
        // sData strings, in order, to the local box, and the patient side receives nothing within
        // 1 s.
        TestApp.click(toggle("off"));
        awaitEvent("bye");
        assertFalse(AppState.teleMode);
        patient.received.clear();
        space(tab, KeyEvent.KEY_PRESSED);
        space(tab, KeyEvent.KEY_RELEASED);
        assertEquals(List.of(on.getString("sData"), off.getString("sData")), box.written);
        assertNull(patient.received.poll(1, TimeUnit.SECONDS));
    }

    @Test
    void withoutAPickedDeviceTheToggleSaysSoAndTurnsBackOff() throws Exception {
        audiometry();
        AppState.selectedDevice = null;
        // clickLater, because the error box is modal.
        TestApp.clickLater(toggle("on"));
        JDialog error = TestApp.dialog("Error");
        assertEquals("No remote device is selected.", ((JOptionPane) error.getContentPane().getComponent(0)).getMessage());
        TestApp.click(TestApp.findButton(error, "OK"));
        // Flushes the event thread so the toggle's switch back is done before the checks.
        EventQueue.invokeAndWait(() -> { });
        assertNotNull(toggle("on"));
        assertFalse(AppState.teleMode);
        assertTrue(window.controller.tabs.getSelectedComponent() instanceof CalibrationTable2);
    }

    static RTCDataChannelBuffer message(String json) {
        // Wraps the JSON's UTF-8 bytes; false marks the buffer as text, not binary.
        return new RTCDataChannelBuffer(ByteBuffer.wrap(json.getBytes(StandardCharsets.UTF_8)), false);
    }

    @Test
    void thePatientSidesBoxStateAndResponseButtonReachTheOpenTab() throws Exception {
        CalibrationTable2 tab = audiometry();
        // The third component of the response panel is the label whose opacity shows the patient's
        // button being held.
        JLabel response = (JLabel) TestApp.findComponent(tab, AudioSettingsPanel.class).responsePanel.getComponent(2);
        StimulusButton tone = TestApp.findComponent(tab.bottomBar, StimulusButton.class);
        // A one-element array lets the event-thread lambda hand the new panel back to the test
        // thread.
        CallPanel[] call = new CallPanel[1];
        EventQueue.invokeAndWait(() -> {
            call[0] = new CallPanel();
            call[0].sessionListener = window.controller;
            tab.setMuted(false);
        });
        // The handler gets the panel and no channel, and its onMessage is called directly, so no
        // call is needed.
        DataChannelHandler handler = new DataChannelHandler(call[0], null);

        // Box messages are handled inside invokeAndWait; feedback messages come from the test
        // thread, as they would from WebRTC's thread, and an empty invokeAndWait follows before
        // the label is checked.
        EventQueue.invokeAndWait(() -> handler.onMessage(message("{\"cmd\":\"box\",\"state\":true}")));
        assertTrue(call[0].dialogOpen && AppState.ready && tone.isEnabled());
        handler.onMessage(message("{\"cmd\":\"feedback\",\"state\":\"press\"}"));
        EventQueue.invokeAndWait(() -> { });
        assertTrue(response.isOpaque());
        handler.onMessage(message("{\"cmd\":\"feedback\",\"state\":\"release\"}"));
        EventQueue.invokeAndWait(() -> { });
        assertFalse(response.isOpaque());
        EventQueue.invokeAndWait(() -> handler.onMessage(message("{\"cmd\":\"box\",\"state\":false}")));
        assertFalse(tone.isEnabled());
    }
}
