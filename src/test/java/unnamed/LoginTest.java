/*
 * Starts the program with a password-protected admin account and enters the user name with a
 * password that differs from the right one only in letter case. It then presses Log in five times,
 * answering each error box. After the fifth failure the button is disabled, its label shows a
 * countdown and the status label shows the count. The test waits up to 40 s for the unlock, logs
 * in with the right password, and checks the startup dialog, the logged-in user and that the
 * database opens with that password's key.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.swing.AbstractButton;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

@ExtendWith(TestApp.FreshData.class)
class LoginTest {

    @BeforeAll
    static void adminWithPassword() {
        TestApp.adminWithPassword();
    }

    @Test
    void fiveWrongPasswordsLockTheButtonForTheCountdownThenTheRightOneLogsIn() throws Exception {
        Main.main(new String[0]);
        LoginDialog login = TestApp.waitForWindow(LoginDialog.class, 30000);
        assertNotNull(login, "log-in dialog at start");
        JPasswordField password = TestApp.findComponent(login, JPasswordField.class);
        AbstractButton button = TestApp.findButton(login, "Log in");
        TestApp.onEdt(() -> {
            TestApp.findComponent(login, JTextField.class).setText("admin");
            // This password differs from the account's only in the case of its first letter, so
            // every attempt with it fails.
            password.setText("secret#2024");
            return null;
        });
        for (int i = 1; i <= 5; i++) {
            TestApp.clickLater(button);
            // Each failure shows this message in a box, which is answered before the next click so
            // clicks and boxes stay in step.
            assertEquals("Wrong user name or password.", TestApp.answer(0));
        }
        // The pause lets the lock take effect before the button is read.
        Thread.sleep(1500);
        assertFalse(button.isEnabled(), "locked after five failures");
        // The label carries the seconds left, for example "Log in (12)"; the button text is passed
        // as the failure message.
        assertTrue(button.getText().matches("Log in \\(\\d+\\)"), button.getText());
        assertEquals("Failed attempts: 5", login.statusLabel.getText());

        // Polls every 200 ms for up to 40 s until the countdown re-enables the button.
        long end = System.currentTimeMillis() + 40000;
        while (!button.isEnabled() && System.currentTimeMillis() < end) {
            Thread.sleep(200);
        }
        assertTrue(button.isEnabled(), "unlocked when the countdown ends");
        assertEquals("Log in", button.getText());

        TestApp.onEdt(() -> {
            password.setText("Secret#2024");
            return null;
        });
        TestApp.clickLater(button);
        StartupDialog startup = TestApp.waitForWindow(StartupDialog.class, 30000);
        assertNotNull(startup, "startup choice after log-in");
        assertTrue(login.loggedIn);
        // handler.key holds the name of the user who logged in.
        assertEquals("admin", AppState.handler.key);
        // the database opened with the key of that password
        assertNotNull(PatientDatabase.getAllPatients());
        TestApp.onEdt(() -> {
            startup.dispose();
            return null;
        });
    }
}
