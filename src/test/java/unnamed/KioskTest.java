/*
 * Runs one kiosk screening end to end against a local SMTP server and a local portal server, with
 * a simulated listener in place of real hearing. The ini file switches on kiosk mode. The
 * auto-test settings aim e-mail at the local server, and the test drives the customer log-in, the
 * new-patient form and the automatic test. It then checks the two messages answered, the mail
 * received, the client record uploaded to the portal and the session stored, and that a fresh
 * startup dialog appears. Only 1000 Hz is tested, and the two ears respond at -10 and 25, so the
 * result and the stored values are known in advance.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.icegreen.greenmail.junit5.GreenMailExtension;
import com.icegreen.greenmail.util.ServerSetupTest;

import jakarta.mail.internet.MimeMessage;

import java.awt.EventQueue;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.ResourceBundle;

import javax.swing.UIManager;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

import portal.PortalServer;

/**
 * Kiosk screening (Kiosk=Y in Audiometer.ini): customer log-in, new patient, automatic test,
 * result, e-mail, referral to the portal, saved, and back to the startup dialog.
 */
class KioskTest {

    /**
     * GreenMail listens for SMTP on a free port; that port is copied into the settings below.
     */
    @RegisterExtension
    static GreenMailExtension mail = new GreenMailExtension(ServerSetupTest.SMTP.dynamicPort());

    @Test
    void customerScreeningIsMailedReferredSavedAndStartsOver() throws Exception {
        Path ini = Path.of("Audiometer.ini");
        // The ini is written to the working directory and removed in the finally block even if the
        // assertion fails. The kiosk flag is checked while the file exists.
        Files.writeString(ini, "Kiosk=Y\nPortalUser=kiosk-portal\nPortalPassword=Portal#2026\n");
        try {
            assertTrue(AppConfig.getInstance().kiosk);
        } finally {
            Files.delete(ini);
        }
        ResourceBundle messages = AppConfig.getInstance().messages;
        AppState.channelEnabled[3] = true;
        mail.setUser("clinic@example.test", "clinic@example.test", "mail-secret");
        // The portal's user and password match the PortalUser and PortalPassword written to the
        // ini.
        PortalServer portal = ScreeningSupport.portal("kiosk-portal", "Portal#2026");
        try {
            StartupDialog start = TestApp.start();
            assertNotNull(start, "startup dialog");
            // Ear 1 responds at -10 and any other ear at 25; the stored auto series show ear 1 in
            // index 0 and the other ear in index 1.
            new ScreeningSupport((ear, frequency) -> ear == 1 ? -10 : 25).plugIn();
            // A single frequency keeps the automatic test to one point per ear.
            AppState.settings.autoFreqs = new int[] {1000};
            AppState.settings.autoEmail = true;
            AppState.settings.autoSmtpServer = "127.0.0.1";
            AppState.settings.autoSmtpPort = String.valueOf(mail.getSmtp().getPort());
            // The security choice is taken from the message bundle so it equals the "none" entry
            // the settings offer for a plain SMTP connection.
            AppState.settings.autoSecurity = messages.getString("sett_email_enc_none");
            AppState.settings.autoUser = "clinic@example.test";
            AppState.settings.autoPass = "mail-secret";
            AppState.settings.autoReferral = "REF-8";
            // The click is queued because the next dialog is modal.
            TestApp.clickLater(TestApp.findButton(start, messages.getString("login_customer")));

            NewPatientDialog dialog = TestApp.waitForWindow(NewPatientDialog.class, 10000);
            NewPatientForm form = TestApp.findComponent(dialog, NewPatientForm.class);
            // The form is filled on the event thread, and invokeAndWait returns only when every
            // field is set.
            EventQueue.invokeAndWait(() -> {
                form.firstNameField.setText("Kim");
                form.lastNameField.setText("Kiosk");
                form.dobField.setText("01/02/1950");
                form.femaleButton.setSelected(true);
                form.phoneField.setText("02 9876 5432");
                form.emailField.setText("kim@example.test");
                form.addressField.setText("1 Main Street");
                form.suburbField.setText("Newtown");
                form.stateField.setText("NSW");
                form.postcodeField.setText("2042");
            });
            TestApp.clickLater(TestApp.findButton(dialog, messages.getString("patient_add")));
            AutoTestFrame frame = TestApp.waitForWindow(AutoTestFrame.class, 10000);
            assertNotNull(frame, "auto test frame");
            // After the patient is added it is the session patient; its id is used later to read
            // the stored session.
            Patient3 customer = AppState.session;
            TestApp.click(TestApp.findButton(frame, messages.getString("start")));

            // The 25 dB ear leads to the hearing-loss message. Choosing the contact option there
            // produces the "Y" checked in the portal record, and the long timeout covers the whole
            // automatic test.
            assertEquals(messages.getString("auto_hearing_loss"), TestApp.answer(messages.getString("auto_contact"), 90000));
            assertEquals(messages.getString("auto_referral_upload_successful"),
                    TestApp.answer(UIManager.getString("OptionPane.okButtonText"), 20000));

            assertTrue(mail.waitForIncomingEmail(10000, 1), "mail received");
            MimeMessage received = mail.getReceivedMessages()[0];
            assertEquals("kim@example.test", received.getAllRecipients()[0].toString());
            assertEquals(MessageFormat.format(messages.getString("auto_email_subject"), "Kim Kiosk"), received.getSubject());

            assertEquals(1, portal.clients.size());
            String[] client = portal.clients.get(0);
            // The first six fields of the uploaded record are name, birth date, address, gender
            // letter, phone and e-mail. Index 11 holds the referral code from the settings and
            // index 12 the contact answer.
            assertArrayEquals(new String[] {"Kim Kiosk", "01/02/1950", "1 Main Street", "F", "02 9876 5432", "kim@example.test"},
                    java.util.Arrays.copyOf(client, 6));
            assertEquals("REF-8", client[11]);
            assertEquals("Y", client[12], "contact asked for");

            // The startup dialog that appears after saving is a new instance, not the one the test
            // began with.
            StartupDialog again = TestApp.waitForWindow(StartupDialog.class, 10000);
            assertNotSame(start, again);
            ArrayList<?> stored = PatientDatabase.getPatientTests(customer.id);
            assertEquals(1, stored.size());
            ThresholdSeries[] auto = ((Patient2) stored.get(0)).autoTests;
            assertEquals(-10, auto[0].results.get(0).high);
            assertEquals(25, auto[1].results.get(0).high);
            // Disposing on the event thread closes the new dialog, and the finally block stops the
            // portal whatever the outcome.
            EventQueue.invokeAndWait(again::dispose);
        } finally {
            portal.stop();
        }
    }
}
