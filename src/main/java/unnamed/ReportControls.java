/*
 * Builds the report output view: a scrolling ReportPage drawn from the generated pages, plus a
 * button bar to go back to setup, print, save as PDF or close. Setup and close are passed on to
 * the listener, while printing and PDF export each hand the same ReportPage to a printer job as
 * its Printable.
 */
package unnamed;

import com.qoppa.pdfWriter.PDFPrinterJob;

import java.awt.BorderLayout;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.File;
import java.io.IOException;
import java.nio.file.Paths;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.ResourceBundle;

import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.standard.MediaPrintableArea;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public final class ReportControls extends JPanel {

	/**
	 * Receives setup and close requests; while it is null those two buttons do nothing.
	 */
	ReportListener listener;

	/**
	 * Can be called again for a new report, because all children are removed before the view is
	 * rebuilt.
	 */
	public final void showReport(final ArrayList pages, final int width, final boolean maskLeft, final boolean maskRight) {
		setLayout(new BorderLayout());
		removeAll();
		final ResourceBundle bundle = AppConfig.getInstance().messages;
		final ReportPage content = new ReportPage(pages);
		// Only the width comes from the caller; the fixed 1700 height sets how far the scroll pane
		// can scroll.
		content.setPreferredSize(new Dimension(width, 1700));
		content.maskLeft = maskLeft;
		content.maskRight = maskRight;

		final JPanel btnBar = new JPanel();
		btnBar.setLayout(new FlowLayout(FlowLayout.RIGHT));
		add(btnBar, BorderLayout.SOUTH);
		final JButton setupBtn = new JButton(bundle.getString("report_setup"));
		btnBar.add(setupBtn);
		setupBtn.addActionListener(e -> {
			if (listener != null) {
				listener.showReportView();
			}
		});
		final JButton printBtn = new JButton(bundle.getString("print"));
		btnBar.add(printBtn);
		printBtn.addActionListener(e -> {
			PrinterJob job = PrinterJob.getPrinterJob();
			// Printing goes ahead only if the user confirms the print dialog; cancelling changes
			// nothing.
			if (job.printDialog()) {
				job.setPrintable(content);

				HashPrintRequestAttributeSet attribs = new HashPrintRequestAttributeSet();
				// Requests a printable area of 1000 by 1000 millimetres starting at the page
				// origin.
				attribs.add(new MediaPrintableArea(0, 0, 1000, 1000, MediaPrintableArea.MM));

				try {
					job.print(attribs);
				} catch (PrinterException ex) {
					JOptionPane.showMessageDialog(null, ex.getMessage(), AppConfig.getInstance().messages.getString("error"), JOptionPane.ERROR_MESSAGE);
				}
			}
		});
		final JButton pdfBtn = new JButton(bundle.getString("pdf_generate"));
		btnBar.add(pdfBtn);
		pdfBtn.addActionListener(e -> {
			String folderTemp = AppState.session.firstName + " " + AppState.session.lastName;
			// The file name is first name, last name and date of birth with slashes turned into
			// spaces, then trimmed; for first name A, last name B and birth value x/y it becomes
			// "A B x y".
			String fileTemp = (folderTemp + " " + AppState.session.dateOfBirth.replace("/", " ")).trim();
			File rootFolder = new File("../Auris Data/", "reports");
			// When the folder is missing it is created and no name clash is checked; mkdir makes
			// only the last level, so its parent folder must already exist.
			if (!rootFolder.exists()) {
				rootFolder.mkdir();
			} else {
				if (new File(rootFolder, fileTemp + ".pdf").exists()) {
					// find the first free numbered file name
					for (int i = 2; ; ++i) {
						if (!new File(rootFolder, fileTemp + " (" + i + ").pdf").exists()) {
							fileTemp = fileTemp + " (" + i + ")";
							break;
						}
					}
				}
			}

			// Relative to the working directory, the same folder that rootFolder points to.
			String filePath = "../Auris Data/reports/" + fileTemp + ".pdf";

			PDFPrinterJob job = (PDFPrinterJob) PDFPrinterJob.getPrinterJob();
			job.setPrintable(content);
			job.setCopies(1);

			try {
  				job.print(filePath);

  				String finalMsg = MessageFormat.format(bundle.getString("pdf_created"), filePath);
				Object[] options = { bundle.getString("pdf_view"), bundle.getString("pdf_done") };
  				// Option 0 views the PDF and option 1, the default, just dismisses; closing the
  				// dialog returns -1, which also opens nothing.
  				int n = JOptionPane.showOptionDialog(null, finalMsg, bundle.getString("information"), JOptionPane.DEFAULT_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, options[1]);
  				if (n == 0) {
	  				// Resolves the relative path against the working directory so the opener gets
	  				// an absolute file.
	  				File file = new File(Paths.get("").toAbsolutePath().toFile(), filePath);
	  				try {
	  					if (Desktop.isDesktopSupported()) {
	  						Desktop.getDesktop().open(file);
	  					} else {
							// Without Desktop support the file is handed to an external Windows
							// command to open.
							Runtime.getRuntime().exec(new String[] { "rundll32", "url.dll,FileProtocolHandler", file.toString() });
						}
	  				} catch (IOException ex) {
	  					// fall back to the built-in viewer
	                	System.getProperties().put("org.icepdf.core.imageReference", "smoothScaled");
						System.getProperties().put("org.icepdf.core.screen.interpolation", "VALUE_INTERPOLATION_BICUBIC");
	  					new UserGuideDialog(file);
	  				}
  				}
			} catch (PrinterException ex) {
				// A failed export is logged and reported to the user with the intended path; it is
				// not retried.
				System.out.println("print pdf error: " + ex);
				JOptionPane.showMessageDialog(null, MessageFormat.format(bundle.getString("pdf_fail"), filePath), bundle.getString("error"), JOptionPane.ERROR_MESSAGE);
			}
		});
		final JButton closeBtn = new JButton(bundle.getString("close"));
		btnBar.add(closeBtn);
		closeBtn.addActionListener(e -> {
			if (listener != null) {
				listener.onClose();
			}
		});
		// The vertical scroll bar is always shown and moves 16 pixels per step.
		final JScrollPane scrollPane = new JScrollPane(content);
		scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		scrollPane.getVerticalScrollBar().setUnitIncrement(16);
		add(scrollPane, BorderLayout.CENTER);
	}
}
