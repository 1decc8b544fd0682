/*
 * Starts the program in its noah mode on a temporary copy of the noah folder, whose path is put
 * into the noah.dir property. Each test copies the folder afresh, so files saved by one test never
 * reach another. start restarts the program with "noah" and answers the latest-or-new question
 * with the given key. The noah.action property is cleared by noahFolder and set only in the save
 * test; there it makes the next start open action 2 without asking the question.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.EventQueue;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;

import org.junit.jupiter.api.Test;

import noah.Noah;

/**
 * The program as a module of the NOAH host (argument "noah"), on a copy of the stand-in folder
 * app/noah: patient Maria Jensen with one audiogram.
 */
class NoahModeTest {

    private static File noahFolder() throws IOException {
        // Each call creates a new temporary folder under ../target and copies every file of the
        // noah folder into it.
        File folder = Files.createTempDirectory(new File("../target").toPath(), "noah").toFile();
        for (File file : new File("noah").listFiles()) {
            Files.copy(file.toPath(), new File(folder, file.getName()).toPath());
        }
        System.setProperty("noah.dir", folder.getPath());
        // noah.action is cleared so that a value left by an earlier test cannot make this start
        // open a saved action.
        System.clearProperty("noah.action");
        return folder;
    }

    /** The main window of a new start with "noah"; the latest-or-new question is answered with the key given. */
    private static MainWindow start(String answerKey) throws Exception {
        TestApp.restart("noah");
        if (answerKey != null) {
            // answer waits up to 30 s for a box with that button, presses it and returns the box's
            // message; non-null shows the question was asked.
            assertNotNull(TestApp.answer(TestApp.text(answerKey), 30000));
        }
        return TestApp.startedWindow(30000);
    }

    private static CurveEditorPanel openAudiometry(MainWindow window) throws Exception {
        TestApp.click(TestApp.menuItem(window, TestApp.text("test_audiometry")));
        // Only the showing CurveEditorPanel is taken, as the chart of the tab just opened; hidden
        // ones are skipped.
        return TestApp.findAll(window, CurveEditorPanel.class).stream().filter(Component::isShowing).findFirst().get();
    }

    @Test
    void startOpensTheWindowOnNoahsPatientWithoutTheLocalDatabase() throws Exception {
        noahFolder();
        MainWindow window = start("noah_new");
        assertTrue(window.isShowing());
        assertTrue(window.getTitle().endsWith("Maria Jensen (23/04/1956)"), window.getTitle());
        assertEquals("maria.jensen@example.com", AppState.session.email);
        assertEquals("+45 20 30 40 50", AppState.session.telephone);
        // A null connection shows the local patient database was never opened in this mode.
        assertNull(PatientDatabase.connection);
    }

    @Test
    void latestAudiogramShowsItsPointsOnTheAudiometryChart() throws Exception {
        noahFolder();
        CurveEditorPanel chart = openAudiometry(start("noah_select"));
        // The chart shows ear 1 session 1 and ear 2 session 1 with six points each, and a third
        // series of ear 1, session 3, with one point at 1000 Hz.
        assertEquals("1/1 250:20:1:true 500:25:1:true 1000:30:1:true 2000:35:1:true 4000:45:1:true 8000:50:1:true",
                NoahDataTest.describe(chart.points[0]));
        assertEquals("2/1 250:15:1:true 500:15:1:true 1000:20:1:true 2000:25:1:true 4000:30:1:true 8000:40:1:true",
                NoahDataTest.describe(chart.points[1]));
        assertEquals("1/3 1000:25:1:true", NoahDataTest.describe(chart.points[2]));
        assertEquals("First visit", AppState.testRegistry.remarks);
    }

    @Test
    void savedAudiogramWithANewPointIsWhatNoahHandsBackNextTime() throws Exception {
        File folder = noahFolder();
        MainWindow window = start("noah_select");
        CurveEditorPanel chart = openAudiometry(window);
        // fireResponse adds a 3000 Hz, 55 dB point as an answer on the chart would; the loop then
        // finds which air slot took it, so the reload can be checked on the same slot.
        EventQueue.invokeAndWait(() -> chart.fireResponse(new Measurement(new int[]{3000, 55}, 1, true)));
        int slot = 0;
        while (AppState.testRegistry.audiometryTests[slot].findResult(3000, 55) == null) {
            slot++;
        }
        Noah noah = AppState.noahClient;
        // The save-and-close button text is built from the bundle's two words, as the closing
        // question shows it.
        String saveAndClose = TestApp.text("save") + " & " + TestApp.text("close");
        TestApp.clickLater(TestApp.toolButton(window, TestApp.text("session_close")));
        assertNotNull(TestApp.answer(saveAndClose, 30000));
        // Waits up to 30 s, in steps of 100 ms, until the window is no longer displayable.
        for (long end = System.currentTimeMillis() + 30000; window.isDisplayable() && System.currentTimeMillis() < end; ) {
            Thread.sleep(100);
        }
        // Once the session is closed, the client's connection is gone and getCurrentPatient throws
        // IOException; the save has written action 2 as a public and a private file.
        assertThrows(IOException.class, noah::getCurrentPatient, "NOAH is closed");
        assertTrue(new File(folder, "2.public").isFile() && new File(folder, "2.private").isFile());

        // With noah.action set to 2, the start opens that action without the question, so no key
        // is passed. Both the new point and an original one (250 Hz, 20 dB) must come back, and
        // patientNumber is 2.
        System.setProperty("noah.action", "2");
        start(null);
        assertNotNull(AppState.testRegistry.audiometryTests[slot].findResult(3000, 55));
        assertNotNull(AppState.testRegistry.audiometryTests[0].findResult(250, 20));
        assertEquals(2, AppState.testRegistry.patientNumber);
    }

    @Test
    void compareListsThePatientsNoahSessions() throws Exception {
        File folder = noahFolder();
        // a second visit holding the same audiogram
        Files.copy(new File(folder, "1.public").toPath(), new File(folder, "2.public").toPath());
        Files.writeString(new File(folder, "2.properties").toPath(),
                "Id=2\nCreateDate=02/09/2024 09\\:30\\:00\nDataType=1\nSession=02/09/2024 09\\:00\\:00\n");
        MainWindow window = start("noah_new");
        openAudiometry(window);
        TestApp.clickLater(TestApp.findButton(window, TestApp.text("compare")));
        CompareDialog dialog = TestApp.waitForWindow(CompareDialog.class, 30000);
        // Ticking the air box makes the dialog list the sessions; their labels are read, and then
        // the dialog is closed on the event thread.
        TestApp.click(dialog.airCheckBox);
        List<String> dates = new ArrayList<>();
        for (JLabel label : dialog.labels) {
            dates.add(label.getText());
        }
        EventQueue.invokeAndWait(dialog::dispose);
        // Both session dates are listed, the earlier session first.
        assertEquals(List.of("12/03/2024", "02/09/2024"), dates);
    }

    @Test
    void patientWithoutNameStopsWithTheCodesMessage() throws Exception {
        File folder = noahFolder();
        // A blank first name and an empty last name count as no patient selected.
        Files.writeString(new File(folder, "patient.properties").toPath(), "FirstName= \nLastName=\n");
        List<Integer> exits = TestApp.refuseExit(true);
        try {
            TestApp.restart("noah");
            String message = TestApp.answer("OK", 30000);
            // poll waits up to 30 s until an exit code has been recorded.
            TestApp.poll(30000, () -> exits.isEmpty() ? null : exits);
            assertEquals(TestApp.text("noah_patient_not_selected"), message);
            assertEquals(List.of(0), exits);
            // No main window was started after the exit.
            assertNull(TestApp.startedWindow(0));
        } finally {
            TestApp.allowExit();
        }
    }
}
