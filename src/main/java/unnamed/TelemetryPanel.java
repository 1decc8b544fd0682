/*
 * Builds a read-only telemetry tab that shows the server name, a list of device keys taken from
 * AppState.devices, and the key and value of the selected device. The list is filled in the same
 * order as AppState.devices, so DeviceSelectionListener can map a list index straight back to an
 * entry and refresh the two device fields from it. findSelectedIndex restores the earlier
 * selection when the tab is built.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.util.ResourceBundle;

import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public final class TelemetryPanel extends JPanel {

	private JTextField serverField;
	/**
	 * These fields are package-visible so that DeviceSelectionListener can write the selected
	 * device's key and value into them.
	 */
	final JTextField deviceNameField = new JTextField();
	final JTextField deviceCodeField = new JTextField();

	public TelemetryPanel() {
		final ResourceBundle bundle = AppConfig.getInstance().messages;
		setLayout(new BorderLayout());
		setBackground(Color.white);
		Box contentBox = Box.createVerticalBox();
		add(contentBox, BorderLayout.NORTH);
		contentBox.setBackground(Color.white);

		contentBox.add(Box.createRigidArea(new Dimension(1, 10)));
		JPanel row0 = new JPanel();
		row0.setLayout(new FlowLayout(FlowLayout.LEFT));
		row0.setBackground(Color.white);
		JLabel label03 = createRightLabel(bundle.getString("tele_server") + ": ");
		row0.add(label03);
		serverField = new JTextField(AppState.serverName);
		serverField.setColumns(15);
		serverField.setEnabled(false);
		row0.add(serverField);

		add(Box.createRigidArea(new Dimension(5, 40)));
		JPanel row1 = new JPanel();
		row1.setLayout(new FlowLayout(FlowLayout.CENTER));
		row1.setBackground(Color.white);
		JLabel label1 = createCenterLabel(bundle.getString("tele_device_list") + " ");
		row1.add(label1);
		add(Box.createRigidArea(new Dimension(5, 10)));
		JPanel row2 = new JPanel();
		row2.setLayout(new FlowLayout(FlowLayout.CENTER));
		row2.setBackground(Color.white);
		JList deviceList = new JList(listDeviceNames());
		// The listener is attached before the initial selection is set, so setSelectedIndex fires
		// it. AppState.selectedDevice then becomes the matching list entry, which may differ from
		// the old one in letter case, and the later lines fill the fields from that entry.
		deviceList.addListSelectionListener(new DeviceSelectionListener(this, deviceList));
		int selectedIndex = findSelectedIndex();
		if (selectedIndex != -1) {
			deviceList.setSelectedIndex(selectedIndex);
		}
		JScrollPane listPane = new JScrollPane(deviceList);
		deviceList.setVisibleRowCount(10);
		row2.add(listPane);

		JPanel row3 = new JPanel();
		row3.setLayout(new FlowLayout(FlowLayout.CENTER));
		row3.setBackground(Color.white);
		JLabel label3 = createCenterLabel(bundle.getString("tele_device_selected") + " ");
		row3.add(label3);
		add(Box.createRigidArea(new Dimension(5, 20)));

		JPanel row4 = new JPanel();
		row4.setLayout(new FlowLayout(FlowLayout.LEFT));
		row4.setBackground(Color.white);
		JLabel label4 = createRightLabel(bundle.getString("tele_device_label") + ": ");
		row4.add(label4);
		String deviceName = AppState.selectedDevice == null ? "" : AppState.selectedDevice.key;
		deviceNameField.setText(deviceName);
		deviceNameField.setColumns(15);
		deviceNameField.setEnabled(false);
		row4.add(deviceNameField);

		add(Box.createRigidArea(new Dimension(5, 10)));
		JPanel row5 = new JPanel();
		row5.setLayout(new FlowLayout(FlowLayout.LEFT));
		row5.setBackground(Color.white);
		JLabel label5 = createRightLabel(bundle.getString("tele_device_code") + ": ");
		row5.add(label5);
		String deviceCode = AppState.selectedDevice == null ? "" : AppState.selectedDevice.value;
		deviceCodeField.setText(deviceCode);
		deviceCodeField.setColumns(15);
		deviceCodeField.setEnabled(false);
		row5.add(deviceCodeField);

		// The rows are built first and only enter the box here, so these six lines alone fix their
		// order from top to bottom.
		contentBox.add(row0);
		contentBox.add(row1);
		contentBox.add(row2);
		contentBox.add(row3);
		contentBox.add(row4);
		contentBox.add(row5);
	}

	// matches the selected device by label and code, ignoring case
	private static int findSelectedIndex() {
		// The index stays -1 when no device is selected or no entry matches. Null entries are
		// skipped, and the first match wins if two entries differ only in case.
		int index = -1;
		if (AppState.selectedDevice != null) {
			for (int i = 0; i < AppState.devices.size(); i++) {
				ConfigEntry selected = AppState.selectedDevice;
				ConfigEntry device = AppState.devices.get(i);
				if (device != null && selected.key.equalsIgnoreCase(device.key) && selected.value.equalsIgnoreCase(device.value)) {
					index = i;
					break;
				}
			}
		}
		return index;
	}

	private static String[] listDeviceNames() {
		// The array starts empty, so a null device list gives an empty JList instead of a failure.
		String[] results = {};
		if (AppState.devices != null) {
			results = new String[AppState.devices.size()];
			for (int i = 0; i < results.length; i++) {
				// Entry i shows at list row i, which is the index DeviceSelectionListener reads
				// back.
				results[i] = AppState.devices.get(i).key;
			}
		}

		return results;
	}


	private static JLabel createRightLabel(String text) {
		JLabel label = new JLabel(text, SwingConstants.RIGHT);
		label.setFont(new Font("Tahoma", Font.PLAIN, 12));
		// A fixed 80 by 20 preferred size gives the right-aligned captions one width, so the
		// fields after them line up.
		label.setPreferredSize(new Dimension(80, 20));
		return label;
	}

	private static JLabel createCenterLabel(String text) {
		JLabel label = new JLabel(text, SwingConstants.CENTER);
		label.setFont(new Font("Tahoma", Font.PLAIN, 12));
		return label;
	}
}
