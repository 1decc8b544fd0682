/*
 * Disposes the patient browser dialog when the user closes its window, because the dialog itself
 * is set to do nothing on close.
 */
package unnamed;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class WindowCloseAdapter extends WindowAdapter
{
	private PatientBrowserDialog dialog;
	
	WindowCloseAdapter(PatientBrowserDialog dialog)
	{
		this.dialog = dialog;
	}

	@Override public final void windowClosing(WindowEvent event)
	{
		dialog.dispose();
	}
}
