/*
 * Builds the settings tab for the signal's on and off times. It has two digit fields bound to the
 * dialog's sampleHeight and sampleDepth through OnTimeListener and OffTimeListener, plus buttons
 * to play a test signal, stop it and restore default times. The test button reads the fields back
 * through readTime and passes a filled DeviceSettings to DeviceCommands.applyConfig. The default
 * button only rewrites the field text, which the document listeners then copy into the dialog.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.util.ResourceBundle;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

public final class SignalTimingPanel extends JPanel {

	private SettingsDialog settings;
	public final JTextField offField;
	public final JTextField onField;

	public SignalTimingPanel(SettingsDialog parent) {
		setLayout(new BorderLayout());
		setBackground(Color.white);

		ResourceBundle bundle = AppConfig.getInstance().messages;

		settings = parent;

		Box contentBox = Box.createVerticalBox();
		add(contentBox, BorderLayout.NORTH);
		contentBox.add(Box.createRigidArea(new Dimension(1, 50)));

		JPanel cb1 = new JPanel();
		cb1.setLayout(new FlowLayout(FlowLayout.LEFT));
		cb1.setBackground(Color.white);
		cb1.add(new JLabel(bundle.getString("signal_on_off_times")));
		contentBox.add(cb1);
		contentBox.add(Box.createRigidArea(new Dimension(1, 10)));

		JPanel cbx = new JPanel();
		cbx.setLayout(new FlowLayout(FlowLayout.LEFT));
		cbx.setBackground(Color.white);
		JLabel onLabel = new JLabel(bundle.getString("on") + ": ");
		onLabel.setForeground(Color.BLUE);
		onLabel.setFont(new Font("Tahoma", Font.PLAIN, 12));
		cbx.add(onLabel);
		onField = createTimeField(settings.sampleHeight);
		// The listener is attached after the field is built with its stored value, so that initial
		// text does not mark the settings as changed.
		onField.getDocument().addDocumentListener(new OnTimeListener(this, settings));
		cbx.add(onField);
		JLabel offLabel = new JLabel(bundle.getString("off") + ": ");
		offLabel.setForeground(Color.BLUE);
		offLabel.setFont(new Font("Tahoma", Font.PLAIN, 12));
		cbx.add(offLabel);
		offField = createTimeField(settings.sampleDepth);
		offField.getDocument().addDocumentListener(new OffTimeListener(this, settings));
		cbx.add(offField);
		contentBox.add(cbx);
		contentBox.add(Box.createRigidArea(new Dimension(1, 10)));

		JPanel row2 = new JPanel();
		row2.setLayout(new FlowLayout(FlowLayout.LEFT));
		row2.setBackground(Color.white);
		JButton test = new JButton(bundle.getString("test_run"));
		test.addActionListener(arg0 -> {
			try {
				final DeviceSettings state = new DeviceSettings();
				state.outputChannel = settings.sampleWidth;
				final AppConfig config = AppConfig.getInstance();
				// Channel 1 uses the first transducer name for both name and label; any other
				// sampleWidth uses the second.
				if (settings.sampleWidth == 1) {
					state.name = config.airTransducerAc1;
					state.label = config.airTransducerAc1;
				} else {
					state.name = config.airTransducerAc2;
					state.label = config.airTransducerAc2;
				}
				// The remaining signal values are fixed; only the channel and the two times come
				// from this tab.
				state.frequency = 1000;
				state.lowLevel = 80.0;
				state.mode = 2;
				state.signalType = 3;
				state.pulseStart = readTime(true);
				state.pulseEnd = readTime(false);
				DeviceCommands.applyConfig(state);
			} catch (Exception ex) {
				JOptionPane.showMessageDialog(null, ex.getMessage(), AppConfig.getInstance().messages.getString("error"), JOptionPane.ERROR_MESSAGE);
			}
		});
		row2.add(test);
		JButton stop = new JButton(bundle.getString("stop"));
		stop.addActionListener(arg0 -> {
			try {
				DeviceCommands.resetSignal(false);
			} catch (Exception ex) {
				JOptionPane.showMessageDialog(null, ex.getMessage(), AppConfig.getInstance().messages.getString("error"), JOptionPane.ERROR_MESSAGE);
			}
		});
		row2.add(stop);


		JButton def = new JButton(bundle.getString("default"));
		def.addActionListener(arg0 -> {
			settings.settingsChanged = true;
			// setText fires the document listeners, so these two lines also copy the defaults into
			// sampleHeight and sampleDepth.
			onField.setText("" + AppState.settings.signalOn);
			offField.setText("" + AppState.settings.signalOff);
		});
		row2.add(def);
		contentBox.add(row2);
	}

	private JTextField createTimeField(int value) {
		JTextField theField = new JTextField("" + value);
		theField.setColumns(6);
		theField.addKeyListener(new TimeFieldKeyFilter(this));
		return theField;
	}

	public final int readTime(boolean on) {
		JTextField tf = on ? onField : offField;
		int time;
		// An empty field counts as 0, for example after the user clears it. Non-empty text is
		// parsed and can throw on values past the int range.
		if (tf.getText().isEmpty()) {
			time = 0;
		} else {
			time = Integer.parseInt(tf.getText());
		}
		return time;
	}

}
