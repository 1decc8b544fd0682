/*
 * Lays out a hearing-test report as a vertical stack of sections. It works both on screen, as a
 * white Swing panel, and on paper, through the Printable interface. The constructor fixes the
 * section order as a list of localized titles, patient details first and comments last, and
 * drawSection dispatches on each title, drawing one block at a running y and returning the y where
 * the next block starts. paintComponent draws every section down the panel width, while print
 * moves to the printable area, optionally draws a clinic header, and on its first call splits the
 * sections into pages that later calls reuse. Test and patient data come from shared application
 * state rather than parameters.
 */
package unnamed;

import evertone.tests.otoscope.OtoscopeHolder;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.font.FontRenderContext;
import java.awt.font.LineBreakMeasurer;
import java.awt.font.TextLayout;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Path2D;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.text.AttributedString;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.ResourceBundle;

import javax.imageio.ImageIO;
import javax.swing.JPanel;

/**
 * Sections are identified only by their localized title strings, so every dispatch compares a line
 * against messages.getString of a known key; a title matching no key draws nothing and has height
 * 0.
 */
public final class ReportPage extends JPanel implements Printable
{
    /**
     * Ordered section titles; index 0 is always the patient-details title and the last entry is
     * the comments title, as the constructor adds them.
     */
    private final ArrayList lines;
    /**
     * One IntPair per printed page, holding inclusive first and last indices into lines, filled
     * once by paginate.
     */
    private final ArrayList pageRanges;
    private final ResourceBundle messages;
    private final Font headerFont;
    private final Font bodyFont;
    /**
     * Set on the first print call so pagination runs once; later calls for the same or other page
     * indices reuse pageRanges.
     */
    private boolean paginated;
    /**
     * Passed straight through to the audiometry chart drawing for the left and right ears.
     */
    boolean maskLeft;
    boolean maskRight;
    /**
     * Horizontal inset of the right-aligned header text from the right edge of the printable area.
     */
    private int margin;
    /**
     * Vertical space kept free at the top of every printed page for the header. Each page's body
     * starts here, and paginate subtracts it from the usable page height.
     */
    private int reservedHeight;
    /**
     * Taken from the PageFormat in print and used for pagination and the measured section heights,
     * so these stay zero until print has run.
     */
    private int pageHeight;
    private int pageWidth;
    private int panelWidth;

    /**
     * The results list is expected to hold section title strings, placed between the
     * patient-details and comments sections in the given order.
     */
    public ReportPage(final ArrayList results)
    {
        super();
        this.setBackground(Color.white);
        this.messages = AppConfig.getInstance().messages;
        this.pageRanges = new ArrayList();
        this.lines = new ArrayList();
        this.lines.add(this.messages.getString("patient_details"));
        this.lines.addAll(results);
        this.lines.add(this.messages.getString("report_comments"));
        this.headerFont = new Font("Segoe", Font.BOLD, 12);
        this.bodyFont = new Font("Segoe", Font.PLAIN, 10);
        this.margin = 20;
        this.reservedHeight = 50;
    }

    @Override
    public final void paintComponent(final Graphics g) {
        super.paintComponent(g);
        final Graphics2D g2 = (Graphics2D)g;
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        // Cap and join codes 1 are the BasicStroke round cap and round join, giving one-pixel
        // lines with rounded ends on screen.
        g2.setStroke(new BasicStroke(1.0f, 1, 1));
        // The whole report is drawn in one pass at the current panel width, with no page breaks,
        // starting from y 0.
        this.panelWidth = this.getWidth();
        int y = 0;
        for (final String line : (ArrayList<String>)this.lines) {
            y = this.drawSection(g2, line, y, this.panelWidth);
        }
    }

    /**
     * Returns 0 (page exists) when pageIndex has a range in pageRanges, otherwise 1 (no such
     * page), which ends the print job.
     */
    @Override
    public final int print(final Graphics g, final PageFormat pageFormat, final int pageIndex) 
    {
        final Graphics2D g2 = (Graphics2D)g;
        // Moves the origin to the imageable area so all later coordinates, including the header,
        // are relative to the printable region.
        g2.translate(pageFormat.getImageableX(), pageFormat.getImageableY());
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        // A thin 0.1 stroke is used for paper, against the 1-pixel stroke used on screen.
        g2.setStroke(new BasicStroke(0.1f, 1, 1));
        g2.setColor(UiConstants.textColor);
        // Page dimensions are truncated to whole units; they feed pagination and the width-based
        // layout of every section on the page.
        this.pageHeight = (int)pageFormat.getImageableHeight();
        this.pageWidth = (int)pageFormat.getImageableWidth();
        // page header, only while "Show heading" is set: logo on the left, contact details
        // right-aligned (the origin is already at the imageable area)
        if (AppState.settings.displayReportHeading) {
            final int margin = this.margin;
            final Image logo;
            if ((logo = AudiogramHelper.loadScaledImage(AppState.settings.companyLogoFile, 1)) != null) {
                g2.drawImage(logo, margin, 20, logo.getWidth(null), logo.getHeight(null), null);
            }
            g2.setFont(new Font(AppState.settings.headingFont, Font.PLAIN, 12));
            g2.setColor(new Color(AppState.settings.headingColor));
            // Each header line is right-aligned by subtracting its measured width from this edge,
            // with baselines 10 units apart from 30 down to 60.
            final int right = this.pageWidth - this.margin;
            final String headerLine1 = AppState.settings.companyName.trim();
            g2.drawString(headerLine1, right - g2.getFontMetrics().stringWidth(headerLine1), 30);
            final String headerLine2 = AppState.settings.companyAddress.trim();
            g2.drawString(headerLine2, right - g2.getFontMetrics().stringWidth(headerLine2), 40);
            // Telephone and fax are each added only when non-empty, so the contact line can be
            // empty; an empty string still right-aligns to the edge.
            String contact = "";
            final String telephone = AppState.settings.companyPhone.trim();
            final String fax = AppState.settings.companyFax.trim();
            if (!telephone.isEmpty()) {
                contact = contact + this.messages.getString("report_tel") + ": " + telephone + " ";
            }
            if (!fax.isEmpty()) {
                contact = contact + this.messages.getString("report_fax") + ": " + fax;
            }
            g2.drawString(contact, right - g2.getFontMetrics().stringWidth(contact), 50);
            g2.setFont(this.bodyFont);
            g2.setColor(Color.blue);
            final String clinicName = AppState.settings.companyWebsite.trim();
            final int clinicX = right - g2.getFontMetrics().stringWidth(clinicName);
            g2.drawString(clinicName, clinicX, 60);
            // Underlines the website text across exactly its measured width, two units below its
            // baseline.
            g2.drawLine(clinicX, 62, clinicX + g2.getFontMetrics().stringWidth(clinicName), 62);
        }
        g2.setColor(UiConstants.textColor);
        // Pagination needs the Graphics2D for font metrics and image sizes, so it runs here rather
        // than in the constructor.
        if (!this.paginated) {
            this.paginated = true;
            this.paginate(g2);
        }
        // Body sections start at reservedHeight and stack downward; only the lines in this page's
        // inclusive range are drawn.
        if (pageIndex < this.pageRanges.size()) {
            int y = this.reservedHeight;
            final IntPair range = (IntPair)this.pageRanges.get(pageIndex);
            for (int i = range.first; i <= range.second; ++i) {
                y = this.drawSection(g2, (String)this.lines.get(i), y, this.pageWidth);
            }
            return 0;
        }
        return 1;
    }

    /**
     * Draws one section at y and returns the y for the next one. Headings do not advance y,
     * because drawHeading returns its input. For the comments title, y is returned unchanged.
     */
    private int drawSection(final Graphics2D g2, final String s, int y, final int width) {
        if (s.equals(this.messages.getString("patient_details"))) {
            y = this.drawPatientDetails(g2, y, width);
        }
        else if (s.equals(this.messages.getString("test_audiometry"))) {
            // The audiogram is square and takes the left half of the width minus 50. For a width
            // of 600 that is 250, drawn at x 50 from y+20.
            final int chartSize = width / 2 - 50;
            y += 10;
            this.drawHeading(g2, y, s, 50, chartSize);
            y += 20;
            AppConfig.drawAudiogram(g2, 50, y, chartSize, chartSize, AppState.testRegistry.audiometryTests, false, this.bodyFont, this.bodyFont, CalibrationTable2.frequencyValues, 1, AppState.testRegistry.visits, this.maskLeft, this.maskRight);
            // the tympanograms sit beside the audiogram, so their height is not added
            this.drawTympanometry(g2, y, width);
            y = this.drawLegend(g2, y + chartSize);
            // The NAL line is drawn only in audio mode 0 with channel flag 5 enabled. It goes at
            // the y just below the legend and then adds 10.
            if (AppState.audioMode == 0 && AppState.channelEnabled[5]) {
                final FontMetrics fontMetrics = g2.getFontMetrics();
                int x = 20;
                final boolean ageLimited = AppState.settings.nalExtended;
                final String genderCode = PatientPanel.genderCode();
                final int patientAge = PatientPanel.patientAge();
                final String formatEar = PatientPanel.formatEar(AppState.testRegistry.audiometryTests[0].results, 1, ageLimited, genderCode, patientAge);
                final String formatEar2 = PatientPanel.formatEar(AppState.testRegistry.audiometryTests[1].results, 0, ageLimited, genderCode, patientAge);
                // A result beginning with "Missing frequencies" counts as unavailable. The "NAL "
                // prefix appears when at least one ear has a value, and x then moves past it.
                if (!formatEar.startsWith("Missing frequencies") || !formatEar2.startsWith("Missing frequencies")) {
                    final String prefix = "NAL ";
                    g2.drawString(prefix, 20, y);
                    x = 20 + fontMetrics.stringWidth(prefix);
                }
                if (!formatEar.startsWith("Missing frequencies")) {
                    g2.setColor(UiConstants.navyColor);
                    g2.drawString(formatEar, x, y);
                    // Each ear's text advances x by its width plus a space, so the next value
                    // follows on the same baseline; ear 0 is drawn in navy and ear 1 in red.
                    x += fontMetrics.stringWidth(formatEar + " ");
                }
                if (!formatEar2.startsWith("Missing frequencies")) {
                    g2.setColor(UiConstants.redColor);
                    g2.drawString(formatEar2, x, y);
                    x += fontMetrics.stringWidth(formatEar2 + " ");
                }
                // The binaural value needs both ears, so it is drawn only when neither ear
                // reported missing frequencies.
                if (!formatEar.startsWith("Missing frequencies") && !formatEar2.startsWith("Missing frequencies")) {
                    final String formatBinaural = PatientPanel.formatBinaural(AppState.testRegistry.audiometryTests[0].results, AppState.testRegistry.audiometryTests[1].results, ageLimited, genderCode, patientAge);
                    g2.setColor(UiConstants.textColor);
                    g2.drawString(formatBinaural, x, y);
                }
                y += 10;
            }
        }
        else if (s.equals(this.messages.getString("test_speech"))) {
            y = this.drawSpeech(g2, y);
        }
        else if (s.equals(this.messages.getString("test_high_frequency"))) {
            final int chartSize = width / 2 - 50;
            y += 10;
            // The high-frequency chart is 50 wider than it is tall. For a width of 600 it is 300
            // by 250, and y moves 10 + 20 + 300 = 330 in all.
            this.drawHeading(g2, y, s, 50, chartSize + 50);
            final int chartTop = y + 20;
            AppConfig.drawAudiogram(g2, 50, chartTop, chartSize + 50, chartSize, AppState.testRegistry.highFrequencyTests, false, this.bodyFont, this.bodyFont, HearingTestPanel.FREQUENCIES, 1, null, false, false);
            y = chartTop + (chartSize + 50);
        }
        else if (s.equals(this.messages.getString("test_auto"))) {
            // The auto-test audiogram has no heading and starts at y itself. The result table is
            // placed below the chart's bottom edge.
            final int chartSize = width / 2 - 50;
            AppConfig.drawAudiogram(g2, 50, y, chartSize, chartSize, AppState.testRegistry.autoTests, false, this.bodyFont, this.bodyFont, CalibrationTable2.frequencyValues, 1, null, false, false);
            y = this.drawAutoResults(g2, y + chartSize, width);
        }
        else if (s.equals(this.messages.getString("otoscopy"))) {
            y = this.drawOtoscopy(g2, y, false, width);
        }
        else if (s.equals(this.messages.getString("report_comments"))) {
            // The comments section is last in lines, so its return value is not needed to place
            // anything after it.
            this.drawComments(g2, y, false, width);
        }
        return y;
    }

    private int drawTympanometry(final Graphics2D g, final int y, final int width) {
        // Tympanograms are drawn only when the title just before the final comments entry is the
        // tympanometry title. For example, lines [details, audiometry, tympanometry, comments] has
        // it at index size-2.
        if (((String)this.lines.get(this.lines.size() - 2)).equals(this.messages.getString("tympanometry"))) {
            // Patient2 keeps each ear's volume, pressure, compliance and type under the fields
            // its comment lists.
            return this.drawTympanogram(g, this.drawTympanogram(g, y, this.messages.getString("ear_left"), AppState.testRegistry.leftVolume, AppState.testRegistry.leftPressure, AppState.testRegistry.leftCompliance, AppState.testRegistry.leftType, UiConstants.navyColor, width) + 27, this.messages.getString("ear_right"), AppState.testRegistry.rightVolume, AppState.testRegistry.rightPressure, AppState.testRegistry.rightCompliance, AppState.testRegistry.rightType, UiConstants.redColor, width);
        }
        return y;
    }

    /**
     * Builds a three-row table below the auto-test chart. Its rows are frequency headers, left-ear
     * levels and right-ear levels, each 20 tall, starting 40 below y. It returns the bottom edge,
     * y + 100.
     */
    private int drawAutoResults(final Graphics2D g, final int y, final int width) {
        final ArrayList leftResults = AppState.testRegistry.autoTests[0].results;
        final ArrayList rightResults = AppState.testRegistry.autoTests[1].results;
        final int[] screeningFrequencies = new int[UiConstants.screeningFrequencies.length];
        // The frequencies are copied before sorting so the shared UiConstants array keeps its own
        // order.
        System.arraycopy(UiConstants.screeningFrequencies, 0, screeningFrequencies, 0, screeningFrequencies.length);
        Arrays.sort(screeningFrequencies);
        final int top = y + 40;
        final int right = width - 20;
        // Columns share the width between x 55 and right equally. For width 600 and six
        // frequencies, (580 - 55) / 6 = 87.5 each.
        final float columnWidth = (right - 20 - 35) / (float)screeningFrequencies.length;
        g.drawLine(20, top, right, top);
        final int leftRow = top + 20;
        g.drawLine(20, leftRow, right, leftRow);
        final int rightRow = leftRow + 20;
        g.drawLine(20, rightRow, right, rightRow);
        final int bottom = rightRow + 20;
        g.drawLine(20, bottom, right, bottom);
        g.drawLine(20, top, 20, bottom);
        g.drawLine(55, top, 55, bottom);
        for (int i = 0; i < screeningFrequencies.length; ++i) {
            g.drawLine(55 + (int)(columnWidth * i + columnWidth), top, 55 + (int)(columnWidth * i + columnWidth), bottom);
            // Values of four or more digits are shown in kilohertz form. For example, 1000 gives
            // "1k", 1500 gives "1.5k" and 750 stays "750".
            final String s = ("" + screeningFrequencies[i]).length() > 3 ? ((screeningFrequencies[i] % 1000.0f == 0.0f) ? (screeningFrequencies[i] / 1000 + "k") : (screeningFrequencies[i] / 1000.0f + "k")) : ("" + screeningFrequencies[i]);
            g.drawString(s, 55.0f + columnWidth * i + (columnWidth / 2.0f - g.getFontMetrics().stringWidth(s) / 2.0f), top + 14);
        }
        this.drawAutoRow(g, screeningFrequencies, this.messages.getString("chan_left"), leftResults, columnWidth, top + 20);
        this.drawAutoRow(g, screeningFrequencies, this.messages.getString("chan_right"), rightResults, columnWidth, top + 40);
        return bottom;
    }

    /**
     * For each frequency column, the first measurement whose low equals that frequency supplies
     * the cell text, its high plus the dB suffix. Columns with no match stay empty.
     */
    private void drawAutoRow(final Graphics2D g, final int[] frequencies, final String label, final ArrayList list, final float columnWidth, final int y) {
        g.drawString(label, 25, y + 14);
        for (int i = 0; i < frequencies.length; ++i) {
            for (final Measurement measurement : (ArrayList<Measurement>)list) {
                if (measurement.low == frequencies[i]) {
                    final String s2 = measurement.high + this.messages.getString("db");
                    g.drawString(s2, 55.0f + columnWidth * i + (columnWidth / 2.0f - g.getFontMetrics().stringWidth(s2) / 2.0f), y + 14);
                    break;
                }
            }
        }
    }

    /**
     * Places report-flagged otoscope images in two columns, channel 1 on the left and any other
     * channel on the right. Each column is stacked by its own row counter. With measureOnly set,
     * only the height is computed, though the heading is still drawn.
     */
    private int drawOtoscopy(final Graphics2D g, final int y, final boolean measureOnly, final int width) {
        // For width 500, each circular image is (500 - 60) / 2 - 70 = 150 wide, and its height
        // follows the decoded image's aspect ratio.
        final int imageWidth = (width - 60) / 2 - 70;
        g.setColor(UiConstants.textColor);
        final int top = this.drawHeading(g, y, this.messages.getString("otoscope"), 0, width);
        int leftCount = 0;
        int rightCount = 0;
        int imageHeight = 0;
        for (final OtoscopeHolder otoscopeHolder : AppState.testRegistry.notes) {
            if (otoscopeHolder.report) {
                int row;
                // The row is taken before decoding, so an image that fails to decode still uses
                // its slot in the column.
                if (otoscopeHolder.channel == 1) {
                    row = leftCount;
                    ++leftCount;
                }
                else {
                    row = rightCount;
                    ++rightCount;
                }
                final int x = (otoscopeHolder.channel == 1) ? 20 : (imageWidth + 40);
                try {
                    final BufferedImage circle = AudiogramHelper.toCircle(ImageIO.read(new ByteArrayInputStream(otoscopeHolder.image)));
                    final int circleWidth = circle.getWidth(null);
                    imageHeight = (int)((double)imageWidth * circle.getHeight(null) / circleWidth);
                    // Each image sits 30 below the heading plus one image height and a 20 gap per
                    // earlier row. For 150-high images, row 1 is at 30 + 150 + 20 = 200.
                    final int offset = imageHeight * row + 30 + row * 20;
                    if (!measureOnly) {
                        g.setColor((otoscopeHolder.channel == 1) ? UiConstants.navyColor : UiConstants.redColor);
                        final String s = (otoscopeHolder.channel == 1) ? this.messages.getString("chan_left") : this.messages.getString("chan_right");
                        g.drawString(s, 70 + x + imageWidth / 2 - g.getFontMetrics().stringWidth(s) / 2, top + 20);
                        // Antialiasing is switched off for the image itself and back on for its
                        // circular outline, which has the same bounds as the image.
                        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
                        g.drawImage(circle, 70 + x, top + offset, imageWidth, imageHeight, null);
                        final Ellipse2D.Double outline = new Ellipse2D.Double(70 + x, top + offset, imageWidth, imageHeight);
                        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
                        g.setStroke(new BasicStroke(1.0f));
                        g.draw(outline);
                    }
                }
                catch (IOException ex) {}
            }
        }
        // The height uses the taller column and the height of the last decoded image. With two
        // 150-high images in one column, it is top + 300 + 20 + 40.
        final int max = Math.max(leftCount, rightCount);
        return top + imageHeight * max + 20 + max * 20;
    }

    /**
     * Draws a speech table for six series: air, bone and free field, each for left and right. A
     * null series gets no row.
     */
    private int drawSpeech(final Graphics2D g, int y) {
        final ArrayList airLeft = AppState.testRegistry.speechTests[0].results;
        final ArrayList airRight = AppState.testRegistry.speechTests[1].results;
        final ArrayList boneLeft = AppState.testRegistry.speechTests[2].results;
        final ArrayList boneRight = AppState.testRegistry.speechTests[3].results;
        final ArrayList freeFieldLeft = AppState.testRegistry.speechTests[4].results;
        final ArrayList freeFieldRight = AppState.testRegistry.speechTests[5].results;
        // The number of column pairs is the longest series length, counting null series as 0.
        final int maxCount = maxCount(freeFieldRight, maxCount(boneRight, maxCount(airRight, maxCount(freeFieldLeft, maxCount(boneLeft, maxCount(airLeft, 0))))));
        y += 10;
        // The label column takes 80 and each measurement takes a 40-wide pair of dB and %
        // sub-columns. With 3 measurements the table is 200 wide, from x 20 to 220.
        final int tableWidth = maxCount * 40 + 80;
        g.setColor(UiConstants.textColor);
        y = this.drawHeading(g, y, this.messages.getString("test_speech"), 20, tableWidth);
        y += 6;
        final int top = y;
        y += 16;
        g.drawLine(20, y, tableWidth + 20, y);
        y = drawSpeechRow(g, this.messages.getString("cond_air") + ": " + this.messages.getString("chan_left"), airLeft, y, tableWidth);
        y = drawSpeechRow(g, this.messages.getString("cond_air") + ": " + this.messages.getString("chan_right"), airRight, y, tableWidth);
        y = drawSpeechRow(g, this.messages.getString("cond_bone") + ": " + this.messages.getString("chan_left"), boneLeft, y, tableWidth);
        y = drawSpeechRow(g, this.messages.getString("cond_bone") + ": " + this.messages.getString("chan_right"), boneRight, y, tableWidth);
        y = drawSpeechRow(g, this.messages.getString("cond_free_field") + ": " + this.messages.getString("chan_left"), freeFieldLeft, y, tableWidth);
        y = drawSpeechRow(g, this.messages.getString("cond_free_field") + ": " + this.messages.getString("chan_right"), freeFieldRight, y, tableWidth);
        // The top border and left edge are drawn after the rows so they reach the final y, which
        // depends on how many rows were drawn.
        g.drawLine(20, top, tableWidth + 20, top);
        g.drawLine(20, top, 20, y);
        // Each pair draws its left, middle and right vertical lines. The last right line falls at
        // 100 + maxCount * 40, which equals tableWidth + 20 and closes the table.
        for (int i = 0; i < maxCount; ++i) {
            final int x = 100 + i * 40;
            g.drawString(this.messages.getString("db"), x + 5, top + 12);
            g.drawString("%", x + 20 + 5, top + 12);
            g.drawLine(x, top, x, y);
            g.drawLine(x + 20, top, x + 20, y);
            g.drawLine(x + 20 + 20, top, x + 20 + 20, y);
        }
        y += 20;
        return y;
    }

    /**
     * Null-safe maximum, so a missing series does not widen the table.
     */
    private static int maxCount(final ArrayList list, final int count) {
        if (list != null) {
            return Math.max(list.size(), count);
        }
        return count;
    }

    /**
     * A non-null but empty list still gets its label and a 16-high row. A null list leaves y
     * unchanged.
     */
    private static int drawSpeechRow(final Graphics2D g, final String s, final ArrayList list, int y, final int width) {
        if (list != null) {
            g.drawString(s, 25, y + 12);
            for (int i = 0; i < list.size(); ++i) {
                final int x = 100 + i * 40;
                // A measurement's low value goes in the dB sub-column and its high value in the %
                // sub-column.
                g.drawString(String.valueOf(((Measurement)list.get(i)).low), x + 5, y + 12);
                g.drawString(String.valueOf(((Measurement)list.get(i)).high), x + 20 + 5, y + 12);
            }
            y += 16;
            g.drawLine(20, y, width + 20, y);
        }
        return y;
    }

    /**
     * Draws one ear's tympanogram in the right part of the width and a value table below it, and
     * returns the table bottom. Each axis label step is two grid steps: 1.0 compliance per 2 yStep
     * and 200 pressure per 2 xStep.
     */
    private int drawTympanogram(final Graphics2D g, final int y, final String title, final String volume, final String pressure, final String compliance, final String type, final Color color, final int width) {
        final String[] complianceLabels = { "3.0", "2.0", "1.0", "0.0", "-1.0" };
        final String[] pressureLabels = { "-600", "-400", "-200", "0", "200", "400" };
        final String[] volumeLabels = { "3", "2", "1", "0" };
        // For width 600: xStep = (300 - 150) / 10 = 15, chartWidth 150, yStep = 14, right 550,
        // left 400, and bottom y + 112.
        final int xStep = (width / 2 - 150) / 10;
        final int chartWidth = xStep * 10;
        final int yStep = (int)(xStep / 1.05f);
        final int right = width - 50;
        final int left = right - chartWidth;
        final int bottom = (yStep << 3) + y;
        drawCentered(g, y - g.getFontMetrics().getHeight() / 2, title, left, chartWidth);
        // Separate Graphics copies hold the axis and grid colours, so g keeps its own colour for
        // labels and the curve.
        final Graphics axis = g.create();
        axis.setColor(UiConstants.mediumGray);
        final Graphics grid = g.create();
        grid.setColor(UiConstants.lightGray);
        final int labelOffset = g.getFontMetrics().getAscent() / 2 - 2;
        // Only the vertical grid lines halfway between pressure labels are drawn here, five lines
        // for six labels.
        for (int i = 0; i < 6; ++i) {
            final int x = (i * xStep << 1) + left;
            if (i + 1 < 6) {
                grid.drawLine(x + xStep, y, x + xStep, bottom);
            }
        }
        // compliance scale on the left
        for (int i = 0; i < 5; ++i) {
            final int lineY = (i * yStep << 1) + y;
            final String s5 = complianceLabels[i];
            g.drawString(s5, left - g.getFontMetrics().stringWidth(s5) - 10, lineY + labelOffset);
            axis.drawLine(left - 5, lineY, right, lineY);
            if (i + 1 < 5) {
                grid.drawLine(left, lineY + yStep, right, lineY + yStep);
            }
        }
        // pressure scale along the bottom
        for (int i = 0; i < 6; ++i) {
            final int x = (i * xStep << 1) + left;
            final String s6 = pressureLabels[i];
            g.drawString(s6, x - g.getFontMetrics().stringWidth(s6) / 2, bottom + 18);
            axis.drawLine(x, y, x, bottom + 5);
        }
        // volume scale on the right
        for (int i = 0; i < 4; ++i) {
            // The volume scale on the right runs from 3 at the top down to 0 at 6 yStep, with
            // minor ticks between labels. Its vertical axis below ends at that 0 mark.
            final int lineY = (i * yStep << 1) + y;
            final String s7 = volumeLabels[i];
            g.getFontMetrics().stringWidth(s7);
            g.drawString(s7, right + 20, lineY + labelOffset);
            axis.drawLine(right + 10, lineY, right + 15, lineY);
            if (i + 2 < 5) {
                grid.drawLine(right + 10, lineY + yStep, right + 15, lineY + yStep);
            }
        }
        // The volume axis sits 10 to the right of the chart's right edge, where 5 * 2 * xStep +
        // left equals right.
        final int volumeX = (5 * xStep << 1) + left + 10;
        axis.drawLine(volumeX, y, volumeX, bottom - (yStep << 1));
        g.setColor(color);
        // Only the exact "X (no seal)" type hides the volume marker, the peaked curve and the
        // values in the table.
        final boolean sealed = !type.equals("X (" + this.messages.getString("report_no_seal") + ")");
        try {
            // The volume marker is placed by its distance below the top label 3. For volume 1.2,
            // it is 1.8 * 2 * yStep below y.
            final float volumeY = (Float.parseFloat(volumeLabels[0]) - Float.parseFloat(volume)) * yStep * 2.0f + y;
            if (sealed) {
                final Path2D.Float marker = new Path2D.Float();
                marker.moveTo(volumeX, volumeY);
                marker.lineTo(volumeX - 7, volumeY - 4.0f);
                marker.lineTo(volumeX - 7, volumeY + 4.0f);
                marker.closePath();
                g.fill(marker);
            }
            // Pressure maps from -600 at left. For pressure 0 the peak is 600 / 200 * 2 * xStep =
            // 6 xStep right of left.
            final float peakX = (Float.parseFloat(pressure) - Float.parseFloat(pressureLabels[0])) / 200.0f * xStep * 2.0f + left;
            final float peakY = (Float.parseFloat(complianceLabels[0]) - Float.parseFloat(compliance)) * yStep * 2.0f + y;
            if (type.equals("B")) {
                // A type B curve is nearly flat: each end drops by its pressure distance from the
                // peak divided by 2000. For compliance 0.5 at pressure 0, the left end is 0.2 and
                // the right end 0.3.
                final float startCompliance = Float.parseFloat(compliance) - (Float.parseFloat(pressure) - Float.parseFloat(pressureLabels[0])) / 2000.0f;
                final float startY = (Float.parseFloat(complianceLabels[0]) - startCompliance) * yStep * 2.0f + y;
                final float endCompliance = Float.parseFloat(compliance) - (Float.parseFloat(pressureLabels[5]) - Float.parseFloat(pressure)) / 2000.0f;
                final float endY = (Float.parseFloat(complianceLabels[0]) - endCompliance) * yStep * 2.0f + y;
                final Path2D.Float curve = new Path2D.Float();
                curve.moveTo(left, startY);
                curve.quadTo(left, peakY, peakX, peakY);
                curve.quadTo(right, peakY, right, endY);
                g.draw(curve);
            }
            else if (sealed) {
                // The peaked curve rises from the bottom line, which is the -1.0 compliance line
                // at 8 yStep. It has a half-width of 300 pressure for type C and 200 otherwise.
                // Pressure -50 with type A spans -250 to 150.
                final int halfWidth = type.equals("C") ? 300 : 200;
                final float startX = (Float.parseFloat(pressure) - Float.parseFloat(pressureLabels[0]) - halfWidth) / 200.0f * xStep * 2.0f + left;
                final float endX = (Float.parseFloat(pressure) - Float.parseFloat(pressureLabels[0]) + halfWidth) / 200.0f * xStep * 2.0f + left;
                final float baseY = (4 * yStep << 1) + y;
                final Path2D.Float curve = new Path2D.Float();
                curve.moveTo(startX, baseY);
                curve.quadTo(peakX, baseY, peakX, peakY);
                curve.quadTo(peakX, baseY, endX, baseY);
                g.draw(curve);
            }
        }
        catch (NumberFormatException ex) {}
        g.setColor(UiConstants.textColor);
        // A two-row value table sits 25 to 55 below the chart, with column dividers at fixed
        // offsets from left.
        axis.drawLine(left - 25, bottom + 25, right + 25, bottom + 25);
        axis.drawLine(left - 25, bottom + 40, right + 25, bottom + 40);
        axis.drawLine(left - 25, bottom + 55, right + 25, bottom + 55);
        axis.drawLine(left - 25, bottom + 25, left - 25, bottom + 55);
        axis.drawLine(left + 25, bottom + 25, left + 25, bottom + 55);
        axis.drawLine(left + 80, bottom + 25, left + 80, bottom + 55);
        axis.drawLine(left + 145, bottom + 25, left + 145, bottom + 55);
        axis.drawLine(right + 25, bottom + 25, right + 25, bottom + 55);
        g.drawString(this.messages.getString("report_tymp_volume"), left - 20, bottom + 37);
        g.drawString(this.messages.getString("report_tymp_pressure"), left + 30, bottom + 37);
        g.drawString(this.messages.getString("report_tymp_compliance"), left + 85, bottom + 37);
        g.drawString(this.messages.getString("report_type"), left + 150, bottom + 37);
        if (sealed) {
            g.drawString(volume, left - 20, bottom + 52);
            g.drawString(pressure, left + 30, bottom + 52);
            g.drawString(compliance, left + 85, bottom + 52);
            g.drawString(type, left + 150, bottom + 52);
        }
        return bottom + 55;
    }

    /**
     * Draws a symbol key table 345 wide (x 20 to 365), starting 49 below n. It has three 17-high
     * rows: ear initials, then unmasked and masked symbols. The result is n + 75, the table's top
     * offset by 5 plus 70.
     */
    private int drawLegend(final Graphics2D g, int n) {
        n += 49;
        this.drawHeading(g, n, this.messages.getString("report_legend"), 20, 345);
        n += 5;
        g.drawLine(20, n, 365, n);
        g.drawLine(20, n + 17, 365, n + 17);
        g.drawLine(20, n + 34, 365, n + 34);
        g.drawLine(20, n + 51, 365, n + 51);
        g.setColor(UiConstants.navyColor);
        g.drawString(this.messages.getString("report_initial_left"), 102, n + 12);
        g.drawString(this.messages.getString("report_initial_left"), 217, n + 12);
        g.drawString(this.messages.getString("report_initial_left"), 332, n + 12);
        g.setColor(UiConstants.redColor);
        g.drawString(this.messages.getString("report_initial_right"), 122, n + 12);
        g.drawString(this.messages.getString("report_initial_right"), 237, n + 12);
        g.drawString(this.messages.getString("report_initial_right"), 352, n + 12);
        g.setColor(UiConstants.textColor);
        // Each of the three groups has a 75-wide label cell and two 20-wide symbol cells, navy
        // then red. The groups are air (20 to 135), bone (135 to 250) and free field (250 to 365).
        g.drawLine(20, n, 20, n + 51);
        g.drawLine(95, n, 95, n + 51);
        g.drawLine(115, n, 115, n + 51);
        g.drawString(this.messages.getString("cond_air"), 25, n + 29);
        g.drawString(this.messages.getString("cond_air_masked"), 25, n + 46);
        g.drawLine(135, n, 135, n + 51);
        g.drawLine(210, n, 210, n + 51);
        g.drawLine(230, n, 230, n + 51);
        g.drawString(this.messages.getString("cond_bone"), 140, n + 29);
        g.drawString(this.messages.getString("cond_bone_masked"), 140, n + 46);
        g.drawLine(250, n, 250, n + 51);
        g.drawLine(325, n, 325, n + 51);
        g.drawLine(345, n, 345, n + 51);
        g.drawString(this.messages.getString("cond_free_field"), 255, n + 29);
        g.drawString(this.messages.getString("response_no"), 255, n + 46);
        g.drawLine(365, n, 365, n + 51);
        g.setColor(UiConstants.navyColor);
        // The symbols are centred in their 20-wide cells, 26 and 43 below the table top, which are
        // the middles of the second and third rows.
        AudiogramUtil.drawMarker(g, 1, 1, 105, n + 26, 1);
        AudiogramUtil.drawMarker(g, 1, 2, 105, n + 43, 1);
        g.setColor(UiConstants.redColor);
        AudiogramUtil.drawMarker(g, 2, 1, 125, n + 26, 1);
        AudiogramUtil.drawMarker(g, 2, 2, 125, n + 43, 1);
        g.setColor(UiConstants.navyColor);
        AudiogramUtil.drawBracket(g, 1, 1, 215, n + 26, 1);
        AudiogramUtil.drawBracket(g, 1, 2, 215, n + 43, 1);
        g.setColor(UiConstants.redColor);
        AudiogramUtil.drawBracket(g, 2, 1, 245, n + 26, 1);
        AudiogramUtil.drawBracket(g, 2, 2, 245, n + 43, 1);
        g.setColor(UiConstants.navyColor);
        AudiogramUtil.drawEarMark(g, 335, n + 26, 1);
        AudiogramUtil.drawArrow(g, 1, 333, n + 43, 0, 1);
        g.setColor(UiConstants.redColor);
        AudiogramUtil.drawEarMark(g, 355, n + 26, 1);
        AudiogramUtil.drawArrow(g, 2, 357, n + 43, 0, 1);
        g.setColor(UiConstants.textColor);
        return n + 70;
    }

    /**
     * Without a date of birth this takes 65 units; with one, 80. sectionHeight relies on these two
     * totals.
     */
    private int drawPatientDetails(final Graphics2D g, int y, final int width) {
        g.drawLine(20, y + 15, width - 20, y + 15);
        y += 30;
        g.drawString(this.messages.getString("session_date") + ": " + AudiogramHelper.todayString(), 20, y);
        y += 15;
        g.drawString(this.messages.getString("report_patient_name") + ": " + AppState.session.firstName + " " + AppState.session.lastName, 20, y);
        final String s = this.messages.getString("patient_dob") + ": " + AppState.session.dateOfBirth;
        if (!AppState.session.dateOfBirth.isEmpty()) {
            y += 15;
            g.drawString(s, 20, y);
        }
        g.drawLine(20, y + 5, width - 20, y + 5);
        return y + 20;
    }

    /**
     * Draws the comments label and then the wrapped remarks 10 below it, and returns the y after
     * the last line. With measureOnly set, it only measures, which commentsHeight and pagination
     * use.
     */
    private int drawComments(final Graphics2D g2, int y, final boolean measureOnly, final int width) {
        y += 30;
        g2.setColor(UiConstants.textColor);
        final String s = this.messages.getString("report_comments") + ": ";
        g2.setFont(this.headerFont);
        if (!measureOnly) {
            g2.drawString(s, 20, y);
        }
        // lineY is a float so fractional ascent, descent and leading add up without rounding drift
        // between lines.
        float lineY = y + 10;
        final FontRenderContext fontRenderContext = g2.getFontRenderContext();
        // Each newline-separated paragraph is wrapped on its own, so the explicit line breaks in
        // the remarks are kept.
        final String[] split = AppState.testRegistry.remarks.split("\n");
        for (int length = split.length, i = 0; i < length; ++i) {
            final String line = split[i];
            final AttributedString attributedLine = new AttributedString(line);
            if (!line.isEmpty()) {
                final LineBreakMeasurer lineBreakMeasurer = new LineBreakMeasurer(attributedLine.getIterator(), fontRenderContext);
                final float wrapWidth = width - 40;
                // LineBreakMeasurer hands out layouts no wider than the page width minus 40,
                // continuing until the whole paragraph is used.
                while (lineBreakMeasurer.getPosition() < line.length()) {
                    final TextLayout nextLayout = lineBreakMeasurer.nextLayout(wrapWidth);
                    final float baseline = lineY + nextLayout.getAscent();
                    // Right-to-left lines are shifted so they end at the right edge of the wrap
                    // width instead of starting at the left.
                    final float indent = nextLayout.isLeftToRight() ? 0.0f : (wrapWidth - nextLayout.getAdvance());
                    if (!measureOnly) {
                        nextLayout.draw(g2, indent + 20.0f, baseline);
                    }
                    lineY = baseline + (nextLayout.getDescent() + nextLayout.getLeading());
                }
            }
            else {
                // An empty paragraph cannot be measured, so it advances by one font height to keep
                // the blank line.
                lineY += g2.getFontMetrics().getHeight();
            }
        }
        return (int)lineY;
    }

    /**
     * Measures from y 0 at the page width, so the result includes the 30-unit gap before the
     * label.
     */
    private int commentsHeight(final Graphics2D g) {
        return this.drawComments(g, 0, true, this.pageWidth);
    }

    private int otoscopyHeight(final Graphics2D g) {
        return this.drawOtoscopy(g, 0, true, this.pageWidth);
    }

    // Groups consecutive sections into pages by their measured heights.
    private void paginate(final Graphics2D g) {
        int first = 0;
        int last;
        // Greedy pass: each page starts at first and takes following sections while the running
        // total of heights stays below pageHeight - reservedHeight. With a 700 budget and heights
        // 65, 420, 108, 200, page 0 holds indices 0 to 2 (593) and page 1 holds index 3. A section
        // taller than the budget still gets a page to itself.
        do {
            last = first;
            // The bound check keeps last + 1 inside lines, so the final section ends the last
            // page.
            if (last != this.lines.size() - 1) {
                int height = this.sectionHeight(g, (String)this.lines.get(last));
                for (; last != this.lines.size() - 1 && (height += this.sectionHeight(g, (String)this.lines.get(last + 1))) < this.pageHeight - this.reservedHeight; ++last) {}
            }
            final IntPair intPair = new IntPair(first, last);
            this.pageRanges.add(intPair);
        } while ((first = last + 1) != this.lines.size());
    }

    /**
     * Estimates a section's printed height for pagination, keyed on the same localized titles as
     * drawSection.
     */
    private int sectionHeight(final Graphics2D g, final String s) {
        if (s.equals(this.messages.getString("patient_details"))) {
            // as drawPatientDetails draws it: 65, and 15 more for the date-of-birth row
            return AppState.session.dateOfBirth.isEmpty() ? 65 : 80;
        }
        if (s.equals(this.messages.getString("test_audiometry"))) {
            // The audiogram is about half the page width tall; the added 120 covers its heading,
            // legend and NAL line.
            return this.pageWidth / 2 + 120;
        }
        if (s.equals(this.messages.getString("test_speech"))) {
            // Base 60 for heading, header row and spacing, plus 16 for each non-empty speech
            // series.
            int height = 60;
            final ThresholdSeries[] speechSeries = AppState.testRegistry.speechTests;
            if (!speechSeries[0].results.isEmpty()) {
                height += 16;
            }
            if (!speechSeries[2].results.isEmpty()) {
                height += 16;
            }
            if (!speechSeries[4].results.isEmpty()) {
                height += 16;
            }
            if (!speechSeries[1].results.isEmpty()) {
                height += 16;
            }
            if (!speechSeries[3].results.isEmpty()) {
                height += 16;
            }
            if (!speechSeries[5].results.isEmpty()) {
                height += 16;
            }
            return height;
        }
        if (s.equals(this.messages.getString("test_high_frequency"))) {
            return this.pageWidth / 2;
        }
        if (s.equals(this.messages.getString("test_auto"))) {
            return this.pageWidth / 2;
        }
        if (s.equals(this.messages.getString("otoscopy"))) {
            return this.otoscopyHeight(g);
        }
        if (s.equals(this.messages.getString("report_comments"))) {
            return this.commentsHeight(g);
        }
        // Unknown titles, including tympanometry, count as 0 height. Tympanograms are drawn inside
        // the audiometry section.
        return 0;
    }

    /**
     * Draws s in the bold header font centred over [x, x + width], then restores the body font. It
     * returns y unchanged.
     */
    private int drawHeading(final Graphics2D g2, final int y, final String s, final int x, final int width) {
        g2.setFont(this.headerFont);
        final int drawCentered = drawCentered(g2, y, s, x, width);
        g2.setFont(this.bodyFont);
        return drawCentered;
    }

    /**
     * Centres s over the span starting at x. For width 345 and text 45 wide at x 20, it starts at
     * 172 - 22 + 20 = 170.
     */
    private static int drawCentered(final Graphics2D g, final int y, final String s, final int x, final int width) {
        g.drawString(s, width / 2 - g.getFontMetrics().stringWidth(s) / 2 + x, y);
        return y;
    }

}
