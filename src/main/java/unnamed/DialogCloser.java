/*
 * Window listener that disposes its ResultsDialog when the user clicks the window's close box.
 */
package unnamed;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class DialogCloser extends WindowAdapter {
	private ResultsDialog dialog;

	DialogCloser(ResultsDialog resultsdialog) {
		super();
		dialog = resultsdialog;
	}

	@Override
	public final void windowClosing(WindowEvent windowevent) {
		dialog.dispose();
	}
}
