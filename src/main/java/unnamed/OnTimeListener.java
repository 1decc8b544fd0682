/*
 * Copies the on-time text field of the signal timing panel into the settings dialog's sampleHeight
 * on every edit, and flags the settings as changed.
 */
package unnamed;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

final class OnTimeListener implements DocumentListener {

	private SettingsDialog settings;
	private SignalTimingPanel panel;

	OnTimeListener(SignalTimingPanel timingPanel, SettingsDialog settingsDialog) {
		panel = timingPanel;
		settings = settingsDialog;
	}

	@Override
	public final void changedUpdate(DocumentEvent content) {
		applyOnTime();
	}

	@Override
	public final void removeUpdate(DocumentEvent content) {
		applyOnTime();
	}

	@Override
	public final void insertUpdate(DocumentEvent content) {
		applyOnTime();
	}

	private void applyOnTime() {
		settings.settingsChanged = true;
		// An empty field, for example after every digit is deleted, is stored as 0 instead of
		// parsed. Text beyond the int range, such as 3000000000, makes parseInt throw
		// NumberFormatException.
		if (panel.onField.getText().isEmpty()) {
			settings.sampleHeight = 0;
		} else {
			settings.sampleHeight = Integer.parseInt(panel.onField.getText());
		}
	}
}
