/*
 * Checks that Data / NAL in the audiometry tab stays disabled in demo mode and becomes enabled
 * once a box is attached, AppState.channelEnabled[5] is set and the tabs are refreshed. With six
 * points per ear it opens the dialog and reads the per-ear and binaural percentages. It then
 * removes a right-ear point and enters the birth date and sex, which must reach both the patient
 * object and the database.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.EventQueue;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JRadioButton;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * Data NAL behind its licence gate (audio mode 0 and feature 5, set by the test).
 */
@Timeout(120)
class DataNalTest {

    @Test
    void dataNalShowsThePercentageLossOfEachEarAndBothAndStoresBirthDateAndSex() throws Exception {
        MainWindow window = TestApp.openSession("Ann", "Lee");
        Patient3 patient = AppState.session;
        // The patient must be stored so that the later save can update it and findPatient can find
        // it.
        PatientDatabase.insertPatient(patient);
        EventQueue.invokeAndWait(() -> window.controller.openTab("test_audiometry"));
        CalibrationTable2 tab = (CalibrationTable2) window.controller.tabs.getSelectedComponent();
        AbstractButton dataNal = TestApp.findButton(tab.bottomBar, "Data / NAL");
        assertFalse(dataNal.isEnabled(), "demo mode");

        // The box answers only the transducer list.
        TestApp.attachBox(command -> command.equals("<RA>") ? "1: TDH39\n2: B71\n3: FREE FIELD" : null);
        AppState.channelEnabled[5] = true;
        // refreshTabs is what re-evaluates the button; setting the flag alone does not change it.
        EventQueue.invokeAndWait(window.controller::refreshTabs);
        assertTrue(dataNal.isEnabled());

        // The left ear gets 50 and the right ear 60 at the six frequencies the figures are built
        // from.
        for (int frequency : new int[]{500, 1000, 1500, 2000, 3000, 4000}) {
            AppState.testRegistry.audiometryTests[0].addResult(new Measurement(new int[]{frequency, 50}, 1, true));
            AppState.testRegistry.audiometryTests[1].addResult(new Measurement(new int[]{frequency, 60}, 1, true));
        }
        TestApp.click(dataNal);
        PatientPanel panel = TestApp.findComponent(TestApp.waitForWindow(javax.swing.JDialog.class, 5000), PatientPanel.class);
        // Index 0 of the row holds the left ear and index 2 the right; the binaural figure is a
        // string field, not a label.
        assertEquals("Left: 48.0\n%", ((JLabel) panel.resultsRow.getComponent(0)).getText());
        assertEquals("Right: 62.6\n%", ((JLabel) panel.resultsRow.getComponent(2)).getText());
        // Here the binaural figure equals the left ear's 48.0.
        assertEquals("Binaural: 48.0\n%", panel.summary);

        // removing a right-ear point lists it as missing and drops the binaural figure
        AudiometryTest.chartMenu(TestApp.findComponent(tab, AudiogramPanel.class), 9, 14, "Remove point");
        // Chart position 9,14 is the right ear's 3000 Hz point.
        assertEquals("Missing frequencies (Right): 3000", ((JLabel) panel.resultsRow.getComponent(2)).getText());
        assertEquals("", panel.summary);

        // birth date and sex are asked for, kept and stored
        EventQueue.invokeAndWait(() -> {
            TestApp.findButton(panel.nalRow, "Set now").doClick();
            panel.dobField.setText("15/06/1950");
            ((JRadioButton) TestApp.findButton(panel.genderRow, "Male")).doClick();
            TestApp.findButton(panel.genderRow, "Save").doClick();
        });
        assertFalse(panel.nalRow.isVisible());
        assertEquals("15/06/1950", patient.dateOfBirth);
        // Male is stored as gender 2.
        assertEquals(2, patient.gender);
        // Read back from the database, to prove the save reached it and not only the object.
        Patient3 stored = PatientDatabase.findPatient(patient);
        assertEquals(patient.id, stored.id);
        assertEquals(2, stored.gender);
    }
}
