/*
 * Stand-in for the commercial PDF printer job com.qoppa.pdfWriter.PDFPrinterJob, which no registry
 * serves. Written from the calls in ReportControls: a PrinterJob whose print(String) draws each
 * page of the Printable into a PDF file, through the Graphics2D of OpenPDF (PdfGraphics2D), which
 * keeps text as text and takes graphics copies (create()) that are used alongside their parent.
 * Pages are A4 with half-inch margins unless the caller gives a PageFormat.
 */
package com.qoppa.pdfWriter;

import com.lowagie.text.Document;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.DefaultFontMapper;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfTemplate;
import com.lowagie.text.pdf.PdfWriter;

import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.FileOutputStream;

public class PDFPrinterJob extends PrinterJob {

    private Printable printable;
    private PageFormat pageFormat;
    private int copies = 1;
    private String jobName = "PDF";
    private boolean cancelled;

    /** Returns a new PDF printer job. */
    public static PrinterJob getPrinterJob() {
        return new PDFPrinterJob();
    }

    /**
     * Renders the pages of the Printable (index 0, 1, ... until NO_SUCH_PAGE) into a PDF file at
     * fileName, one PDF page each. Only one copy is written, whatever setCopies says.
     */
    public void print(String fileName) throws PrinterException {
        if (printable == null) {
            throw new PrinterException("no Printable set");
        }
        cancelled = false;
        PageFormat format = pageFormat != null ? pageFormat : defaultPage();
        float width = (float) format.getWidth(), height = (float) format.getHeight();
        Document document = new Document(new Rectangle(width, height));
        try (FileOutputStream out = new FileOutputStream(fileName)) {
            PdfWriter writer = PdfWriter.getInstance(document, out);
            document.open();
            PdfContentByte content = writer.getDirectContent();
            for (int index = 0; !cancelled; index++) {
                // Each page is drawn into a template that is placed on a page only if it exists.
                PdfTemplate template = content.createTemplate(width, height);
                Graphics2D graphics = template.createGraphics(width, height, new DefaultFontMapper());
                int result;
                try {
                    result = printable.print(graphics, format, index);
                } finally {
                    graphics.dispose();
                }
                if (result == Printable.NO_SUCH_PAGE) {
                    break;
                }
                if (index > 0) {
                    document.newPage();
                }
                content.addTemplate(template, 0, 0);
            }
            if (cancelled) {
                throw new PrinterException("print job cancelled");
            }
            document.close();
        } catch (PrinterException e) {
            throw e;
        } catch (Exception e) {
            PrinterException failure = new PrinterException("cannot write " + fileName + ": " + e.getMessage());
            failure.initCause(e);
            throw failure;
        }
    }

    @Override
    public void setPrintable(Printable painter) {
        printable = painter;
        pageFormat = null;
    }

    @Override
    public void setPrintable(Printable painter, PageFormat format) {
        printable = painter;
        pageFormat = format;
    }

    /** Takes the first page's Printable and PageFormat; the job prints them like setPrintable. */
    @Override
    public void setPageable(Pageable document) {
        setPrintable(document.getPrintable(0), document.getPageFormat(0));
    }

    /** There is no dialog: the file name is given to print(String). */
    @Override
    public boolean printDialog() {
        return false;
    }

    @Override
    public PageFormat pageDialog(PageFormat page) {
        return page;
    }

    /** Returns an A4 portrait page with half-inch margins. */
    @Override
    public PageFormat defaultPage(PageFormat page) {
        PageFormat format = (PageFormat) page.clone();
        Paper paper = new Paper();
        double width = 595.28, height = 841.89, margin = 36;
        paper.setSize(width, height);
        paper.setImageableArea(margin, margin, width - 2 * margin, height - 2 * margin);
        format.setPaper(paper);
        return format;
    }

    @Override
    public PageFormat validatePage(PageFormat page) {
        return page;
    }

    /** A PDF needs a file name: use print(String). */
    @Override
    public void print() throws PrinterException {
        throw new PrinterException("PDFPrinterJob writes a file: call print(String fileName)");
    }

    @Override
    public void setCopies(int copies) {
        this.copies = copies;
    }

    @Override
    public int getCopies() {
        return copies;
    }

    @Override
    public String getUserName() {
        return System.getProperty("user.name");
    }

    @Override
    public void setJobName(String jobName) {
        this.jobName = jobName;
    }

    @Override
    public String getJobName() {
        return jobName;
    }

    @Override
    public void cancel() {
        cancelled = true;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }
}
