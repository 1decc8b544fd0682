package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.google.gson.Gson;

import java.util.List;
import java.util.prefs.Preferences;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class LoginCancelTest {

    @BeforeAll
    static void adminWithPassword() {
        Dialogs.freshData();
        String hash = AudiogramHelper.sha1Hex("Secret#2024", "[B@471c8686");
        Preferences.userNodeForPackage(MainWindow.class).put("users", new Gson().toJson(List.of(new StringPair("admin", hash))));
    }

    @AfterAll
    static void noAccounts() {
        Dialogs.allowExit();
        Dialogs.freshData();
    }

    @Test
    void cancellingTheLogInEndsTheProgram() throws Exception {
        List<Integer> exits = Dialogs.refuseExit();
        Main.main(new String[0]);
        LoginDialog login = TestApp.waitForWindow(LoginDialog.class, 30000);
        assertNotNull(login);
        Dialogs.click(TestApp.findButton(login, "Cancel"));
        // the refused exit surfaces as the start's error box
        Dialogs.answer(0);
        assertEquals(List.of(0), exits);
        assertNull(TestApp.waitForWindow(StartupDialog.class, 3000), "no startup choice");
    }
}
