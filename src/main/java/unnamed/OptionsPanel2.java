package unnamed;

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
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

/*
 * The paired down controls visible on the HF test dialog contains: - header - stepping test level - stepping test frequency - button to switch the step size (1dB/5dB)
 */
public final class OptionsPanel2 extends JPanel implements ValueListener, ActionListener
{
	/**
	 * Tracks the slider values. selectedLevel may be lowered by the per-frequency cap in
	 * onValueChanged.
	 */
	int selectedLevel;
	int		    selectedFrequency;
	private int otherValue;

	private final JRadioButton	  radio1dB;
	private final JRadioButton	  radio5dB;
	final         StepperPanel    levelSlider;
	final         StepperPanel    frequencySlider;
	/**
	 * Used as a parallel array with levels: levels[i] is the highest level allowed at
	 * frequencies[i].
	 */
	final         int[]           frequencies;
	      int[]			          levels;
	private final JLabel          transducerLabel;
	final         JComboBox       outputCombo;

	GraphListener listener;


	public OptionsPanel2(int[] signalTypes, int[] frequencies, final boolean[] coarse, int[] levels, int initialLevel, int initalFrequency)
	{
		this.setLayout(new CompassLayout());

		this.selectedLevel = initialLevel;
		this.selectedFrequency = initalFrequency;
		this.otherValue = otherValue;
		this.frequencies = frequencies;
		this.levels =levels;

		/* big presentation level button */

		JPanel db_panel = new JPanel();
		db_panel.setLayout(new BoxLayout(db_panel, BoxLayout.LINE_AXIS));

		ButtonGroup group = new ButtonGroup();

		Font font = new Font("Segoe", Font.BOLD, 18);

		AppConfig config = AppConfig.getInstance();
		ResourceBundle strings = config.messages;

		JLabel db_label = new JLabel(strings.getString("db_increment"));
		db_label.setForeground(UiConstants.textColor);
		db_label.setFont(font);
		db_panel.add(db_label);
		db_panel.add(Box.createRigidArea(new Dimension(5, 5)));

		this.radio1dB = new JRadioButton("1dB");
		this.radio1dB.setForeground(UiConstants.textColor);
		this.radio1dB.setFont(font);
		this.radio1dB.addActionListener(this);
		this.radio1dB.setFocusable(false);
		db_panel.add(this.radio1dB);

		this.radio5dB = new JRadioButton("5dB");
		this.radio5dB.setForeground(UiConstants.textColor);
		this.radio5dB.setFont(font);
		// 5 dB is the initial step size. The button group keeps exactly one of the two radio
		// buttons selected.
		this.radio5dB.setSelected(true);
		this.radio5dB.addActionListener(this);
		this.radio5dB.setFocusable(false);
		db_panel.add(this.radio5dB);

		group.add(this.radio1dB);
		group.add(this.radio5dB);

		this.add(db_panel, "TopLeft");

		/* header */

		JLabel title = new JLabel(strings.getString("test_high_frequency").toUpperCase(config.locale), SwingConstants.CENTER);
		title.setFont(new Font("Segoe", Font.BOLD, 26));
		this.add(title, "TopCenter");

		/* outputDevice pane */

		FlowLayout flow = new FlowLayout(FlowLayout.RIGHT, 0, 0);

		JPanel outputPanel = new JPanel(flow);
		outputPanel.setBorder(new EmptyBorder(10, 0, 10, 0));

		Font bold = new Font("Segoe", Font.BOLD, 18);
		Font normal = new Font("Segoe", Font.PLAIN, 18);

		JLabel outputDevLabel = new JLabel(strings.getString("test_output").toUpperCase(config.locale));
		outputDevLabel.setForeground(UiConstants.textColor);
		outputDevLabel.setFont(bold);
		outputDevLabel.setPreferredSize(new Dimension(outputDevLabel.getPreferredSize().width, 30));
		outputPanel.add(outputDevLabel);

		outputPanel.add(Box.createRigidArea(new Dimension(5, 5)));

		this.outputCombo = new JComboBox<>(new String[] { strings.getString("output_ac1"), config.messages.getString("output_ac2") });
		// Output 1 maps to index 0 and output 2 to index 1.
		this.outputCombo.setSelectedIndex(AppState.settings.outputMode - 1);

		FontRenderer fontRenderer = new FontRenderer(this, bold, normal);

		this.outputCombo.setRenderer(fontRenderer);

		this.outputCombo.setFont(bold);
		this.outputCombo.setForeground(UiConstants.textColor);
		this.outputCombo.setFocusable(false);

		// Added after the initial selection, so setting that selection sends no notification. Only
		// SELECTED events are handled, because a change also fires DESELECTED for the old item.
		this.outputCombo.addItemListener(event ->
		{
			if (event.getStateChange() == ItemEvent.SELECTED)
				this.listener.onSelect(this.outputCombo.getSelectedIndex() + 1);
		});

		outputPanel.add(this.outputCombo);

		outputPanel.add(Box.createRigidArea(new Dimension(10, 1))); /* pad a bit on the right */

		/* transducer */

		JLabel transducerLabel = new JLabel(strings.getString("transducer").toUpperCase(config.locale));
		transducerLabel.setForeground(UiConstants.textColor);
		transducerLabel.setFont(bold);
		transducerLabel.setPreferredSize(new Dimension(transducerLabel.getPreferredSize().width, 30));
		outputPanel.add(transducerLabel);
		outputPanel.add(Box.createRigidArea(new Dimension(5, 5)));

		this.transducerLabel = new JLabel(config.hfTransducer);
		this.transducerLabel.setFont(bold);
		this.transducerLabel.setForeground(UiConstants.textColor);
		this.transducerLabel.setAlignmentX(LEFT_ALIGNMENT);

		outputPanel.add(this.transducerLabel);

		this.add(outputPanel, "TopRight");

		/* two stepping sliders */

		this.levelSlider = new StepperPanel("\u25bc", "\u25b2", "signal_level", "db", (AppState.settings.ear == 2) ? UiConstants.redColor : 
			UiConstants.navyColor, levels, initialLevel, new boolean[0], 0);

		this.levelSlider.listener = this;
		this.add(this.levelSlider, "BottomLeft");

		/* blank space between the two sliders */

		JPanel blank = new JPanel();
		this.add(blank, "BottomCenter");

		this.frequencySlider = new StepperPanel("\u25bc", "\u25b2", "frequency", "hz", UiConstants.textColor, frequencies, initalFrequency, coarse, 2);

		this.frequencySlider.listener = this;
		this.add(this.frequencySlider, "BottomRight");

		// Replaces the colour chosen from channelMode above with one based on the ear.
		this.setSliderColor(AppState.settings.ear);
	}


	/**
	 * Handle presses on the main signal level step size radio buttons.
	 *
	 * @param event   the button event.
	 */
	@Override
	public final void actionPerformed(ActionEvent event)
	{
		/* determine which slider/radiobutton has been clicked ... */

		if(event.getSource() == this.radio1dB)
		{
			// Any source other than radio1dB is treated as the 5 dB button.
			this.levelSlider.setCoarse(false);
			this.listener.onToggle(false);
		}
		else
		{
			this.levelSlider.setCoarse(true);
			this.listener.onToggle(true);
		}
	}


	/**
	 * Callback triggered when a value changes for one of the spinner controls.
	 *
	 * @param source  which control changed ...
	 * @param value   ... and its new value.
	 */
	@Override
	public final void onValueChanged(StepperPanel source, int value)
	{
		if(source == this.levelSlider)
			this.selectedLevel = value;
		else
		{
			if(source == this.frequencySlider)
				this.selectedFrequency = value;
			else
				this.otherValue = value;
		}

		/* cap the level at the limit for the selected frequency */

		for (int i = 0;i < frequencies.length;i++)
		{
			// The cap is applied after every change, so a frequency change can also lower the
			// level. For example, with levels[i] at 70 and the level at 80, the level becomes 70
			// and the slider follows. A frequency missing from the array leaves the level
			// unchanged.
			if (frequencies[i] == selectedFrequency)
			{		
				if (levels[i] < selectedLevel)
				{
					selectedLevel = levels[i];
					levelSlider.setValue(selectedLevel);
				}
				
				break;
			}
		}
		
		// The listener always receives the already capped level.
		if(this.listener != null)
		{
			// Code 1 carries the level and code 2 the frequency.
			if(source == this.levelSlider)
				this.listener.onRangeChanged(1, this.selectedLevel);
			else
				this.listener.onRangeChanged(2, this.selectedFrequency);
		}
	}


	/**
	 * Set the colour used to show the high frequency threshold levels.
	 *
	 * @param ear  1 selects navy, anything else red.
	 */
	public final void setSliderColor(int ear)
	{
		this.levelSlider.setValueColor(ear == 1 ? UiConstants.navyColor : UiConstants.redColor);
	}


	/**
	 * Programmatically set the detection threshold level, e.g. called by unattended procedures.
	 *
	 * @param level ...
	 */
	public final void setLevel(int level)
	{
		this.selectedLevel = level;
		this.levelSlider.setValue(level);
	}


	/**
	 * Programmatically set the detection threshold frequency, e.g. called by unattended procedures.
	 *
	 * @param frequency ...
	 */
	public final void setFrequency(int frequency)
	{
		this.selectedFrequency = frequency;
		this.frequencySlider.setValue(frequency);
	}


	/**
	 * Retrieve the screener outputDevice device currently selected.
	 *
	 * @return int  the outputDevice device (1 == AC1, 2 == AC2)
	 */
	public final int getOutputNumber()
	{
		// 1 for AC1, 2 for AC2.
		return this.outputCombo.getSelectedIndex() + 1;
	}
}
