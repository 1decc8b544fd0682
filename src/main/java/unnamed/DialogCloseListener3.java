/*
 * Window listener that handles a close request by resetting the compare dialog's selection and
 * checkboxes, then disposing the dialog.
 */
package unnamed;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class DialogCloseListener3 extends WindowAdapter {

	private CompareDialog dialog;

	DialogCloseListener3(CompareDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void windowClosing(WindowEvent e) {
		dialog.reset();
		dialog.dispose();
	}
}
