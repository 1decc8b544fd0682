package unnamed;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.EventQueue;
import java.awt.image.BufferedImage;
import java.util.ResourceBundle;

import javax.swing.JLabel;

import org.junit.jupiter.api.Test;

class HelpTest {

    private static ResourceBundle messages() {
        return AppConfig.getInstance().messages;
    }

    @Test
    void userGuideOpensTheShippedOnePageGuideInTheBuiltInViewer() throws Exception {
        MainWindow window = TestApp.openSession("Ada", "Helpseeker");
        // No program here opens PDF files, so the menu falls back to the viewer of its own.
        ScreenDriver.clickMenu(window.menuBar, messages().getString("user_guide") + " ...");
        UserGuideDialog dialog = TestApp.waitForWindow(UserGuideDialog.class, 30000);
        assertNotNull(dialog, "user guide");
        boolean onePage = false;
        for (int i = 0; i < 50 && !onePage; i++) {
            Thread.sleep(100);
            onePage = ScreenDriver.find(dialog, JLabel.class).stream()
                    .anyMatch(l -> l.getText() != null && l.getText().replace(" ", "").contains("1/1"));
        }
        assertTrue(onePage, "the guide's one page is shown");
        EventQueue.invokeAndWait(dialog::dispose);
    }

    @Test
    void aboutShowsTheDeviceLabelWithItsBarcode() throws Exception {
        MainWindow window = TestApp.openSession("Ada", "Helpseeker");
        ScreenDriver.clickMenu(window.menuBar, messages().getString("menu_about") + " ...");
        LabelDialog dialog = TestApp.waitForWindow(LabelDialog.class, 10000);
        assertNotNull(dialog, "about box");
        assertNotNull(ScreenDriver.find(dialog, JLabel.class).stream()
                .filter(l -> l.getText().startsWith(messages().getString("version"))).findFirst().orElse(null));
        LabelPanel label = ScreenDriver.find(dialog, LabelPanel.class).get(0);
        BufferedImage image = new BufferedImage(label.getWidth(), label.getHeight(), BufferedImage.TYPE_INT_RGB);
        EventQueue.invokeAndWait(() -> label.paint(image.getGraphics()));
        // The CODE 128 bars sit at 100,315, 30 high: count the changes from bar to gap along a row.
        int changes = 0;
        for (int x = 100; x < 350; x++) {
            if (((image.getRGB(x, 330) & 0xff) < 128) != ((image.getRGB(x + 1, 330) & 0xff) < 128)) {
                changes++;
            }
        }
        assertTrue(changes > 40, changes + " bar edges");
        EventQueue.invokeAndWait(dialog::dispose);
    }
}
