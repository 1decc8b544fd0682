/*
 * Keeps the shared selected device in step with the telemetry device list. When a selection
 * settles, the list index picks the entry from AppState.devices, and that entry's key and value
 * fill the panel's two device fields.
 */
package unnamed;

import javax.swing.JList;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

final class DeviceSelectionListener implements ListSelectionListener {

	private JList list;
	private TelemetryPanel panel;

	DeviceSelectionListener(TelemetryPanel telemetryPanel, JList list) {
		this.panel = telemetryPanel;
		this.list = list;
	}

	@Override
	public final void valueChanged(ListSelectionEvent listSelectionEvent) {
		// Events fired while the selection is still changing are skipped. A cleared selection
		// gives -1, which keeps the last selected device.
		if (!listSelectionEvent.getValueIsAdjusting()) {
			int pos = list.getSelectedIndex();
			if (pos < 0) {
				return;
			}
			AppState.selectedDevice = AppState.devices.get(pos);
			if (AppState.selectedDevice != null) {
				panel.deviceNameField.setText(AppState.selectedDevice.key);
				panel.deviceCodeField.setText(AppState.selectedDevice.value);
			}
		}
	}
}
