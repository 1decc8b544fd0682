/*
 * Routes the window's close button to closeDialog, since the dialog's default close operation does
 * nothing.
 */
package unnamed;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class DialogCloseListener5 extends WindowAdapter {
	
	private CalibrationDialog2 dialog;
	
	DialogCloseListener5(CalibrationDialog2 d) {
		this.dialog=d;
	}
	
	public final void windowClosing(final WindowEvent e) {
		dialog.closeDialog();
	}
}
