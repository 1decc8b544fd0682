/*
 * Starts the whole program through Main.main with fresh data and walks the startup choice dialog
 * in a fixed order. The normal choice comes first, then kiosk mode set on the shared AppConfig.
 * Each step waits for the StartupDialog to come back before it acts, and the second test relies on
 * the first having left it showing.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.EventQueue;
import java.awt.event.WindowEvent;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.extension.ExtendWith;

/**
 * The order annotations run the kiosk test after the normal choice checks.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
@ExtendWith(TestApp.FreshData.class)
class StartupChoiceTest {

    @BeforeAll
    static void start() {
        Main.main(new String[0]);
    }

    @AfterAll
    static void end() {
        // AppConfig is a shared instance, so kiosk mode is switched off for test classes run later
        // in the same JVM.
        AppConfig.getInstance().kiosk = false;
    }

    @Test
    @Order(1)
    void eachChoiceOpensItsDialogAndClosingItReturnsToTheChoice() throws Exception {
        StartupDialog startup = TestApp.waitForWindow(StartupDialog.class, 30000);
        TestApp.clickLater(TestApp.findButton(startup, "Select patient"));
        PatientSelectDialog select = TestApp.waitForWindow(PatientSelectDialog.class, 10000);
        assertNotNull(select, "patient select");
        // The choice dialog is hidden while patient select is open.
        assertFalse(startup.isShowing());
        TestApp.clickLater(TestApp.findButton(select, "Close"));

        startup = TestApp.waitForWindow(StartupDialog.class, 10000);
        TestApp.clickLater(TestApp.findButton(startup, "New patient"));
        NewPatientDialog newPatient = TestApp.waitForWindow(NewPatientDialog.class, 10000);
        assertNotNull(newPatient, "new patient");
        TestApp.clickLater(TestApp.findButton(newPatient, "Close"));
        // Closing new patient also returns to the choice.
        assertNotNull(TestApp.waitForWindow(StartupDialog.class, 10000), "back at the choice");
    }

    @Test
    @Order(2)
    void kioskOffersClinicianLogInByPasswordAndCustomerLogInOnlyWithTheKioskLicence() throws Exception {
        AppConfig.getInstance().kiosk = true;
        // Sets the password that Log in compares against.
        AppConfig.getInstance().clinicianPassword = "Clinic#2026";
        StartupDialog plain = TestApp.waitForWindow(StartupDialog.class, 10000);
        // in kiosk mode closing the choice brings it back
        EventQueue.invokeLater(() -> plain.dispatchEvent(new WindowEvent(plain, WindowEvent.WINDOW_CLOSING)));
        // An empty task on the event thread waits until the queued close has been handled.
        TestApp.onEdt(() -> null);
        StartupDialog kiosk = TestApp.waitForWindow(StartupDialog.class, 10000);
        assertNull(TestApp.findButton(kiosk, "Select patient"));

        TestApp.clickLater(TestApp.findButton(kiosk, "Customer"));
        // Without the kiosk licence, Customer shows this message and opens no new patient dialog.
        assertEquals("This device is not set up for kiosk mode.", TestApp.answer(0));
        assertNull(TestApp.waitForWindow(NewPatientDialog.class, 500));

        TestApp.clickLater(TestApp.findButton(kiosk, "Clinician"));
        HintPasswordField password = TestApp.findComponent(kiosk, HintPasswordField.class);
        TestApp.onEdt(() -> {
            password.setText("clinician");
            TestApp.findButton(kiosk, "Log in").doClick();
            return null;
        });
        // A wrong password shows up as the field's hint, and the dialog stays open.
        assertEquals("Wrong password", password.hint);
        assertTrue(kiosk.isShowing());
        TestApp.onEdt(() -> {
            password.setText("Clinic#2026");
            return null;
        });
        // clickLater is used here because the right password moves on to patient select.
        TestApp.clickLater(TestApp.findButton(kiosk, "Log in"));
        assertNotNull(TestApp.waitForWindow(PatientSelectDialog.class, 10000), "clinician goes to patient select");
    }
}
