/*
 * Copies the timeout text field of the otoscope panel into the settings dialog's watermarkOpacity
 * on every edit, and flags the settings as changed.
 */
package unnamed;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

final class TimeoutListener implements DocumentListener {

	private SettingsDialog settings;
	private OtoscopePanel panel;

	TimeoutListener(OtoscopePanel otoscopePanel, SettingsDialog settingsDialog) {
		panel = otoscopePanel;
		settings = settingsDialog;
	}

	@Override
	public final void changedUpdate(DocumentEvent content) {
		applyTimeout();
	}

	@Override
	public final void removeUpdate(DocumentEvent content) {
		applyTimeout();
	}

	@Override
	public final void insertUpdate(DocumentEvent content) {
		applyTimeout();
	}

	private void applyTimeout() {
		settings.settingsChanged = true;
		// An empty field, for example after every digit is deleted, is stored as 0 instead of
		// parsed. Text beyond the int range, such as 3000000000, makes parseInt throw
		// NumberFormatException.
		if (panel.timeoutField.getText().isEmpty()) {
			settings.watermarkOpacity = 0;
		} else {
			settings.watermarkOpacity = Integer.parseInt(panel.timeoutField.getText());
		}
	}
}
