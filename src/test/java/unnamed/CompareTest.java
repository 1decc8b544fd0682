/*
 * Stores two earlier sessions for one patient, opens the audiometry tab and drives the Compare
 * dialog. Clicking each date label adds that session to AppState.testRegistry.visits and to the
 * chart's extra points. Print must open a report, and closing the dialog must empty visits again.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.awt.EventQueue;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * Compare in the audiometry tab: the patient's stored sessions laid over the chart and printed.
 */
@Timeout(120)
class CompareTest {

    @Test
    void compareLaysTwoStoredSessionsOverTheChartAndHandsThemToTheReport() throws Exception {
        MainWindow window = TestApp.mainWindow();
        Patient3 patient = TestApp.storePatient("Ann", "Lee");
        // Each session holds one 1000 Hz point, 30 in 2020 and 50 in 2021, so the two can be told
        // apart later.
        for (String date : new String[]{"01/02/2020", "03/04/2021"}) {
            Patient2 earlier = new Patient2();
            earlier.sortKey = date;
            earlier.audiometryTests[0].addResult(new Measurement(new int[]{1000, date.endsWith("2020") ? 30 : 50}, 1, true));
            PatientDatabase.insertPatientTest(earlier, patient.id);
        }
        // The session and an empty registry are set on the event thread before initWindow, so the
        // tab is built for this patient.
        EventQueue.invokeAndWait(() -> {
            AppState.session = patient;
            AppState.testRegistry = new Patient2();
            window.initWindow();
            window.controller.openTab("test_audiometry");
        });
        CalibrationTable2 tab = (CalibrationTable2) window.controller.tabs.getSelectedComponent();

        TestApp.clickLater(TestApp.findButton(tab.bottomBar, "Compare"));
        CompareDialog dialog = TestApp.waitForWindow(CompareDialog.class, 10000);
        TestApp.click(dialog.airCheckBox);
        List<String> dates = new ArrayList<>();
        EventQueue.invokeAndWait(() -> {
            for (JLabel label : dialog.labels) {
                dates.add(label.getText());
                // Calling the listeners directly handles each click at once inside this
                // event-thread task.
                for (MouseListener listener : label.getMouseListeners()) {
                    listener.mouseClicked(new MouseEvent(label, MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 1, false));
                }
            }
        });
        // The labels list the newest session first.
        assertEquals(List.of("03/04/2021", "01/02/2020"), dates);
        assertEquals(2, AppState.testRegistry.visits.size());
        // extraPoints is private and is read by reflection; it has one row for each session
        // clicked.
        java.lang.reflect.Field overlay = CurveEditorPanel.class.getDeclaredField("extraPoints");
        overlay.setAccessible(true);
        assertEquals(2, ((ThresholdSeries[][]) overlay.get(TestApp.findComponent(tab, AudiogramPanel.class))).length);
        // The first label clicked was the 2021 session, so visit 0 holds its 50.
        assertEquals(List.of("1000/50"), AudiometryTest.points(((Patient2) AppState.testRegistry.visits.get(0)).audiometryTests[0]));

        TestApp.clickLater(TestApp.findButton(dialog, "Print"));
        ReportDialog report = TestApp.waitForWindow(ReportDialog.class, 10000);
        assertNotNull(report, "print opens the report");
        EventQueue.invokeAndWait(report::dispose);

        // closing the dialog takes the sessions off the chart
        EventQueue.invokeAndWait(() -> dialog.dispatchEvent(new WindowEvent(dialog, WindowEvent.WINDOW_CLOSING)));
        // Closing is sent as a WINDOW_CLOSING event, so the dialog's own close handling runs.
        assertEquals(0, AppState.testRegistry.visits.size());
    }
}
