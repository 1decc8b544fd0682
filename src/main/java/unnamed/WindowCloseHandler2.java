/*
 * When the window is closing, hides the call panel's session dialog and, if a session listener
 * exists, sets its level to 2.
 */
package unnamed;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class WindowCloseHandler2 extends WindowAdapter {

	private CallPanel owner;

	WindowCloseHandler2(CallPanel panel) {
		owner = panel;
	}

	@Override
	public final void windowClosing(WindowEvent event) {
		owner.sessionDialog.setVisible(false);
		if (owner.sessionListener != null) {
			owner.sessionListener.setLevel(2);
		}
	}
}
