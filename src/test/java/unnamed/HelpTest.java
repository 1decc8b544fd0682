/*
 * Opens the user guide and the about box from the menu. The guide test polls up to 50 times, 100
 * ms apart, for a label reading "1/1". The about test paints the label panel into an image and
 * counts changes between dark and light along one row, to show that a barcode is drawn.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.EventQueue;
import java.awt.image.BufferedImage;

import javax.swing.JLabel;

import org.junit.jupiter.api.Test;

class HelpTest {

    @Test
    void userGuideOpensTheShippedOnePageGuideInTheBuiltInViewer() throws Exception {
        MainWindow window = TestApp.openSession("Ada", "Helpseeker");
        // No program here opens PDF files, so the menu falls back to the viewer of its own.
        TestApp.clickLater(TestApp.menuItem(window, TestApp.text("user_guide") + " ..."));
        UserGuideDialog dialog = TestApp.waitForWindow(UserGuideDialog.class, 30000);
        assertNotNull(dialog, "user guide");
        boolean onePage = false;
        // Polls for up to about five seconds, because the guide's page count appears only after it
        // has loaded.
        for (int i = 0; i < 50 && !onePage; i++) {
            Thread.sleep(100);
            onePage = TestApp.findAll(dialog, JLabel.class).stream()
                    .anyMatch(l -> l.getText() != null && l.getText().replace(" ", "").contains("1/1"));
        }
        assertTrue(onePage, "the guide's one page is shown");
        EventQueue.invokeAndWait(dialog::dispose);
    }

    @Test
    void aboutShowsTheDeviceLabelWithItsBarcode() throws Exception {
        MainWindow window = TestApp.openSession("Ada", "Helpseeker");
        TestApp.clickLater(TestApp.menuItem(window, TestApp.text("menu_about") + " ..."));
        LabelDialog dialog = TestApp.waitForWindow(LabelDialog.class, 10000);
        assertNotNull(dialog, "about box");
        assertNotNull(TestApp.findAll(dialog, JLabel.class).stream()
                .filter(l -> l.getText().startsWith(TestApp.text("version"))).findFirst().orElse(null));
        LabelPanel label = TestApp.findAll(dialog, LabelPanel.class).get(0);
        // The panel is painted off screen at its current size, so the pixels can be read.
        BufferedImage image = new BufferedImage(label.getWidth(), label.getHeight(), BufferedImage.TYPE_INT_RGB);
        EventQueue.invokeAndWait(() -> label.paint(image.getGraphics()));
        // The CODE 128 bars sit at 100,315, 30 high: count the changes from bar to gap along a row.
        int changes = 0;
        // Row 330 lies inside the bars (315 to 345). A pixel whose low 8 bits are below 128 counts
        // as dark, and each switch between pixel x and x+1 is one edge.
        for (int x = 100; x < 350; x++) {
            if (((image.getRGB(x, 330) & 0xff) < 128) != ((image.getRGB(x + 1, 330) & 0xff) < 128)) {
                changes++;
            }
        }
        // More than 40 edges along the row means many bars, not one plain shape.
        assertTrue(changes > 40, changes + " bar edges");
        EventQueue.invokeAndWait(dialog::dispose);
    }
}
