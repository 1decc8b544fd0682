/*
 * Builds the warble tone tab: two digit-only fields for frequency and period, each wired to a
 * listener that writes it into the dialog's sampleRate or channelCount, plus buttons to play a
 * test tone, stop it and restore the default frequency. The test tone reads both fields through
 * getFrequency and getPeriod and sends them to DeviceCommands.applyConfig.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.util.ResourceBundle;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

public final class WarblePanel extends JPanel
{
	/**
	 * Parent dialog
	 */
	private SettingsDialog settings;
	
	/**
	 * Data entry fields
	 */
	public final JTextField frequencyField, periodField;

	/**
	 * Content container
	 */
	private Box box;
	
	/**
	 * Initialise user interface
	 */
	public WarblePanel(SettingsDialog owner)
	{
		setLayout(new BorderLayout());
		setBackground(Color.white);
		
		ResourceBundle bundle = AppConfig.getInstance().messages;
		this.settings = owner;
		box = Box.createVerticalBox(); 
		add(box, BorderLayout.NORTH); 
		box.setBackground(Color.white);

		box.add(Box.createRigidArea(new Dimension(1, 50)));
		JPanel row = createRow(); 
		
		// frequency caption
		row.add(new JLabel(bundle.getString("frequency")));
		JPanel row1 = createRow(); 
		
		// frequency input
		frequencyField = createField(owner.sampleRate);
		frequencyField.getDocument().addDocumentListener(new FrequencyListener(this, owner));
		row1.add(frequencyField);		
		row1.add(new JLabel(" (" + bundle.getString("sett_warble_limit") + ") "));		
		box.add(Box.createRigidArea(new Dimension(1, 10)));

		// period caption
		row = createRow(); 
		row.add(new JLabel(bundle.getString("sett_warble_period")));
		JPanel row2 = createRow(); 
		
		// period input
		periodField = createField(owner.channelCount);
		periodField.getDocument().addDocumentListener(new PeriodListener(this, owner));
		row2.add(periodField);
		row2.add(new JLabel(" (100 - 1000) "));
		
		// play test tone
		JPanel row3 = createRow(); 
		JButton run = new JButton(bundle.getString("test_run"));
		run.addActionListener(ev -> 	
		{
			AppConfig config = AppConfig.getInstance();

			try
			{
				DeviceSettings tone = new DeviceSettings();
				// Parsed only to validate: empty or non-numeric text throws NumberFormatException
				// here, before any device call, and the catch shows it in an error dialog.
				Integer.parseInt(frequencyField.getText());
				tone.outputChannel = settings.sampleWidth;
				
				// A sampleWidth of 1 selects airTransducerAc1 as name and label; any other value
				// selects airTransducerAc2. The same value is passed as outputChannel.
				if (settings.sampleWidth == 1)
				{
					tone.name = config.airTransducerAc1;
					tone.label = config.airTransducerAc1;
				}
				
				else
				{
					tone.name = config.airTransducerAc2;
					tone.label = config.airTransducerAc2;
				}

				tone.frequency = 1000;
				tone.lowLevel = 80.0;
				tone.mode = 2;
				tone.signalType = 2;
				// The frequency field goes to width and the period field to interval; an empty
				// period gives 0.
				tone.width = getFrequency();
				tone.interval = getPeriod();
				DeviceCommands.applyConfig(tone);
			}
			
			catch (Exception ex)
			{
				JOptionPane.showMessageDialog(null, ex.getMessage(), config.messages.getString("error"), JOptionPane.ERROR_MESSAGE);
			}
		});
		
		row3.add(run);
		
		// stop playback
		JButton stop = new JButton(bundle.getString("stop"));
		stop.addActionListener(ev -> 
		{ 
			// Sends resetSignal(true) directly, whether or not a test tone was started.
			DeviceCommands.resetSignal(true); 
		});

		row3.add(stop);
		
		// return to default frequency
		JButton defaultSetting = new JButton(bundle.getString("default"));
		defaultSetting.addActionListener(ev -> 
		{
			settings.settingsChanged = true;
			// Setting the text fires FrequencyListener, which stores the default in sampleRate as
			// well.
			frequencyField.setText(AppState.settings.warble + "");
		});
		
		row3.add(defaultSetting);
	}

	/**
	 * Create text field for user input
	 */
	private JTextField createField(int value)
	{
		// Converts the int to decimal text; every field gets DigitsOnlyKeyAdapter so only digits,
		// backspace and delete can be typed.
		JTextField field = new JTextField(value + "");
		field.setColumns(4);
		field.addKeyListener(new DigitsOnlyKeyAdapter(this));
		return field;
	}

	/**
	 * Accessor for current frequency of alternating warble tone
	 */
	public final int getFrequency()
	{
		int freq = 0;		
		// Empty text gives 0; otherwise the digits are parsed, and text beyond int range throws
		// NumberFormatException to the caller.
		if (!frequencyField.getText().isEmpty()) freq = Integer.parseInt(frequencyField.getText());
		return freq;
	}

	/**
	 * Accessor for current period of alternating warble tone
	 */
	public final int getPeriod()
	{
		int value = 0;		
		if (!periodField.getText().isEmpty()) value = Integer.parseInt(periodField.getText());
		return value;
	}

	/**
	 * Create settings section row
	 */
	private JPanel createRow()
	{
		JPanel row = new JPanel();
		row.setBackground(Color.white);
		row.setLayout(new FlowLayout(FlowLayout.LEFT));
		// Rows are appended to box as they are created, so call order decides layout order.
		box.add(row);
		return row;
	}
}
