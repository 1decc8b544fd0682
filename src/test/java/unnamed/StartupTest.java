package unnamed;

import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.awt.EventQueue;
import java.util.ResourceBundle;

import org.junit.jupiter.api.Test;

class StartupTest {

    @Test
    void startOpensTheStartupDialogWithBothPatientChoices() throws Exception {
        StartupDialog dialog = TestApp.start();
        assertNotNull(dialog, "startup dialog");
        ResourceBundle messages = AppConfig.getInstance().messages;
        assertNotNull(TestApp.findButton(dialog, messages.getString("patient_new")));
        assertNotNull(TestApp.findButton(dialog, messages.getString("patient_select")));
        EventQueue.invokeAndWait(dialog::dispose);
    }
}
