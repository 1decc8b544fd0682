/*
 * Stores a patient and a test session through the static PatientDatabase calls and reads them
 * back, checking that every field survives the round trip. Class setup creates the data folder and
 * opens the database once. The connection is closed only after all tests have run, so both tests
 * share that one open connection. The patient test inserts, lists, updates and finds by patient.
 * The session test files a session under a patient number and lists the sessions of that number.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

/** What the database keeps of a patient and of a session. */
@ExtendWith(TestApp.FreshData.class)
class PatientDatabaseTest {

    @BeforeAll
    static void emptyDatabase() throws Exception {
        new File("../Auris Data").mkdir();
        PatientDatabase.openDatabase("");
    }

    @AfterAll
    static void noData() throws Exception {
        PatientDatabase.connection.close();
    }

    /**
     * Puts every editable patient field into one list, turning gender and tinnitus into text. A
     * single list equality then compares them all, and its failure message shows which field
     * differs.
     */
    static List<String> fields(Patient3 p) {
        return List.of(p.firstName, p.lastName, p.dateOfBirth, "" + p.gender, p.telephone, p.email, p.addressLine1,
                p.addressLine2, p.suburb, p.state, p.postcode, "" + p.tinnitus);
    }

    @Test
    void aPatientComesBackWithEveryFieldAfterInsertAndUpdate() throws Exception {
        Patient3 patient = new Patient3();
        patient.firstName = "Liam";
        patient.lastName = "O'Neil";
        patient.dateOfBirth = "09/10/1980";
        patient.gender = 2;
        patient.telephone = "0298765432";
        patient.email = "liam@example.com";
        patient.addressLine1 = "2 High St";
        patient.addressLine2 = "Flat 3";
        patient.suburb = "Glebe";
        patient.state = "NSW";
        patient.postcode = "2037";
        patient.tinnitus = true;
        PatientDatabase.insertPatient(patient);
        // Index 0 is taken to be the patient just inserted. The id check shows that the stored row
        // carries the same id as the inserted object.
        Patient3 stored = (Patient3) PatientDatabase.getAllPatients().get(0);
        assertEquals(patient.id, stored.id);
        assertEquals(fields(patient), fields(stored));

        // The update changes a text field, the boolean and the number together, so it checks that
        // each kind of column is written, not only text.
        patient.suburb = "Newtown";
        patient.tinnitus = false;
        patient.gender = 1;
        PatientDatabase.updatePatient(patient);
        assertEquals(fields(patient), fields(PatientDatabase.findPatient(patient)));
    }

    @Test
    void aSessionComesBackWithItsSeriesPicturesTympanometryAndComments() throws Exception {
        Patient2 test = new Patient2();
        test.sortKey = "11/12/2024";
        test.remarks = "left ear wax removed";
        // The copy holds the same series objects, so the points added below go into the session
        // that is inserted. Each series gets one point; for i = 2 that is 1500 Hz at level 10,
        // with the flag true because 2 is even.
        List<ThresholdSeries> series = new ArrayList<>(ExportImportTest.stored(test));
        for (int i = 0; i < series.size(); i++) {
            series.get(i).addResult(new Measurement(new int[] {500 * (i + 1), 0}, 5 * i, i % 2 == 0));
        }
        test.audiogramImage = new byte[] {1, 2, 3};
        test.tympanogramImage = new byte[] {4, 5};
        test.leftPressure = "-20";
        test.leftVolume = "1.1";
        test.leftCompliance = "0.8";
        test.leftType = "A";
        test.rightPressure = "-150";
        test.rightVolume = "0.9";
        test.rightCompliance = "0.2";
        test.rightType = "C";
        // 42 is the patient number the session is filed under, and the same number lists it back
        // below.
        PatientDatabase.insertPatientTest(test, 42);

        Patient2 stored = (Patient2) PatientDatabase.getPatientTests(42).get(0);
        assertEquals(test.patientNumber, stored.patientNumber);
        assertEquals("11/12/2024", stored.sortKey);
        assertEquals("left ear wax removed", stored.remarks);
        // Series are compared one by one, by serialized text and by ear, in the order they were
        // inserted.
        List<ThresholdSeries> back = ExportImportTest.stored(stored);
        for (int i = 0; i < series.size(); i++) {
            assertEquals(AudiogramUtil.serializeSeries(series.get(i)), AudiogramUtil.serializeSeries(back.get(i)), "series " + i);
            assertEquals(series.get(i).ear, back.get(i).ear);
        }
        assertArrayEquals(test.audiogramImage, stored.audiogramImage);
        assertArrayEquals(test.tympanogramImage, stored.tympanogramImage);
        // The eight tympanometry values come back as the same strings, left ear first and then
        // right.
        assertEquals(List.of("-20", "1.1", "0.8", "A", "-150", "0.9", "0.2", "C"),
                List.of(stored.leftPressure, stored.leftVolume, stored.leftCompliance, stored.leftType, stored.rightPressure, stored.rightVolume, stored.rightCompliance, stored.rightType));
    }
}
