package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Canvas;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;
import java.util.ResourceBundle;
import java.util.stream.Collectors;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.apache.pdfbox.text.PDFTextStripper;
import org.apache.pdfbox.text.TextPosition;
import org.junit.jupiter.api.Test;

class ReportTest {

    private static final String COMMENT = "Wax in the left canal; review in six weeks.";

    private static ResourceBundle messages() {
        return AppConfig.getInstance().messages;
    }

    /** Clicks the toolbar's Report button; the report dialog it opens is modal. */
    private static void clickReport(MainWindow window) {
        for (AbstractButton b : ScreenDriver.find(window.controller.toolBar, AbstractButton.class)) {
            if (messages().getString("report_generate").equals(b.getToolTipText())) {
                ScreenDriver.click(b);
                return;
            }
        }
        throw new AssertionError("no Report button");
    }

    private static ReportDialog openReport(MainWindow window) throws Exception {
        clickReport(window);
        ReportDialog dialog = TestApp.waitForWindow(ReportDialog.class, 10000);
        assertNotNull(dialog, "report dialog");
        return dialog;
    }

    private static List<String> sections(ReportDialog dialog) {
        return ScreenDriver.find(dialog, JCheckBox.class).stream().map(JCheckBox::getText).collect(Collectors.toList());
    }

    private static void answer(String button) throws Exception {
        JOptionPane pane = ScreenDriver.optionPane(10000);
        assertNotNull(pane, "message dialog");
        ScreenDriver.click(ScreenDriver.find(pane, AbstractButton.class).stream()
                .filter(b -> button.equals(b.getText())).findFirst().orElseThrow());
        for (int i = 0; i < 50 && pane.isShowing(); i++) {
            Thread.sleep(100);
        }
    }

    private static String message() throws Exception {
        JOptionPane pane = ScreenDriver.optionPane(10000);
        assertNotNull(pane, "message dialog");
        String text = String.valueOf(pane.getMessage());
        EventQueue.invokeAndWait(() -> ScreenDriver.find(pane, AbstractButton.class).get(0).doClick());
        return text;
    }

    @Test
    void reportWithCommentAndTympanometryIsShownThenSavedAsPdfAndASecondPdfGetsTheNumberTwo() throws Exception {
        MainWindow window = TestApp.openSession("Ada", "Reportwright");
        AppState.session.dateOfBirth = "10/12/1980";
        File first = new File("../Auris Data/reports/Ada Reportwright 10 12 1980.pdf");
        File second = new File("../Auris Data/reports/Ada Reportwright 10 12 1980 (2).pdf");
        first.delete();
        second.delete();
        AppState.testRegistry.airTests[1].results.add(new Measurement(new int[]{1000, 40}, 0, false));
        AppState.testRegistry.highFrequencyTests[0].results.add(new Measurement(new int[]{50, 90}, 0, false));

        ReportDialog dialog = openReport(window);
        assertEquals(List.of(messages().getString("test_audiometry"), messages().getString("test_speech"),
                messages().getString("tympanometry")), sections(dialog));
        List<HintTextField> fields = ScreenDriver.find(dialog, HintTextField.class);
        String[] values = {"1.2", "-50", "0.8", "1.0", "20", "0.6"};
        EventQueue.invokeAndWait(() -> {
            for (int i = 0; i < values.length; i++) {
                fields.get(i).setText(values[i]);
            }
            ScreenDriver.find(dialog, JComboBox.class).get(1).setSelectedItem("C");
            ScreenDriver.find(dialog, JTextArea.class).get(0).setText(COMMENT);
        });
        ScreenDriver.click(messages().getString("report_generate"));
        assertNotNull(ScreenDriver.button(messages().getString("pdf_generate"), 10000), "printable page");
        assertEquals("C", AppState.testRegistry.history);
        assertEquals(COMMENT, AppState.testRegistry.remarks);
        // Setup goes back to the choices, which keep what was typed
        ScreenDriver.click(messages().getString("report_setup"));
        assertNotNull(ScreenDriver.button(messages().getString("cancel"), 10000), "setup panel");
        assertEquals("-50", ScreenDriver.find(dialog, HintTextField.class).get(1).getText());
        ScreenDriver.click(messages().getString("report_generate"));

        ScreenDriver.click(messages().getString("pdf_generate"));
        answer(messages().getString("pdf_done"));
        assertTrue(first.isFile(), first.toString());
        try (PDDocument pdf = PDDocument.load(first)) {
            assertEquals(1, pdf.getNumberOfPages());
            float[] commentsLabel = {-1, -1};
            PDFTextStripper stripper = new PDFTextStripper() {
                @Override
                protected void writeString(String text, List<TextPosition> positions) throws java.io.IOException {
                    if (text.startsWith(messages().getString("report_comments"))) {
                        commentsLabel[0] = positions.get(0).getXDirAdj();
                        commentsLabel[1] = positions.get(0).getYDirAdj();
                    }
                    super.writeString(text, positions);
                }
            };
            String text = stripper.getText(pdf);
            assertTrue(text.contains("Ada Reportwright"), text);
            assertTrue(text.contains("-50") && text.contains("0.6"), text);
            // The comment is drawn as outlines: find its ink on the rendered page, below the label.
            BufferedImage page = new PDFRenderer(pdf).renderImageWithDPI(0, 72);
            int left = Integer.MAX_VALUE, right = -1;
            for (int y = (int) commentsLabel[1] + 4; y < commentsLabel[1] + 30; y++) {
                for (int x = 0; x < page.getWidth(); x++) {
                    if ((page.getRGB(x, y) & 0xff) < 128) {
                        left = Math.min(left, x);
                        right = Math.max(right, x);
                    }
                }
            }
            int advance = new Canvas().getFontMetrics(new Font("Segoe", Font.BOLD, 12)).stringWidth(COMMENT);
            assertEquals(commentsLabel[0], left, 3);
            assertTrue(right - left > advance * 0.7 && right - left < advance * 1.1, (right - left) + " of " + advance);
        }

        ScreenDriver.click(messages().getString("pdf_generate"));
        answer(messages().getString("pdf_done"));
        assertTrue(second.isFile(), second.toString());
        ScreenDriver.click(messages().getString("close"));
    }

    @Test
    void printWithoutAPrinterTellsTheUserAndLeavesTheReportOpen() throws Exception {
        MainWindow window = TestApp.openSession("Ada", "Printless");
        AppState.testRegistry.airTests[0].results.add(new Measurement(new int[]{500, 30}, 0, false));
        ReportDialog dialog = openReport(window);
        EventQueue.invokeAndWait(() -> ScreenDriver.find(dialog, JCheckBox.class).get(1).setSelected(false));
        ScreenDriver.click(messages().getString("report_generate"));
        ScreenDriver.click(messages().getString("print"));
        // There is no print service here: the print dialog says so and nothing is printed.
        String said = message();
        assertTrue(said.toLowerCase().contains("print"), said);
        assertTrue(dialog.isShowing());
        ScreenDriver.click(messages().getString("close"));
    }

    @Test
    void theSectionsOfferedFollowTheResultsAndTheSetupChecksWhatIsChosen() throws Exception {
        MainWindow window = TestApp.openSession("Ada", "Sections");
        clickReport(window);
        assertEquals(messages().getString("tests_no_data"), message());
        assertNull(TestApp.waitForWindow(ReportDialog.class, 500));

        // High frequency needs a point the audiometry does not have; a picture adds otoscopy.
        AppState.testRegistry.boneTests[0].results.add(new Measurement(new int[]{12000, 50}, 0, false));
        AppState.testRegistry.tympanogramImage = new byte[]{1};
        ReportDialog dialog = openReport(window);
        assertEquals(List.of(messages().getString("test_high_frequency"), messages().getString("otoscopy")), sections(dialog));
        EventQueue.invokeAndWait(() -> ScreenDriver.find(dialog, JCheckBox.class).forEach(b -> b.setSelected(false)));
        ScreenDriver.click(messages().getString("report_generate"));
        assertEquals(messages().getString("report_no_tests"), message());
        ScreenDriver.click(messages().getString("cancel"));
        for (int i = 0; i < 50 && dialog.isShowing(); i++) {
            Thread.sleep(100);
        }

        AppState.testRegistry.airTests[0].results.add(new Measurement(new int[]{12000, 50}, 0, false));
        AppState.testRegistry.speechTests[1].results.add(new Measurement(new int[]{1000, 20}, 0, false));
        ReportDialog second = openReport(window);
        assertEquals(List.of(messages().getString("test_audiometry"), messages().getString("test_auto"),
                messages().getString("otoscopy"), messages().getString("tympanometry")), sections(second));
        List<JCheckBox> boxes = ScreenDriver.find(second, JCheckBox.class);
        // Tympanometry values out of range keep the page from being made.
        EventQueue.invokeAndWait(() -> ScreenDriver.find(second, HintTextField.class).get(0).setText("7"));
        ScreenDriver.click(messages().getString("report_generate"));
        assertEquals(messages().getString("report_setup_tymp"), message());
        // Tympanometry belongs to the audiometry: without it, it is off.
        EventQueue.invokeAndWait(() -> boxes.get(0).setSelected(false));
        assertFalse(boxes.get(3).isSelected() || boxes.get(3).isEnabled());
        ScreenDriver.click(messages().getString("report_generate"));
        assertNotNull(ScreenDriver.button(messages().getString("pdf_generate"), 10000), "printable page");
        ScreenDriver.click(messages().getString("close"));
    }
}
