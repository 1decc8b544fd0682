/*
 * Handles closing the startup dialog: in kiosk mode a fresh startup dialog replaces it, otherwise
 * the whole program exits.
 */
package unnamed;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/** Listens for dialog close events for the startup dialog. */
final class DialogCloseListener2 extends WindowAdapter {

	private MainWindow app;
	private StartupDialog dialog;

	DialogCloseListener2(final StartupDialog dialog, final MainWindow app) { this.dialog = dialog; this.app = app; }

	@Override public final void windowClosing(final WindowEvent e) {
		dialog.dispose();

		AppConfig config = AppConfig.getInstance();
		if (config.kiosk) {
			// Returns the kiosk to its login screen instead of ending the program.
			new StartupDialog(app);
		} else {
			System.exit(0);
		}
	}
}
