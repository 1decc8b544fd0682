/*
 * Drives the patient selection dialog: it lists, sorts and filters patients by name, edits and
 * deletes one, then lists, deletes and opens the sessions of another. Setup stores three patients,
 * and two sessions for one of them, before clicking Select patient on the startup dialog, so the
 * dialog finds them when it opens. The two tests run in order on the same dialog and share its
 * state. The second test expects the patient deleted by the first to be gone, so that typing a
 * name matches only one patient.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JButton;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.extension.ExtendWith;

@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
@ExtendWith(TestApp.FreshData.class)
class PatientSelectTest {

    /**
     * The dialog opened in setup, kept open across both ordered tests.
     */
    static PatientSelectDialog dialog;

    /**
     * Owner of the two sessions; its id files them and counts them after the delete.
     */
    static Patient3 sam;

    /**
     * The patient who is edited and then deleted in the first test.
     */
    static Patient3 anna;

    @BeforeAll
    static void threePatients() throws Exception {
        StartupDialog startup = TestApp.start();
        sam = TestApp.storePatient("Sam", "Smith");
        anna = TestApp.storePatient("Anna", "Smithers");
        TestApp.storePatient("Zoe", "Adams");
        // Sam's sessions: audiometry, speech and high frequency results on 05/06/2024, an empty one on 01/01/2023
        Patient2 test = new Patient2();
        test.sortKey = "05/06/2024";
        test.audiometryTests[0].addResult(new Measurement(new int[] {1000, 0}, 20, true));
        test.speechTests[1].addResult(new Measurement(new int[] {40, 0}, 80, true));
        test.highFrequencyTests[0].addResult(new Measurement(new int[] {12000, 0}, 45, true));
        PatientDatabase.insertPatientTest(test, sam.id);
        Patient2 empty = new Patient2();
        empty.sortKey = "01/01/2023";
        PatientDatabase.insertPatientTest(empty, sam.id);

        // clickLater queues the click, so the dialog it opens can be waited for here, for up to
        // ten seconds.
        TestApp.clickLater(TestApp.findButton(startup, "Select patient"));
        dialog = TestApp.waitForWindow(PatientSelectDialog.class, 10000);
    }

    /**
     * Collects the text of the button that starts each row. Rows that are not containers, are
     * empty or start with something other than a button are skipped, so only patient or session
     * labels remain.
     */
    static List<String> labels(Container list) {
        List<String> labels = new ArrayList<>();
        for (Component row : list.getComponents()) {
            if (row instanceof Container && ((Container) row).getComponentCount() > 0
                    && ((Container) row).getComponent(0) instanceof JButton) {
                labels.add(((JButton) ((Container) row).getComponent(0)).getText());
            }
        }
        return labels;
    }

    /**
     * Sets the name filter on the event thread; the list and the selection follow from that
     * change.
     */
    static void type(String text) throws Exception {
        TestApp.onEdt(() -> {
            dialog.contentPanel.leftPanel.header.nameField.setText(text);
            return null;
        });
    }

    @Test
    @Order(1)
    void patientsAreSortedFoundByNameEditedAndDeleted() throws Exception {
        PatientButtonPanel list = dialog.contentPanel.leftPanel.list;
        // By default rows read last name, comma, first name and are sorted that way. The First
        // name button reorders the rows by first name and shows the first name first.
        assertEquals(List.of("Adams, Zoe", "Smith, Sam", "Smithers, Anna"), labels(list));
        TestApp.click(TestApp.findButton(dialog, "First name"));
        assertEquals(List.of("Anna Smithers", "Sam Smith", "Zoe Adams"), labels(list));

        // a single match is selected and shown for editing
        type("smithe");
        // The lower-case input still matches, so the filter ignores case and here picks out one
        // patient, whose last name starts with it.
        assertEquals(List.of("Anna Smithers"), labels(list));
        PatientEditForm form = TestApp.findComponent(dialog.contentPanel.centerPanel, PatientEditForm.class);
        assertEquals("Anna", form.firstNameField.getText());
        assertTrue(form.phoneField.isEnabled());
        // Editing and saving happen in one event-thread task, so the save has run before the
        // database is read.
        TestApp.onEdt(() -> {
            form.phoneField.setText("0412345678");
            TestApp.findButton(dialog.contentPanel.centerPanel, "Save").doClick();
            return null;
        });
        assertEquals("0412345678", PatientDatabase.findPatient(AppState.session).telephone);

        // The click is queued because the confirmation is modal. answer picks option 0 and returns
        // the question text, and the empty onEdt call waits until the queued delete has finished.
        TestApp.clickLater(TestApp.findButton(dialog, "Delete patient"));
        assertEquals("Delete the patient Anna Smithers and all tests?", TestApp.answer(0));
        TestApp.onEdt(() -> null);
        assertNull(PatientDatabase.findPatient(anna));
        assertNull(AppState.session);
        assertEquals(List.of("Adams, Zoe", "Smith, Sam"), labels(list));
    }

    @Test
    @Order(2)
    void sessionsOfThePatientAreListedDeletedAndOpenedInTheirTabs() throws Exception {
        // After the first test only one patient matches this text, so typing it selects that
        // patient and fills the session list.
        type("Smith");
        SessionListPanel sessions = dialog.contentPanel.rightPanel.sessionList;
        // The session with results names the kinds it holds, while the empty session shows only
        // its sort key.
        assertEquals(List.of(" 05/06/2024 (Audiometry, High frequency, Speech)", " 01/01/2023"), labels(sessions));

        TestApp.onEdt(() -> {
            ((AbstractButton) ((Container) sessions.getComponent(1)).getComponent(0)).doClick();
            return null;
        });
        TestApp.clickLater(TestApp.findButton(dialog.contentPanel.rightPanel, "Delete"));
        assertEquals("Delete this session?", TestApp.answer(0));
        TestApp.onEdt(() -> null);
        assertEquals(List.of(" 05/06/2024 (Audiometry, High frequency, Speech)"), labels(sessions));
        assertEquals(1, PatientDatabase.getPatientTests(sam.id).size());

        // with an otoscope in (audio mode 1) the otoscope tab follows, and the stored otoscope setting stays off
        TestApp.waitForDeviceSearch();
        AppState.audioMode = 1;
        TestApp.clickLater(TestApp.findButton(dialog.contentPanel.rightPanel, "Open"));
        MainWindow window = TestApp.waitForWindow(MainWindow.class, 20000);
        TestApp.onEdt(() -> null);
        List<String> tabs = new ArrayList<>();
        for (int i = 0; i < window.controller.tabs.getTabCount(); i++) {
            tabs.add(window.controller.tabs.getTitleAt(i));
        }
        // Tabs open only for the kinds that have results, and the otoscope tab is added for audio
        // mode 1, while the saved otoscope setting stays false.
        assertEquals(List.of("Audiometry", "Speech", "High frequency audiometry", "Otoscope"), tabs);
        assertFalse(AppState.settings.otoscopeMode);
        assertEquals("1000:0:20:1", AudiogramUtil.serializeSeries(AppState.testRegistry.audiometryTests[0]));
        assertEquals("Audiometer - Sam Smith", window.getTitle());
    }
}
