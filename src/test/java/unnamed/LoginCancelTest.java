/*
 * Checks that cancelling the log-in dialog at start ends the program with status 0 and never shows
 * the startup choice. Before the tests, an admin account with a password is set up so that the
 * log-in dialog appears. refuseExit collects exit codes instead of letting the JVM end, and
 * allowExit restores normal exits after the class.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

@ExtendWith(TestApp.FreshData.class)
class LoginCancelTest {

    @BeforeAll
    static void adminWithPassword() {
        TestApp.adminWithPassword();
    }

    @AfterAll
    static void noAccounts() {
        TestApp.allowExit();
    }

    @Test
    void cancellingTheLogInEndsTheProgram() throws Exception {
        List<Integer> exits = TestApp.refuseExit(false);
        Main.main(new String[0]);
        LoginDialog login = TestApp.waitForWindow(LoginDialog.class, 30000);
        assertNotNull(login);
        TestApp.clickLater(TestApp.findButton(login, "Cancel"));
        // the refused exit surfaces as the start's error box
        TestApp.answer(0);
        // Exactly one exit, with status 0, must have been attempted.
        assertEquals(List.of(0), exits);
        // The test waits 3 s for a startup dialog; null means none appeared after the cancel.
        assertNull(TestApp.waitForWindow(StartupDialog.class, 3000), "no startup choice");
    }
}
