/*
 * Opens the report dialog from the toolbar and checks what it offers and produces. The sections
 * offered follow the session's results. Typed tympanometry values and comments survive a trip back
 * to setup. PDFs are saved under the patient's name with "(2)" for a second copy, and the heading
 * appears only when its setting is on. Printed pages never draw below the printable area, printing
 * without a printer leaves the dialog open, and invalid choices raise messages. `openReport` and
 * `sections` are also called by other tests.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Canvas;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JTextArea;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.apache.pdfbox.text.PDFTextStripper;
import org.apache.pdfbox.text.TextPosition;
import org.junit.jupiter.api.Test;

class ReportTest {

    /**
     * The same text is checked in the registry after generating and measured as ink on the
     * rendered PDF.
     */
    private static final String COMMENT = "Wax in the left canal; review in six weeks.";

    /** Clicks the toolbar's Report button; the report dialog it opens is modal. */
    private static void clickReport(MainWindow window) {
        // The click is queued because the dialog it opens is modal and would block this thread.
        TestApp.clickLater(TestApp.toolButton(window.controller.toolBar, TestApp.text("report_generate")));
    }

    /**
     * Waits up to 10 seconds for the dialog and fails if none appears.
     */
    static ReportDialog openReport(MainWindow window) throws Exception {
        clickReport(window);
        ReportDialog dialog = TestApp.waitForWindow(ReportDialog.class, 10000);
        assertNotNull(dialog, "report dialog");
        return dialog;
    }

    static List<String> sections(ReportDialog dialog) {
        // Section names are the check boxes' texts, in the dialog's component order.
        return TestApp.findAll(dialog, JCheckBox.class).stream().map(JCheckBox::getText).collect(Collectors.toList());
    }

    @Test
    void reportWithCommentAndTympanometryIsShownThenSavedAsPdfAndASecondPdfGetsTheNumberTwo() throws Exception {
        MainWindow window = TestApp.openSession("Ada", "Reportwright");
        // The birth date appears in the file name with its slashes turned into spaces, so
        // "10/12/1980" becomes "10 12 1980".
        AppState.session.dateOfBirth = "10/12/1980";
        File first = new File("../Auris Data/reports/Ada Reportwright 10 12 1980.pdf");
        File second = new File("../Auris Data/reports/Ada Reportwright 10 12 1980 (2).pdf");
        // Removing old files makes the first save take the plain name and the second take "(2)".
        first.delete();
        second.delete();
        // One audiometry point and one speech point make those sections offered, and tympanometry
        // comes with the audiometry.
        AppState.testRegistry.audiometryTests[1].results.add(new Measurement(new int[]{1000, 40}, 0, false));
        AppState.testRegistry.speechTests[0].results.add(new Measurement(new int[]{50, 90}, 0, false));

        ReportDialog dialog = openReport(window);
        assertEquals(List.of(TestApp.text("test_audiometry"), TestApp.text("test_speech"),
                TestApp.text("tympanometry")), sections(dialog));
        List<HintTextField> fields = TestApp.findAll(dialog, HintTextField.class);
        // The six tympanometry fields are filled in order; the second value, "-50", is checked
        // after setup and the last, "0.6", in the PDF text.
        String[] values = {"1.2", "-50", "0.8", "1.0", "20", "0.6"};
        EventQueue.invokeAndWait(() -> {
            for (int i = 0; i < values.length; i++) {
                fields.get(i).setText(values[i]);
            }
            // Choosing "C" in the second combo box is copied to the registry's rightType when the
            // page is generated.
            TestApp.findAll(dialog, JComboBox.class).get(1).setSelectedItem("C");
            TestApp.findAll(dialog, JTextArea.class).get(0).setText(COMMENT);
        });
        TestApp.clickLater(TestApp.showingButton(TestApp.text("report_generate")));
        assertNotNull(TestApp.showingButton(TestApp.text("pdf_generate")), "printable page");
        assertEquals("C", AppState.testRegistry.rightType);
        assertEquals(COMMENT, AppState.testRegistry.remarks);
        // Setup goes back to the choices, which keep what was typed
        TestApp.clickLater(TestApp.showingButton(TestApp.text("report_setup")));
        assertNotNull(TestApp.showingButton(TestApp.text("cancel")), "setup panel");
        assertEquals("-50", TestApp.findAll(dialog, HintTextField.class).get(1).getText());
        TestApp.clickLater(TestApp.showingButton(TestApp.text("report_generate")));

        // "Show heading" on: the clinic heads the page
        AppState.settings.displayReportHeading = true;
        // Both settings are read when the PDF is made, so changing them after the page is shown
        // still affects the file.
        AppState.settings.companyName = "Hill Clinic";
        TestApp.clickLater(TestApp.showingButton(TestApp.text("pdf_generate")));
        assertNotNull(TestApp.answer(TestApp.text("pdf_done"), 10000));
        assertTrue(first.isFile(), first.toString());
        try (PDDocument pdf = PDDocument.load(first)) {
            assertEquals(1, pdf.getNumberOfPages());
            float[] commentsLabel = {-1, -1};
            // The stripper records the position of the first glyph of the comments label while
            // extracting text.
            PDFTextStripper stripper = new PDFTextStripper() {
                @Override
                protected void writeString(String text, List<TextPosition> positions) throws java.io.IOException {
                    if (text.startsWith(TestApp.text("report_comments"))) {
                        commentsLabel[0] = positions.get(0).getXDirAdj();
                        commentsLabel[1] = positions.get(0).getYDirAdj();
                    }
                    super.writeString(text, positions);
                }
            };
            String text = stripper.getText(pdf);
            assertTrue(text.contains("Ada Reportwright") && text.contains("Hill Clinic"), text);
            assertTrue(text.contains("-50") && text.contains("0.6"), text);
            // The comment is drawn as outlines: find its ink on the rendered page, below the label.
            BufferedImage page = new PDFRenderer(pdf).renderImageWithDPI(0, 72);
            int left = Integer.MAX_VALUE, right = -1;
            // At 72 dpi one PDF unit is one pixel, so rows 4 to 30 below the label's baseline are
            // scanned; a blue channel under 128 counts as ink.
            for (int y = (int) commentsLabel[1] + 4; y < commentsLabel[1] + 30; y++) {
                for (int x = 0; x < page.getWidth(); x++) {
                    if ((page.getRGB(x, y) & 0xff) < 128) {
                        left = Math.min(left, x);
                        right = Math.max(right, x);
                    }
                }
            }
            // The width expected for the comment is taken from the metrics of a bold 12-point
            // font; the 0.7 to 1.1 range allows for a substituted font.
            int advance = new Canvas().getFontMetrics(new Font("Segoe", Font.BOLD, 12)).stringWidth(COMMENT);
            // The comment's ink must start within 3 pixels of the label's x position.
            assertEquals(commentsLabel[0], left, 3);
            assertTrue(right - left > advance * 0.7 && right - left < advance * 1.1, (right - left) + " of " + advance);
        }

        // With the heading off, the second file lacks the clinic name.
        AppState.settings.displayReportHeading = false;
        TestApp.clickLater(TestApp.showingButton(TestApp.text("pdf_generate")));
        assertNotNull(TestApp.answer(TestApp.text("pdf_done"), 10000));
        assertTrue(second.isFile(), second.toString());
        try (PDDocument pdf = PDDocument.load(second)) {
            assertFalse(new PDFTextStripper().getText(pdf).contains("Hill Clinic"));
        }
        TestApp.clickLater(TestApp.showingButton(TestApp.text("close")));
    }

    @Test
    void eachPrintedPageKeepsItsSectionsAboveTheBottomOfThePrintableArea() throws Exception {
        TestApp.openSession("Ada", "Pagewise");
        // A three-line remark gives the page content that can spill over a page break.
        AppState.testRegistry.remarks = "First line\nSecond line\nThird line";
        // For each paper height from 150 to 299, up to five pages are printed into an image 60
        // pixels taller than the paper. Every row below the paper must stay white, and the loop
        // stops at NO_SUCH_PAGE.
        for (int height = 150; height < 300; height++) {
            Paper paper = new Paper();
            paper.setSize(400, height);
            paper.setImageableArea(0, 0, 400, height);
            PageFormat format = new PageFormat();
            format.setPaper(paper);
            ReportPage report = new ReportPage(new ArrayList<>());
            for (int index = 0; index < 5; index++) {
                BufferedImage image = new BufferedImage(400, height + 60, BufferedImage.TYPE_INT_RGB);
                Graphics2D g = image.createGraphics();
                g.setColor(java.awt.Color.white);
                g.fillRect(0, 0, 400, height + 60);
                int result = report.print(g, format, index);
                g.dispose();
                if (result == Printable.NO_SUCH_PAGE) {
                    break;
                }
                for (int y = height; y < height + 60; y++) {
                    for (int x = 0; x < 400; x++) {
                        assertEquals(0xffffff, image.getRGB(x, y) & 0xffffff, "page " + index + " of a page " + height + " high, row " + y);
                    }
                }
            }
        }
    }

    @Test
    void printWithoutAPrinterTellsTheUserAndLeavesTheReportOpen() throws Exception {
        MainWindow window = TestApp.openSession("Ada", "Printless");
        AppState.testRegistry.audiometryTests[0].results.add(new Measurement(new int[]{500, 30}, 0, false));
        ReportDialog dialog = openReport(window);
        // One section is switched off before generating, leaving the rest to print.
        EventQueue.invokeAndWait(() -> TestApp.findAll(dialog, JCheckBox.class).get(1).setSelected(false));
        TestApp.clickLater(TestApp.showingButton(TestApp.text("report_generate")));
        TestApp.clickLater(TestApp.showingButton(TestApp.text("print")));
        // There is no print service here: the print dialog says so and nothing is printed.
        String said = TestApp.answer(0);
        assertTrue(said.toLowerCase().contains("print"), said);
        assertTrue(dialog.isShowing());
        TestApp.clickLater(TestApp.showingButton(TestApp.text("close")));
    }

    @Test
    void theSectionsOfferedFollowTheResultsAndTheSetupChecksWhatIsChosen() throws Exception {
        MainWindow window = TestApp.openSession("Ada", "Sections");
        clickReport(window);
        // With no results, a message appears, and no dialog opens within 500 ms.
        assertEquals(TestApp.text("tests_no_data"), TestApp.answer(0));
        assertNull(TestApp.waitForWindow(ReportDialog.class, 500));

        // High frequency needs a point the audiometry does not have; a picture adds otoscopy.
        AppState.testRegistry.highFrequencyTests[0].results.add(new Measurement(new int[]{12000, 50}, 0, false));
        AppState.testRegistry.tympanogramImage = new byte[]{1};
        ReportDialog dialog = openReport(window);
        // High frequency and otoscopy are offered, and audiometry and tympanometry are not, since
        // audiometry has no data yet.
        assertEquals(List.of(TestApp.text("test_high_frequency"), TestApp.text("otoscopy")), sections(dialog));
        // With every section unchecked, generating shows the no-tests message instead of a page.
        EventQueue.invokeAndWait(() -> TestApp.findAll(dialog, JCheckBox.class).forEach(b -> b.setSelected(false)));
        TestApp.clickLater(TestApp.showingButton(TestApp.text("report_generate")));
        assertEquals(TestApp.text("report_no_tests"), TestApp.answer(0));
        TestApp.clickLater(TestApp.showingButton(TestApp.text("cancel")));
        // Waits up to 5 seconds for the cancelled dialog to close.
        for (int i = 0; i < 50 && dialog.isShowing(); i++) {
            Thread.sleep(100);
        }

        // With 12000 Hz now in the audiometry, the high-frequency section is no longer offered.
        AppState.testRegistry.audiometryTests[0].results.add(new Measurement(new int[]{12000, 50}, 0, false));
        AppState.testRegistry.autoTests[1].results.add(new Measurement(new int[]{1000, 20}, 0, false));
        ReportDialog second = openReport(window);
        assertEquals(List.of(TestApp.text("test_audiometry"), TestApp.text("test_auto"),
                TestApp.text("otoscopy"), TestApp.text("tympanometry")), sections(second));
        List<JCheckBox> boxes = TestApp.findAll(second, JCheckBox.class);
        // Tympanometry values out of range keep the page from being made.
        EventQueue.invokeAndWait(() -> TestApp.findAll(second, HintTextField.class).get(0).setText("7"));
        TestApp.clickLater(TestApp.showingButton(TestApp.text("report_generate")));
        assertEquals(TestApp.text("report_setup_tymp"), TestApp.answer(0));
        // Tympanometry belongs to the audiometry: without it, it is off.
        EventQueue.invokeAndWait(() -> boxes.get(0).setSelected(false));
        assertFalse(boxes.get(3).isSelected() || boxes.get(3).isEnabled());
        TestApp.clickLater(TestApp.showingButton(TestApp.text("report_generate")));
        assertNotNull(TestApp.showingButton(TestApp.text("pdf_generate")), "printable page");
        TestApp.clickLater(TestApp.showingButton(TestApp.text("close")));
    }
}
