/*
 * Drives the automatic screening frame against a plugged-in ScreeningSupport patient, runs
 * AdaptiveThreshold directly with a scripted listener, and answers the dialogs of the referral
 * upload. The tests change shared AppState fields, so unplug runs after each one: it closes any
 * open screening frame, detaches the simulated device and resets the audio mode.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.EventQueue;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.UIManager;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import portal.PortalServer;

/**
 * Automatic screening (Tests ▸ Automatic), the stored auto-test results tab, and the rules under
 * them: the level search, the room-noise limit and the referral upload's failure answer.
 */
class AutoTestTest {

    @AfterEach
    void unplug() throws Exception {
        // Waits only 1 ms, so a test that already closed its frame is not held up.
        AutoTestFrame frame = TestApp.waitForWindow(AutoTestFrame.class, 1);
        if (frame != null) {
            TestApp.click(TestApp.findButton(frame, TestApp.text("close")));
        }
        jd2xx.JD2XX.attached = null;
        AppState.audioMode = 2;
    }

    private static String describe(ThresholdSeries series) {
        StringBuilder text = new StringBuilder();
        for (Measurement m : series.results) {
            // Writes each point as low:high followed by a space, or by ? and a space when it is
            // not ready, then trims the end, so one unanswered point gives 1000:90?.
            text.append(m.low).append(':').append(m.high).append(m.ready ? " " : "? ");
        }
        return text.toString().trim();
    }

    private AutoTestFrame openAutoTest(MainWindow window) throws Exception {
        // Channel 3 is enabled before the menu bar is refreshed, so the refreshed menu reflects
        // it.
        AppState.channelEnabled[3] = true;
        EventQueue.invokeAndWait(() -> {
            window.controller.tabs.removeAll();
            window.menuBar.refresh();
        });
        TestApp.click(TestApp.menuItem(window, TestApp.text("test_auto")));
        // Waits up to 10 s for the frame, which appears after the menu click.
        AutoTestFrame frame = TestApp.waitForWindow(AutoTestFrame.class, 10000);
        assertNotNull(frame, "auto test frame");
        return frame;
    }

    @Test
    void screeningAtTwoFrequenciesEndsOnTheResultsChart() throws Exception {
        MainWindow window = TestApp.openSession("Ada", "Screening");
        // 1500 Hz may be ticked in the settings but is no screening frequency
        AppState.settings.autoFreqs = new int[] {2000, 1500, 1000};
        // The lambda gives -10 for every ear and frequency, the level that both result curves end
        // with.
        ScreeningSupport patient = new ScreeningSupport((ear, frequency) -> -10);
        patient.plugIn();
        AutoTestFrame frame = openAutoTest(window);
        TestApp.click(TestApp.findButton(frame, TestApp.text("start")));
        Thread.sleep(1000);
        TestApp.click(TestApp.findButton(frame, TestApp.text("pause")));
        // Phase 3 means paused; resume then lets the run go on to its end.
        assertEquals(3, frame.sequencer.phase, "paused");
        TestApp.click(TestApp.findButton(frame, TestApp.text("resume")));

        // Polls every 200 ms, for up to 150 s, until the frame closes itself at the end of the
        // run.
        long end = System.currentTimeMillis() + 150000;
        while (frame.isDisplayable() && System.currentTimeMillis() < end) {
            Thread.sleep(200);
        }
        assertEquals("1000:-10 2000:-10", describe(AppState.testRegistry.autoTests[0]));
        assertEquals("1000:-10 2000:-10", describe(AppState.testRegistry.autoTests[1]));
        Thread.sleep(500);
        assertTrue(window.controller.tabs.getSelectedComponent() instanceof ResultsPanel, "results tab");
        assertTrue(AppState.testRegistry.needsSave());
    }

    @Test
    void storedSessionOpensOnItsAutoTestResults() throws Exception {
        MainWindow window = TestApp.mainWindow();
        Patient3 stored = TestApp.storePatient("Sid", "Stored");
        Patient2 session = new Patient2();
        // The third argument becomes the ready flag: true shows as 1000:35 and false as 1000:90?
        // on the chart.
        session.autoTests[0].addResult(new Measurement(new int[] {1000, 35}, 1, true));
        session.autoTests[1].addResult(new Measurement(new int[] {1000, 90}, 1, false));
        PatientDatabase.insertPatientTest(session, stored.id);

        AppState.session = stored;
        EventQueue.invokeLater(() -> new PatientSelectDialog(window, false));
        PatientSelectDialog dialog = TestApp.waitForWindow(PatientSelectDialog.class, 10000);
        TestApp.click(TestApp.findButton(dialog, TestApp.text("open")));

        // Opening the stored session selects the auto-test results tab, with the saved curves in
        // chart.points[0] and [1].
        ResultsPanel results = (ResultsPanel) window.controller.tabs.getSelectedComponent();
        assertEquals(TestApp.text("test_auto"), window.controller.tabs.getTitleAt(window.controller.tabs.getSelectedIndex()));
        AudiogramPanel chart = TestApp.findComponent(results, AudiogramPanel.class);
        assertEquals("1000:35", describe(chart.points[0]));
        assertEquals("1000:90?", describe(chart.points[1]));
    }

    @Test
    void levelSearchStepsDownTenUpFiveAndStopsAtTheCeiling() throws Exception {
        AdaptiveThreshold search = new AdaptiveThreshold(new int[] {1000});
        // Steps may be added from threads other than the test thread, so the list is synchronized
        // and completion is awaited on a latch.
        List<String> steps = Collections.synchronizedList(new ArrayList<>());
        CountDownLatch done = new CountDownLatch(1);
        search.listener = new AdaptiveListener() {
            public void onTonePresented(int ear, int frequency, int level) {
                steps.add(ear + ":" + level);
                // Only the left ear at 35 dB or more gets a response; the right ear never does.
                if (ear == 1 && level >= 35) {
                    // The response comes from a new thread after 100 ms, not from inside the
                    // callback that reported the tone.
                    new Thread(() -> {
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            return;
                        }
                        search.onResponse();
                    }).start();
                }
            }

            public void onToneEnded() {
            }

            public void onThresholdFound(int ear, int frequency, int level, boolean responded) {
                steps.add("found " + ear + ":" + frequency + ":" + level + (responded ? "" : "?"));
            }

            public void onEarChanged(int ear) {
            }

            public void onFrequencyChanged(int frequency) {
            }

            public void onTestComplete() {
                done.countDown();
            }
        };
        search.start();
        // Waits up to 90 s for onTestComplete. Left ear: 30 missed, 50 heard, 40 heard, 30 missed,
        // 35 heard, 25 missed, 30 missed, then 35 heard again, so 35 is found. Right ear: 30, then
        // 50, then 10 dB rises to 90, and 90 missed twice.
        assertTrue(done.await(90, TimeUnit.SECONDS), "test complete");
        // Left ear hears from 35: a miss raises 20, answers drop 10, the first miss after an
        // answer turns to 5 dB rises, and two answers at one rising level are the threshold.
        // The right ear hears nothing: rises to 90 and two misses there end it without response.
        assertEquals(List.of("1:30", "1:50", "1:40", "1:30", "1:35", "1:25", "1:30", "1:35", "found 1:1000:35",
                "2:30", "2:50", "2:60", "2:70", "2:80", "2:90", "2:90", "found 2:1000:90?"), steps);
    }

    @Test
    void noSequenceWhileLicencePausedAndRoomNoiseOverTheLimitWarns() throws Exception {
        MainWindow window = TestApp.openSession("Noel", "Noise");
        AppState.settings.autoFreqs = new int[] {1000};
        ScreeningSupport patient = new ScreeningSupport((ear, frequency) -> 200);
        // BackgroundNoiseData.xml: 44 dB at 1000 Hz for headphones in earmuffs (Peltor=Y, the default)
        int limit = 44;
        // With limit 44 the reading is 84dB, which the frame must not count as over the limit.
        patient.noise = (limit + 40) + "dB";
        patient.plugIn();
        AutoTestFrame frame = openAutoTest(window);
        assertEquals(limit, frame.level);
        AppState.paused = true;
        TestApp.click(TestApp.findButton(frame, TestApp.text("start")));
        Thread.sleep(1000);
        // With AppState.paused set, start leaves the phase at 0; once paused is cleared, stop and
        // then start begin afresh.
        assertEquals(0, frame.sequencer.phase, "no sequence while the licence pauses the test");
        AppState.paused = false;
        TestApp.click(TestApp.findButton(frame, TestApp.text("stop")));
        TestApp.click(TestApp.findButton(frame, TestApp.text("start")));

        Thread.sleep(2500);
        assertEquals(0, frame.overCount, "a reading at the limit is not over it");
        // 85dBP1 is one above the reading that is allowed, and it brings up the too-loud question,
        // answered with No.
        patient.noise = (limit + 41) + "dBP1";
        assertEquals(TestApp.text("auto_too_load"), TestApp.answer(UIManager.getString("OptionPane.noButtonText"), 10000));
        Thread.sleep(500);
        // After the No answer the sequence is in phase 1, stopped, and start is enabled again.
        assertEquals(1, frame.sequencer.phase, "stopped");
        assertTrue(TestApp.findButton(frame, TestApp.text("start")).isEnabled());
        TestApp.click(TestApp.findButton(frame, TestApp.text("close")));
    }

    @Test
    void referralRefusedByThePortalAnswersTheUploadError() throws Exception {
        TestApp.mainWindow();
        // Starts a portal that refuses this referral's upload.
        PortalServer portal = ScreeningSupport.portal("another-user", "another-password");
        try {
            AppState.session = new Patient3();
            AppState.session.firstName = "Rex";
            AppState.session.lastName = "Referral";
            AppState.settings.autoEmail = false;
            // showResult runs on its own thread so the test thread stays free to answer the
            // dialogs it raises.
            Thread screening = new Thread(() -> ThresholdSeries.showResult(false));
            screening.start();
            assertNotNull(TestApp.answer(TestApp.text("auto_done"), 10000));
            assertEquals(TestApp.text("auto_referral_upload_error"), TestApp.answer(UIManager.getString("OptionPane.okButtonText"), 10000));
            assertTrue(portal.clients.isEmpty());
        } finally {
            // Stopped in finally, so a failed assertion does not leave the portal running for
            // later tests.
            portal.stop();
        }
    }
}
