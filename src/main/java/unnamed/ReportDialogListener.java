/*
 * Handles ReportControls requests: closing resumes the current test and then disposes the dialog,
 * while setup swaps the controls back for the report setup panel.
 */
package unnamed;

import java.awt.BorderLayout;

final class ReportDialogListener implements ReportListener {

	private MainWindow app;
	private ReportDialog dialog;

	ReportDialogListener(final ReportDialog dialog, final MainWindow app) { this.dialog = dialog; this.app = app; }

	@Override public final void onClose() {
		app.controller.resumeCurrent();
		dialog.dispose();
	}

	@Override public final void showReportView() {
		dialog.remove(dialog.controls);
		dialog.add(dialog.reportView, BorderLayout.CENTER);
		dialog.revalidate();
		dialog.repaint();
	}
}
