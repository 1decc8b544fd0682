package unnamed;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/** Listens for dialog close events for the report dialog. */
final class ReportCloseListener extends WindowAdapter {

	private MainWindow app;
	private ReportDialog dialog;

	ReportCloseListener(final ReportDialog dialog, final MainWindow app) { this.dialog = dialog; this.app = app; }

	/**
	 * Resumes the current test of app.controller before disposing, the same order as both onClose
	 * callbacks.
	 */
	@Override public final void windowClosing(final WindowEvent e) {
		app.controller.resumeCurrent();
		dialog.dispose();
	}
}
