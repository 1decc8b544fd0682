/*
 * Reacts to the report setup panel: generating swaps the setup view for ReportControls showing the
 * pages, and closing resumes the app's current test before disposing the dialog.
 */
package unnamed;

import java.awt.BorderLayout;
import java.util.ArrayList;

final class ReportCallback implements ReportListener2 {

	private MainWindow app;
	private ReportDialog dialog;
	private int pageWidth;
	private boolean maskLeft;
	private boolean maskRight;

	/**
	 * Page width is always 623, whatever size the dialog has.
	 */
	ReportCallback(final ReportDialog dialog, final MainWindow app, boolean maskLeft, boolean maskRight) { this.dialog = dialog; this.app = app; pageWidth = 623; this.maskLeft = maskLeft; this.maskRight = maskRight; }

	@Override public final void onClose() {
		app.controller.resumeCurrent();
		dialog.dispose();
	}

	@Override public final void onGenerate(final ArrayList pages) {
		dialog.remove(dialog.reportView);
		dialog.add(dialog.controls, BorderLayout.CENTER);
		dialog.controls.showReport(pages, pageWidth, maskLeft, maskRight);
		dialog.revalidate();
		dialog.repaint();
	}
}
