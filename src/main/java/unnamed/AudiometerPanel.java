/*
 * Builds the audiometer control screen, placing its parts in CompassLayout regions: a 1 dB or 5 dB
 * step choice, an output (AC1 or AC2) and transducer selector, and three steppers for signal
 * level, frequency and masking level. Stepper changes arrive in onValueChanged. It stores the
 * value, clamps the levels against limit arrays kept parallel to frequencies, and reports to the
 * AudiometerListener with code 1 for signal, 2 for frequency and 3 for masking. setFrequency,
 * setChannel, setSignalType and setNoiseType apply the same kind of clamping from outside. Each
 * output remembers its own transducer, which is swapped into the transducer combo when the output
 * changes, so the listener must be assigned before the step buttons or combos are used.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.util.ResourceBundle;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.EmptyBorder;

public final class AudiometerPanel extends JPanel implements ValueListener, ActionListener
{
	/**
	 * Current values mirrored from the three steppers; onValueChanged and the setters update the
	 * field and the stepper together.
	 */
	int signalLevel;
	int frequency;
	int maskingLevel;
	
	private final JRadioButton incrementOneDb;
	private final JRadioButton incrementFiveDb;
	final StepperPanel signalLevelSpinner;
	final StepperPanel frequencySpinner;
	final StepperPanel maskingLevelSpinner;
	/**
	 * Frequencies offered by the frequency stepper; a frequency's position here is the index into
	 * signalLimits and maskingLimits.
	 */
	final int[] frequencies;
	/**
	 * Highest signal level per frequency position; a 0 entry marks a frequency that onValueChanged
	 * refuses and clampToLimits skips.
	 */
	int[] signalLimits;
	/**
	 * Highest masking level per frequency position, replaced by setNoiseType when it gets non-null
	 * limits.
	 */
	int[] maskingLimits;
	final JPanel outputPanel;
	final JComboBox transducerCombo;
	final JComboBox outputCombo;
	final JLabel warningLabel;
	/**
	 * Transducer remembered per output; the transducer combo listener updates the one for the
	 * selected output, and the output combo listener restores it.
	 */
	private String ac1Transducer;
	private String ac2Transducer;
	AudiometerListener listener;
	
	public AudiometerPanel(int[] signalLevels, int[] frequencies, boolean[] coarseFlags, int[] signalLimits, int[] maskingLimits, int signalLevel, int frequency, int maskingLevel)
	{
		this.setLayout(new CompassLayout());
		this.signalLevel = signalLevel;
		this.frequency = frequency;
		this.maskingLevel = maskingLevel;
		this.frequencies = frequencies;
		this.signalLimits = signalLimits;
		this.maskingLimits = maskingLimits;
		this.ac1Transducer = AppConfig.getInstance().airTransducerAc1;
		this.ac2Transducer = AppConfig.getInstance().airTransducerAc2;
		
		JPanel panel1 = new JPanel();
		panel1.setLayout(new BoxLayout(panel1, BoxLayout.LINE_AXIS));
		ButtonGroup group = new ButtonGroup();
		Font labelFont = new Font("Segoe", Font.BOLD, 18);
		AppConfig config = AppConfig.getInstance();
		ResourceBundle messages = config.messages;
		JLabel label = new JLabel(messages.getString("db_increment"));
		label.setForeground(UiConstants.textColor);
		label.setFont(labelFont);
		panel1.add(label);
		panel1.add(Box.createRigidArea(new Dimension(5, 5)));
		this.incrementOneDb = new JRadioButton("1dB");
		this.incrementOneDb.setForeground(UiConstants.textColor);
		this.incrementOneDb.setFont(labelFont);
		this.incrementOneDb.addActionListener(this);
		this.incrementOneDb.setFocusable(false);
		panel1.add(this.incrementOneDb);
		this.incrementFiveDb = new JRadioButton("5dB");
		this.incrementFiveDb.setForeground(UiConstants.textColor);
		this.incrementFiveDb.setFont(labelFont);
		// Selecting it from code fires no ActionEvent, so actionPerformed does not run during
		// construction.
		this.incrementFiveDb.setSelected(true);
		this.incrementFiveDb.addActionListener(this);
		this.incrementFiveDb.setFocusable(false);
		panel1.add(this.incrementFiveDb);
		group.add(this.incrementOneDb);
		group.add(this.incrementFiveDb);
		this.add(panel1, "TopLeft");
		// Upper-cased with the configured locale so that locale-specific case rules apply.
		JLabel titleLabel = new JLabel(messages.getString("test_audiometry").toUpperCase(config.locale), JLabel.CENTER);
		titleLabel.setFont(new Font("Segoe", Font.BOLD, 26));
		this.add(titleLabel, "TopCenter");
		FlowLayout flowLayout = new FlowLayout(FlowLayout.RIGHT, 0, 0);
		this.outputPanel = new JPanel(flowLayout);
		this.outputPanel.setBorder(new EmptyBorder(10, 0, 10, 0));
		Font boldFont = new Font("Segoe", Font.BOLD, 18);
		Font plainFont = new Font("Segoe", Font.PLAIN, 18);
		JLabel outputLabel = new JLabel(messages.getString("test_output").toUpperCase(config.locale));
		outputLabel.setForeground(UiConstants.textColor);
		outputLabel.setFont(boldFont);
		outputLabel.setPreferredSize(new Dimension(outputLabel.getPreferredSize().width, 30));
		this.outputPanel.add(outputLabel);
		this.outputPanel.add(Box.createRigidArea(new Dimension(5, 5)));
		String[] outputItems = new String[] { messages.getString("output_ac1"), messages.getString("output_ac2") };
		this.outputCombo = new JComboBox<String>(outputItems);
		// outputMode counts from 1 (1 = AC1, 2 = AC2) while combo indices start at 0; the item
		// listener is added later, so this first choice reports nothing.
		this.outputCombo.setSelectedIndex(AppState.settings.outputMode - 1);
		
		OutputComboRenderer outputRenderer = new OutputComboRenderer(this, boldFont, plainFont);
		this.outputCombo.setRenderer(outputRenderer);
		this.outputCombo.setFont(boldFont);
		this.outputCombo.setForeground(UiConstants.textColor);
		this.outputCombo.setFocusable(false);
		this.outputPanel.add(this.outputCombo);
		this.outputPanel.add(Box.createRigidArea(new Dimension(10, 1)));
		JLabel transducerLabel = new JLabel(messages.getString("transducer").toUpperCase(config.locale));
		transducerLabel.setForeground(UiConstants.textColor);
		transducerLabel.setFont(boldFont);
		this.outputPanel.add(transducerLabel);
		this.outputPanel.add(Box.createRigidArea(new Dimension(5, 5)));
		JPanel transducerWrapper = new JPanel();
		transducerWrapper.setLayout(new BorderLayout());
		this.warningLabel = new JLabel();
		this.warningLabel.setFont(boldFont);
		this.warningLabel.setForeground(UiConstants.textColor);
		this.warningLabel.setVisible(false);
		this.warningLabel.setAlignmentX(0);
		transducerWrapper.add(this.warningLabel, BorderLayout.NORTH);
		this.transducerCombo = new JComboBox<String>(AudiogramHelper.availableDevices());
		// On a new output, the transducer remembered for it is selected first. That can run the
		// transducer listener and report onTransducerChanged before onOutputChanged, which then
		// receives 1 or 2.
		this.outputCombo.addItemListener((event) ->
		{
			if(event.getStateChange() == ItemEvent.SELECTED)
			{
				transducerCombo.setSelectedItem(outputCombo.getSelectedIndex() == 0 ? ac1Transducer : ac2Transducer);
				listener.onOutputChanged(outputCombo.getSelectedIndex() + 1);
			}
		});
		
		TransducerComboRenderer transducerRenderer = new TransducerComboRenderer(this, boldFont, plainFont);
		this.transducerCombo.setRenderer(transducerRenderer);
		this.transducerCombo.setFont(boldFont);
		this.transducerCombo.setForeground(UiConstants.textColor);
		this.transducerCombo.setFocusable(false);
		// Starts on the transducer remembered for the shown output, found by comparing the item
		// text with "AC1"; a remembered name missing from the device list leaves the combo on its
		// first device.
		this.transducerCombo.setSelectedItem(this.outputCombo.getSelectedItem().toString().equals("AC1") ? ac1Transducer : ac2Transducer);
		// Registered after the initial selection above, so building the panel reports no
		// transducer change.
		this.transducerCombo.addItemListener((event) ->
		{
			if(event.getStateChange() == ItemEvent.SELECTED)
			{
				// Remember the chosen transducer for the currently selected output
				if(outputCombo.getSelectedItem().toString().equals("AC1"))
				{
					ac1Transducer = transducerCombo.getSelectedItem().toString();
				}
				else
				{
					ac2Transducer = transducerCombo.getSelectedItem().toString();
				}
				
				// Runs for every new transducer selection, including those made by the output
				// listener and by refreshTransducers.
				this.listener.onTransducerChanged();
			}
		});
		
		transducerWrapper.add(this.transducerCombo, BorderLayout.SOUTH);
		this.outputPanel.add(transducerWrapper);
		this.add(this.outputPanel, "TopRight");
		// Red for ear 2 and navy otherwise; applyPreset at the end of the constructor sets the
		// final colours.
		this.signalLevelSpinner = new StepperPanel("▼", "▲", "signal_level", "db", AppState.settings.ear == 2 ? UiConstants.redColor : UiConstants.navyColor, signalLevels, signalLevel, new boolean[0], 0);
		this.signalLevelSpinner.listener = this;
		this.add(this.signalLevelSpinner, "BottomLeft");
		this.frequencySpinner = new StepperPanel("▼", "▲", "frequency", "hz", UiConstants.textColor, frequencies, frequency, coarseFlags, 0);
		this.frequencySpinner.listener = this;
		this.add(this.frequencySpinner, "BottomCenter");
		// The masking stepper steps through the same values as the signal stepper.
		this.maskingLevelSpinner = new StepperPanel("▼", "▲", "masking_level", "db", AppState.settings.ear == 1 ? UiConstants.navyColor : UiConstants.redColor, signalLevels, maskingLevel, new boolean[0], 2);
		this.maskingLevelSpinner.listener = this;
		this.add(this.maskingLevelSpinner, "BottomRight");
		// Overrides the starting colours with the preset for the current ear.
		this.applyPreset(AppState.settings.ear);
	}
	
	@Override
	public final void actionPerformed(ActionEvent event)
	{
		// Any source other than the 1 dB button is taken as the 5 dB button; onModeChanged(true)
		// means 5 dB steps, and the frequency stepper is never switched here.
		if(event.getSource() == this.incrementOneDb)
		{
			this.signalLevelSpinner.setCoarse(false);
			this.maskingLevelSpinner.setCoarse(false);
			this.listener.onModeChanged(false);
		}
		else
		{
			this.signalLevelSpinner.setCoarse(true);
			this.maskingLevelSpinner.setCoarse(true);
			this.listener.onModeChanged(true);
		}
	}
	
	@Override
	public final void onValueChanged(StepperPanel source, int value)
	{
		// Kept so that a refused frequency can be restored.
		int previousFrequency = this.frequency;
		// A source that is neither the signal nor the frequency stepper is treated as the masking
		// stepper.
		if (source == this.signalLevelSpinner)
		{
			this.signalLevel = value;
		}
		else if (source == this.frequencySpinner)
		{
			this.frequency = value;
		}
		else
		{
			this.maskingLevel = value;
		}

		// Clamp the levels to the limits of the current frequency; a zero signal limit rejects the frequency
		int index;
		for (index = 0; index < this.frequencies.length; ++index)
		{
			if (this.frequencies[index] == this.frequency)
			{
				// Example: frequencies {250, 500} with signalLimits {100, 0}; stepping from 250 to
				// 500 finds index 1 with limit 0, so the field and the stepper go back to 250. For
				// other sources, previousFrequency equals frequency, so this only sets the same
				// value again.
				if (this.signalLimits[index] == 0)
				{
					this.frequency = previousFrequency;
					this.frequencySpinner.setValue(previousFrequency);
				}
				else if (this.signalLimits[index] < this.signalLevel)
				{
					this.signalLevel = this.signalLimits[index];
					this.signalLevelSpinner.setValue(this.signalLevel);
				}

				// After a refusal, frequencies[index] no longer equals frequency, so this masking
				// clamp is skipped. Example: masking 90 where the limit is 80 becomes 80.
				if (this.frequencies[index] == this.frequency && this.maskingLimits[index] < this.maskingLevel)
				{
					this.maskingLevel = this.maskingLimits[index];
					this.maskingLevelSpinner.setValue(this.maskingLevel);
				}
				break;
			}
		}

		// Only the value of the stepper that fired is reported; a level lowered by the clamp above
		// shows on its stepper but is not sent to the listener.
		if (this.listener != null)
		{
			if (source == this.signalLevelSpinner)
			{
				this.listener.onLevelChanged(1, this.signalLevel);
			}
			else if (source == this.frequencySpinner)
			{
				this.listener.onLevelChanged(2, this.frequency);
			}
			else
			{
				this.listener.onLevelChanged(3, this.maskingLevel);
			}
		}
	}
	
	public final void refreshTransducers()
	{
		// Remembered so that it can be restored after the device list is rebuilt.
		String selected = (String) this.transducerCombo.getSelectedItem();
		// Emptying and refilling the list moves the selection. The transducer listener may then
		// run, storing a device for the current output and reporting onTransducerChanged.
		this.transducerCombo.removeAllItems();
		String[] devices = AudiogramHelper.availableDevices();
		int count = devices.length;
		for(int index = 0; index < count; ++index)
		{
			String device = devices[index];
			this.transducerCombo.addItem(device);
		}
		// Restores the earlier device if it is still listed; otherwise the selection stays where
		// refilling left it.
		this.transducerCombo.setSelectedItem(selected);
	}
	
	/**
	 * Colours the values by ear: 1 gives a navy signal and red masking, 2 the reverse, and any
	 * other value the text colour for both.
	 */
	public final void applyPreset(int preset)
	{
		if (preset == 1)
		{
			this.signalLevelSpinner.setValueColor(UiConstants.navyColor);
			this.maskingLevelSpinner.setValueColor(UiConstants.redColor);
		}
		else if (preset == 2)
		{
			this.signalLevelSpinner.setValueColor(UiConstants.redColor);
			this.maskingLevelSpinner.setValueColor(UiConstants.navyColor);
		}
		else
		{
			this.signalLevelSpinner.setValueColor(UiConstants.textColor);
			this.maskingLevelSpinner.setValueColor(UiConstants.textColor);
		}
	}
	
	/**
	 * Sets the level with no clamping and no report to the listener.
	 */
	public final void setSignalLevel(int level)
	{
		this.signalLevel = level;
		this.signalLevelSpinner.setValue(level);
	}
	
	/**
	 * Lowers only the masking level to the new frequency's limit; the signal level is not checked,
	 * and the frequency itself is not reported.
	 */
	public final void setFrequency(int frequency)
	{
		this.frequency = frequency;
		this.frequencySpinner.setValue(frequency);

		for (int index = 0; index < this.frequencies.length; ++index)
		{
			if (this.frequencies[index] == frequency)
			{
				if (this.maskingLimits[index] < this.maskingLevel)
				{
					this.maskingLevel = this.maskingLimits[index];
					this.maskingLevelSpinner.setValue(this.maskingLevel);

					// Example: masking 85 with a limit of 70 at the new frequency becomes 70 and
					// reports (3, 70).
					if (this.listener != null)
					{
						this.listener.onLevelChanged(3, this.maskingLevel);
						return;
					}
				}
				break;
			}
		}
	}
	
	/**
	 * The conduction changed: its signal limits replace the current ones.
	 */
	public final void setChannel(int conduction, int[] limits)
	{
		this.signalLimits = limits;
		// Clamping at once keeps the current levels inside the new limits without waiting for the
		// next stepper change.
		this.clampToLimits();
	}
	
	/**
	 * The signal type changed; null limits keep the current ones.
	 */
	public final void setSignalType(int signalType, int[] limits)
	{
		if (limits != null)
		{
			this.signalLimits = limits;
		}
		this.clampToLimits();
	}
	
	/**
	 * The masking noise changed; null limits keep the current masking limits.
	 */
	public final void setNoiseType(int noiseType, int[] limits)
	{
		if (limits != null)
		{
			this.maskingLimits = limits;
		}
		this.clampToLimits();
	}
	
	/**
	 * Lowers the signal and masking levels to the limits at the current frequency, as
	 * onValueChanged does, and reports each level that was lowered (codes 1 and 3). Limits shorter
	 * than frequencies, or a zero limit, leave the level as it is.
	 */
	private void clampToLimits()
	{
		for (int index = 0; index < this.frequencies.length; ++index)
		{
			if (this.frequencies[index] == this.frequency)
			{
				// Example: frequency 1000 at index 2, signal limit 110 and level 120 call
				// setSignalLevel(110) and report (1, 110); a 0 limit or an index past the array
				// end leaves 120.
				if (index < this.signalLimits.length && this.signalLimits[index] != 0 && this.signalLimits[index] < this.signalLevel)
				{
					this.setSignalLevel(this.signalLimits[index]);
					if (this.listener != null)
					{
						this.listener.onLevelChanged(1, this.signalLevel);
					}
				}
				// Checked separately from the signal, so one call can lower and report both
				// levels.
				if (index < this.maskingLimits.length && this.maskingLimits[index] != 0 && this.maskingLimits[index] < this.maskingLevel)
				{
					this.maskingLevel = this.maskingLimits[index];
					this.maskingLevelSpinner.setValue(this.maskingLevel);
					if (this.listener != null)
					{
						this.listener.onLevelChanged(3, this.maskingLevel);
					}
				}
				break;
			}
		}
	}
	
	public final String selectedTransducer()
	{
		return this.transducerCombo.getSelectedItem().toString();
	}
	
	/**
	 * 1 for AC1 and 2 for AC2, the same numbering as settings.outputMode and onOutputChanged.
	 */
	public final int selectedOutput()
	{
		return this.outputCombo.getSelectedIndex() + 1;
	}
}
