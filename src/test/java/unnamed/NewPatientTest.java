/*
 * Opens the new-patient dialog from the startup dialog and first presses Add on an empty form,
 * which must prompt for the last name. It then fills the form and adds again. The patient is
 * stored, and the main window opens on the Audiometry tab with the name, trimmed of the spaces
 * typed around it, and the birth date in its title. The stored record is read back through
 * PatientDatabase and compared field by field.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

@ExtendWith(TestApp.FreshData.class)
class NewPatientTest {

    @Test
    void addingAPatientStoresItAndOpensTheMainWindowOnTheAudiometryTab() throws Exception {
        StartupDialog startup = TestApp.start();
        TestApp.clickLater(TestApp.findButton(startup, "New patient"));
        NewPatientDialog dialog = TestApp.waitForWindow(NewPatientDialog.class, 10000);
        NewPatientForm form = TestApp.findComponent(dialog, NewPatientForm.class);
        TestApp.clickLater(TestApp.findButton(dialog, "Add"));
        assertEquals("Please enter the last name.", TestApp.answer(0));

        TestApp.onEdt(() -> {
            form.firstNameField.setText("Nina");
            // The spaces around the last name are typed on purpose; the title checked below shows
            // them trimmed.
            form.lastNameField.setText(" Newman ");
            form.dobField.setText("02/03/1970");
            form.femaleButton.setSelected(true);
            form.phoneField.setText("0298765432");
            form.postcodeField.setText("2000");
            form.yesButton.setSelected(true);
            return null;
        });
        TestApp.clickLater(TestApp.findButton(dialog, "Add"));
        MainWindow window = TestApp.waitForWindow(MainWindow.class, 20000);
        assertNotNull(window, "main window");
        // An empty task on the event thread runs only after the work already queued, so the title
        // and the tab are set by the time they are read.
        TestApp.onEdt(() -> null);
        assertEquals("Audiometer - Nina Newman (02/03/1970)", window.getTitle());
        assertEquals("Audiometry", window.controller.tabs.getTitleAt(window.controller.tabs.getSelectedIndex()));
        // While a patient is open, New is disabled and Audiometry is enabled.
        assertFalse(TestApp.menuItem(window, "New").isEnabled(), "no new patient while one is open");
        assertTrue(TestApp.menuItem(window, "Audiometry").isEnabled());

        Patient3 stored = PatientDatabase.findPatient(AppState.session);
        assertEquals(AppState.session.id, stored.id);
        // The female button is stored as gender 1, and the yes button as tinnitus true.
        assertEquals(1, stored.gender);
        assertEquals("0298765432", stored.telephone);
        assertEquals("2000", stored.postcode);
        assertTrue(stored.tinnitus);
    }
}
