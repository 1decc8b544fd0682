/*
 * Offers two radio buttons for the output channel. A click maps the chosen button onto the
 * settings dialog's sampleWidth, 1 for the first label and 2 for the second, and marks the
 * settings as changed. The initial choice comes from AppState.settings.outputMode, and
 * getOutputMode reads the current choice back as 1 or 2.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.util.ResourceBundle;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public final class OutputModePanel extends JPanel {

	private ResourceBundle bundle = AppConfig.getInstance().messages;
	/**
	 * Field initialisers run in order, so bundle exists before the labels are looked up, and the
	 * labels exist before the array is sized to two.
	 */
	private String[] outputLabels = {bundle.getString("output_ac1"), bundle.getString("output_ac2")};
	private SettingsDialog settings;
	private JRadioButton[] radioButtons = new JRadioButton[outputLabels.length];
	private ButtonGroup buttonGroup = new ButtonGroup();

	public OutputModePanel(SettingsDialog parent) {

		setLayout(new BorderLayout());
		setBackground(Color.white);

		settings = parent;

		Box contentBox = Box.createVerticalBox();
		add(contentBox, BorderLayout.NORTH);
		contentBox.setBackground(Color.white);
		contentBox.add(Box.createRigidArea(new Dimension(1, 10)));
		Color contentColor = getBackground();

		for (int i = 0; i < radioButtons.length; i++) {
			JPanel cb1 = new JPanel();
			cb1.setBackground(Color.white);
			cb1.setLayout(new FlowLayout(FlowLayout.LEFT));
			radioButtons[i] = new JRadioButton(outputLabels[i]);
			radioButtons[i].setBackground(contentColor);
			buttonGroup.add(radioButtons[i]);
			radioButtons[i].addActionListener(arg0 -> {
				String text = ((JRadioButton) arg0.getSource()).getText();
				// The clicked button is recognised by comparing its text with the first label,
				// ignoring case.
				if (text.equalsIgnoreCase(outputLabels[0])) {
					settings.sampleWidth = 1;
				} else {
					settings.sampleWidth = 2;
				}
				settings.settingsChanged = true;
			});
			cb1.add(radioButtons[i]);
			contentBox.add(cb1);
		}
		// setSelected fires no action event, so this initial choice leaves sampleWidth and
		// settingsChanged untouched until a button is clicked.
		if (AppState.settings.outputMode == 1) {
			radioButtons[0].setSelected(true);
		} else {
			radioButtons[1].setSelected(true);
		}
	}

	public final int getOutputMode() {
		int mode;
		if (radioButtons[0].isSelected()) {
			mode = 1;
		} else {
			mode = 2;
		}
		return mode;
	}

}
