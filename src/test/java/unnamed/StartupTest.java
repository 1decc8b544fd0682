package unnamed;

import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.awt.EventQueue;
import java.util.ResourceBundle;

import org.junit.jupiter.api.Test;

class StartupTest {

    @Test
    void startOpensTheStartupDialogWithBothPatientChoices() throws Exception {
        Main.main(new String[0]);
        StartupDialog dialog = TestApp.waitForWindow(StartupDialog.class, 30000);
        assertNotNull(dialog, "startup dialog");
        ResourceBundle messages = AppConfig.getInstance().messages;
        assertNotNull(TestApp.findButton(dialog, messages.getString("patient_new")));
        assertNotNull(TestApp.findButton(dialog, messages.getString("patient_select")));
        EventQueue.invokeAndWait(dialog::dispose);
    }
}
