package unnamed;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Window;
import java.util.ResourceBundle;

import javax.swing.AbstractButton;

import org.junit.jupiter.api.Test;

class StartupTest {

    static <T extends Window> T waitForWindow(Class<T> type, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            for (Window w : Window.getWindows()) {
                if (type.isInstance(w) && w.isShowing()) {
                    return type.cast(w);
                }
            }
            Thread.sleep(100);
        }
        return null;
    }

    static boolean hasButton(Container c, String text) {
        for (Component child : c.getComponents()) {
            if (child instanceof AbstractButton && text.equals(((AbstractButton) child).getText())) {
                return true;
            }
            if (child instanceof Container && hasButton((Container) child, text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    void startOpensTheStartupDialogWithBothPatientChoices() throws Exception {
        Main.main(new String[0]);
        StartupDialog dialog = waitForWindow(StartupDialog.class, 30000);
        assertNotNull(dialog, "startup dialog");
        ResourceBundle messages = AppConfig.getInstance().messages;
        assertTrue(hasButton(dialog, messages.getString("patient_new")));
        assertTrue(hasButton(dialog, messages.getString("patient_select")));
        EventQueue.invokeAndWait(dialog::dispose);
    }
}
