/*
 * Copies the off-time text field of the signal timing panel into the settings dialog's sampleDepth
 * on every edit, and flags the settings as changed.
 */
package unnamed;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

final class OffTimeListener implements DocumentListener {

	private SettingsDialog settings;
	private SignalTimingPanel panel;

	OffTimeListener(SignalTimingPanel timingPanel, SettingsDialog settingsDialog) {
		panel = timingPanel;
		settings = settingsDialog;
	}

	@Override
	public final void changedUpdate(DocumentEvent content) {
		applyOffTime();
	}

	@Override
	public final void removeUpdate(DocumentEvent content) {
		applyOffTime();
	}

	@Override
	public final void insertUpdate(DocumentEvent content) {
		applyOffTime();
	}

	private void applyOffTime() {
		settings.settingsChanged = true;
		// An empty field, for example after every digit is deleted, is stored as 0 instead of
		// parsed. Text beyond the int range, such as 3000000000, makes parseInt throw
		// NumberFormatException.
		if (panel.offField.getText().isEmpty()) {
			settings.sampleDepth = 0;
		} else {
			settings.sampleDepth = Integer.parseInt(panel.offField.getText());
		}
	}
}
