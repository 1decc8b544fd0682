/*
 * Builds a settings tab whose controls write straight into the owning SettingsDialog. One checkbox
 * sets showUsers, a text field limited to typed digits feeds watermarkOpacity through
 * TimeoutListener, and a second checkbox sets showInfo. Each of these changes also sets
 * settingsChanged, so the dialog can tell that something was edited.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.util.ResourceBundle;

import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public final class OtoscopePanel extends JPanel {
	final JTextField timeoutField;
	private final Box contentBox;

	public OtoscopePanel(SettingsDialog parent) {
		setLayout(new BorderLayout());
		setBackground(Color.white);

		ResourceBundle bundle = AppConfig.getInstance().messages;

		contentBox = Box.createVerticalBox();
		add(contentBox, BorderLayout.NORTH);
		contentBox.setBackground(Color.white);

		// createRow already adds the row to contentBox, and adding it again moves it to the end,
		// where it already is. The box ends up holding row0, row1, row2, a spacer and row4, in
		// that order.
		JPanel row0 = createRow();
		contentBox.add(row0);

		final JCheckBox otoscopeCheck = new JCheckBox(bundle.getString("sett_otoscope_mode"));
		otoscopeCheck.setSelected(parent.showUsers);
		otoscopeCheck.setFont(new Font("Tahoma", Font.PLAIN, 12));
		otoscopeCheck.addActionListener(arg0 -> {
			parent.showUsers = otoscopeCheck.isSelected();
			parent.settingsChanged = true;
		});
		row0.add(otoscopeCheck);

		JPanel row1 = createRow();
		row1.add(new JLabel(bundle.getString("timeout")));

		JPanel row2 = createRow();

		timeoutField = new JTextField("" + 2);
		timeoutField.setColumns(4);
		timeoutField.addKeyListener(new TimeoutKeyFilter(this));
		// The stored value replaces the placeholder before the document listener is attached, so
		// filling in the field does not mark the settings as changed.
		timeoutField.setText(String.valueOf(parent.watermarkOpacity));
		timeoutField.getDocument().addDocumentListener(new TimeoutListener(this, parent));
		row2.add(timeoutField);
		row2.add(new JLabel(" (" + bundle.getString("sett_timeout_message") + ") "));

		contentBox.add(Box.createRigidArea(new Dimension(1, 10)));

		JPanel row4 = createRow();
		contentBox.add(row4);

		final JCheckBox showInfo = new JCheckBox(bundle.getString("sett_otoscope_export"));
		showInfo.setSelected(parent.showInfo);
		showInfo.setFont(new Font("Tahoma", Font.PLAIN, 12));
		showInfo.addActionListener(arg0 -> {
			parent.showInfo = showInfo.isSelected();
			parent.settingsChanged = true;
		});
		row4.add(showInfo);
	}

	private JPanel createRow() {
		JPanel row1 = new JPanel();
		row1.setBackground(Color.white);
		row1.setLayout(new FlowLayout(FlowLayout.LEFT));
		contentBox.add(row1);
		return row1;
	}

}
