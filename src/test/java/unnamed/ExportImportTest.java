/*
 * Exports stored patients to an ".imp" text file and imports files back, driving the real menus
 * and dialogs against one database state that all tests share. A setup step opens a session and
 * stores two patients, each with one session whose 16 stored series hold consecutive levels. The
 * tests must run in their declared order. The second test imports the file the first one wrote,
 * and the third expects the second patient to have the two sessions the second test left. The
 * `sessions` helper turns a patient's stored sessions into strings so that results before and
 * after a round trip can be compared by value.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFileChooser;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.extension.ExtendWith;
import org.junit.jupiter.api.io.TempDir;

@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
@ExtendWith(TestApp.FreshData.class)
class ExportImportTest {

    /**
     * The folder is static, so it is created once for the class and the file written by the export
     * test still exists for the import test.
     */
    @TempDir
    static File folder;

    static MainWindow window;

    static Patient3 ada;

    static Patient3 bea;

    @BeforeAll
    static void twoPatientsWithSessions() throws Exception {
        window = TestApp.openSession("Tess", "Clerk");
        // Different start levels keep the two patients' series apart: the first patient gets
        // levels 7 to 22 and the second gets 9 to 24.
        ada = patient("Ada", "Exporter", "01/02/1950", 7);
        bea = patient("Bea", "Exporter", "03/04/1960", 9);
    }

    /** A stored patient with one session whose 16 stored series each hold a level of their own. */
    static Patient3 patient(String first, String last, String birth, int level) throws Exception {
        Patient3 patient = new Patient3();
        patient.firstName = first;
        patient.lastName = last;
        patient.dateOfBirth = birth;
        patient.gender = 1;
        patient.addressLine1 = "1 Main St";
        patient.suburb = "Newtown";
        patient.telephone = "0298765432";
        patient.email = first + "@example.com";
        // The patient is stored first because its id is read afterwards, both as the owner of the
        // session and in the expected export line.
        PatientDatabase.insertPatient(patient);
        Patient2 test = new Patient2();
        test.sortKey = "05/06/2024";
        // The post-increment gives each series the next level in column order, so start level 7
        // yields 7, 8, … 22 over the 16 series.
        for (ThresholdSeries series : stored(test)) {
            // The export test expects this point as "1000:0:<level>:1", so the frequency pair, the
            // level and the flag each become one colon-separated field.
            series.addResult(new Measurement(new int[] {1000, 0}, level++, true));
        }
        PatientDatabase.insertPatientTest(test, patient.id);
        return patient;
    }

    /** The series an export line holds, in the order of its columns. */
    static List<ThresholdSeries> stored(Patient2 test) {
        // The list is copied into an ArrayList because a subList of List.of cannot grow, and
        // addAll would throw. Six audiometry series, six speech series, two high-frequency series
        // and two auto series make the 16 columns.
        List<ThresholdSeries> series = new ArrayList<>(List.of(test.audiometryTests).subList(0, 6));
        series.addAll(List.of(test.speechTests).subList(0, 6));
        series.addAll(List.of(test.highFrequencyTests));
        series.addAll(List.of(test.autoTests));
        return series;
    }

    /**
     * The patient is looked up again through findPatient rather than by the held id, so this still
     * works after the patient has been deleted and re-imported under a new record.
     */
    static List<String> sessions(Patient3 patient) throws Exception {
        List<String> texts = new ArrayList<>();
        for (Object test : PatientDatabase.getPatientTests(PatientDatabase.findPatient(patient).id)) {
            StringBuilder text = new StringBuilder(((Patient2) test).sortKey);
            for (ThresholdSeries series : stored((Patient2) test)) {
                text.append('|').append(AudiogramUtil.serializeSeries(series));
            }
            texts.add(text.toString());
        }
        return texts;
    }

    /**
     * Chooses a file in the chooser inside the given panel and waits until the chooser has acted
     * on it.
     */
    static void choose(java.awt.Container panel, File file) throws Exception {
        JFileChooser chooser = TestApp.findComponent(panel, JFileChooser.class);
        // later: a refused file shows a message box on the event thread
        java.awt.EventQueue.invokeLater(() -> {
            chooser.setSelectedFile(file);
            chooser.approveSelection();
        });
        // An empty task queued behind the selection returns only after the selection has been
        // handled, so the next assertions see the list or message it produced.
        TestApp.onEdt(() -> null);
    }

    @Test
    @Order(1)
    void exportWritesTheChosenPatientsWithTheirTests() throws Exception {
        // The click is queued rather than made directly because the export dialog is modal and
        // would block this thread.
        TestApp.clickLater(TestApp.menuItem(window, "Export"));
        PatientBrowserDialog dialog = TestApp.waitForWindow(PatientBrowserDialog.class, 10000);
        TestApp.onEdt(() -> {
            // Searching "Exp" narrows the list to the two stored patients, and the selection 0 to
            // 1 picks both.
            dialog.browser.searchPanel.searchField.setText("Exp");
            dialog.browser.patientPanel.patientList.setSelectionInterval(0, 1);
            return null;
        });
        assertEquals(2, dialog.detailPanel.listPanel.patientListView.patients.size());
        // The chooser is given a name without an extension; the file read back is "patients.imp",
        // so the export adds the extension.
        choose(dialog.detailPanel.filePanel, new File(folder, "patients"));
        TestApp.clickLater(TestApp.findButton(dialog, "Export"));
        assertEquals("The patients were exported.", TestApp.answer(0));
        TestApp.clickLater(TestApp.findButton(dialog, "Close"));

        List<String> lines = Files.readAllLines(new File(folder, "patients.imp").toPath());
        // One header line, one patient line and one session line for each of the two patients
        // gives six lines.
        assertEquals(6, lines.size());
        assertEquals("AURIS PATIENT RECORD", lines.get(0));
        // Fields are joined by "$&%" with a trailing separator, and gender is written as 1. The
        // last field is the flag that the fourth test reads back into `tinnitus`.
        assertEquals(ada.id + "$&%Exporter$&%Ada$&%01/02/1950$&%1$&%1 Main St$&%Newtown$&%0298765432$&%Ada@example.com$&%false$&%",
                lines.get(1));
        // date, then audiometry 0-5, speech 0-5, high frequency 0-1, auto 0-1
        StringBuilder test = new StringBuilder("05/06/2024$&%");
        // Sixteen series at levels 7 to 22, each one point written as "1000:0:level:1".
        for (int level = 7; level < 23; level++) {
            test.append("1000:0:").append(level).append(":1$&%");
        }
        assertEquals(test.toString(), lines.get(2));
    }

    @Test
    @Order(2)
    void importAddsANewPatientWithItsTestsAndAddsTestsToAKnownOneOnYes() throws Exception {
        // Both patients' sessions are captured before the delete so the imported data can be
        // compared against them.
        List<String> adaSessions = sessions(ada);
        List<String> beaSessions = sessions(bea);
        // Only the first patient is deleted, so the import sees it as new, while the second
        // patient, still stored, triggers the question about a known patient.
        PatientDatabase.deletePatient(PatientDatabase.findPatient(ada));

        TestApp.clickLater(TestApp.menuItem(window, "Import"));
        PatientManagerDialog dialog = TestApp.waitForWindow(PatientManagerDialog.class, 10000);
        choose(dialog.detailPanel, new File(folder, "patients.imp"));
        // Choosing the file loads both records into the list before anything is selected.
        assertEquals(2, dialog.leftPanel.patientListPanel.patients.size());
        TestApp.onEdt(() -> {
            dialog.leftPanel.patientListPanel.patientList.setSelectionInterval(0, 1);
            return null;
        });
        TestApp.clickLater(TestApp.findButton(dialog, "Import"));
        // The question is answered with the first option, Yes, so the imported session is added to
        // the known patient.
        assertEquals("Patient Bea Exporter (03/04/1960) already exists. Add the imported tests to this patient?",
                TestApp.answer(0));
        assertEquals("The patients were imported.", TestApp.answer(0));
        TestApp.clickLater(TestApp.findButton(dialog, "Close"));

        // The re-created patient has exactly the sessions and telephone it was exported with.
        assertEquals(adaSessions, sessions(ada));
        assertEquals("0298765432", PatientDatabase.findPatient(ada).telephone);
        // The known patient now holds its original session twice: the import adds the session and
        // does not merge it with the matching one.
        assertEquals(List.of(beaSessions.get(0), beaSessions.get(0)), sessions(bea));
    }

    @Test
    @Order(3)
    void aKnownPatientIsOneWithTheSameNamesAndBirthDateAndNoAddsNothing() throws Exception {
        File file = new File(folder, "twins.imp");
        // Both records share the second patient's names, but only the second record has her birth
        // date. That record carries one session whose series fields are all blank.
        Files.write(file.toPath(), List.of("AURIS PATIENT RECORD", "5$&%Exporter$&%Bea$&%03/04/1961$&%1$&%null$&%null$&%null$&%null$&%false$&%",
                "AURIS PATIENT RECORD", "6$&%Exporter$&%Bea$&%03/04/1960$&%1$&%null$&%null$&%null$&%null$&%false$&%",
                "07/08/2024$&% $&% $&% $&% $&% $&% $&% $&% $&% $&% $&% $&% $&% $&% $&% $&% $&%"));
        TestApp.clickLater(TestApp.menuItem(window, "Import"));
        PatientManagerDialog dialog = TestApp.waitForWindow(PatientManagerDialog.class, 10000);
        choose(dialog.detailPanel, file);
        TestApp.onEdt(() -> {
            dialog.leftPanel.patientListPanel.patientList.setSelectionInterval(0, 1);
            return null;
        });
        TestApp.clickLater(TestApp.findButton(dialog, "Import"));
        // only the record with Bea's birth date is asked about; No keeps her two sessions
        TestApp.answer(1);
        assertEquals("The patients were imported.", TestApp.answer(0));
        TestApp.clickLater(TestApp.findButton(dialog, "Close"));

        // Answering No leaves the two sessions the previous test produced.
        assertEquals(2, sessions(bea).size());
        Patient3 twin = new Patient3();
        twin.firstName = "Bea";
        twin.lastName = "Exporter";
        twin.dateOfBirth = "03/04/1961";
        // The first record differs only in birth year, so it was stored as a separate patient.
        assertNotNull(PatientDatabase.findPatient(twin), "same names, other birth date: a new patient");
    }

    @Test
    @Order(4)
    void aSingleDollarAmpersandOrPercentStaysInItsFieldAndTheSearchKeepsMatchingNames() throws Exception {
        File file = new File(folder, "signs.imp");
        Files.write(file.toPath(), List.of("AURIS PATIENT RECORD", "5$&%Zeller$&%Zoe$&%03/04/1961$&%2$&%Smith & Sons$&%Newtown$&%null$&%z%1@example.com$&%true$&%",
                "AURIS PATIENT RECORD", "6$&%Young$&%Yan$&%03/04/1960$&%1$&%null$&%null$&%null$&%null$&%false$&%"));
        TestApp.clickLater(TestApp.menuItem(window, "Import"));
        PatientManagerDialog dialog = TestApp.waitForWindow(PatientManagerDialog.class, 10000);
        choose(dialog.detailPanel, file);
        // The record read first from the file is at index 1 of the loaded list.
        Patient3 zoe = (Patient3) dialog.leftPanel.patientListPanel.patients.get(1);
        assertEquals(List.of("Smith & Sons", "Newtown", "z%1@example.com"), List.of(zoe.addressLine1, zoe.suburb, zoe.email));
        assertEquals(true, zoe.tinnitus);
        TestApp.onEdt(() -> {
            // A leading space and lower case still find the record, and both the backing list and
            // the list's model shrink to that one patient.
            dialog.leftPanel.searchPanel.searchField.setText(" ze");
            return null;
        });
        assertEquals(List.of(zoe), dialog.leftPanel.patientListPanel.patients);
        assertEquals(1, dialog.leftPanel.patientListPanel.patientList.getModel().getSize());
        TestApp.clickLater(TestApp.findButton(dialog, "Close"));
    }

    @Test
    @Order(5)
    void aFileThatIsNoExportIsRefused() throws Exception {
        File file = new File(folder, "notes.imp");
        // The file has no record header, so the import reports failure and leaves the list empty.
        Files.write(file.toPath(), List.of("Shopping list", "milk, bread"));
        TestApp.clickLater(TestApp.menuItem(window, "Import"));
        PatientManagerDialog dialog = TestApp.waitForWindow(PatientManagerDialog.class, 10000);
        choose(dialog.detailPanel, file);
        assertEquals("The file could not be imported.", TestApp.answer(0));
        assertEquals(0, dialog.leftPanel.patientListPanel.patients.size());
        TestApp.clickLater(TestApp.findButton(dialog, "Close"));
    }
}
