/*
 * Shows a column of frequency buttons for calibration. Low and high radio buttons choose whether
 * the buttons carry the audiometric or the extended frequency list. A button click works out the
 * frequency from the button's index and the radio state, recolours all buttons through
 * selectFrequency, clamps the settings panel's level to that frequency's limit, stops playback and
 * disables Save on the controller. Button colours come from the data store: yellow where a stored
 * value exists for the current transducer and channel, purple for the selected frequency.
 * Transducer and mode lookups go through controller.settingsPanel, which must already be set
 * because the constructor clicks the 1 kHz button.
 */
package unnamed;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.util.ResourceBundle;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public final class CalibrationPanel3 extends JPanel {
	
	/** Current selected frequency */
	int frequency=1000;
	
	/**
	 * The radio pair in calibrationGroup: low means the buttons are labelled from
	 * audiometricFrequencies, high means from extendedFrequencies.
	 */
	private final JRadioButton lowButton;
	
	private final JRadioButton highButton;
	
	/**
	 * One button per audiometricFrequencies entry. The array index links a button to its frequency
	 * in either list.
	 */
	private final JButton[] frequencyButtons;
	
	private final CalibrationDialog controller;
	
	private final ButtonGroup calibrationGroup = new ButtonGroup();
	
	/**
	 * Look-and-feel background of the first button, captured before any recolouring and used to
	 * reset unmarked buttons.
	 */
	private final Color defaultBackground;
		
	public CalibrationPanel3(CalibrationDialog controller) {
		super();
		this.controller = controller;
		ResourceBundle messages = AppConfig.getInstance().messages;
		setLayout(new BoxLayout(this,BoxLayout.Y_AXIS));
		setBackground(Color.white);
		
		// Space
		add(Box.createRigidArea(new Dimension(10,20)));
		
		// Label
		final JPanel panelFreq = createRow();
		JLabel frequencyLabel = new JLabel(messages.getString("frequency_hz"));
		frequencyLabel.setFont(new java.awt.Font("Tahoma", Font.BOLD, 14));
		frequencyLabel.setForeground(Color.blue);
		panelFreq.add(frequencyLabel);
		
		// Frequency options from non standard to standard
		final JPanel freqTypeRow = createRow();
		lowButton =new JRadioButton(messages.getString("cali_low"));
		lowButton.setBackground(Color.white);
		lowButton.setSelected(true);
		calibrationGroup.add(lowButton);
		// The radio buttons call selectFrequency with a fixed value, 1000 or 9000, which relabels
		// the buttons for the new list. The highlight lands only on a button whose text equals
		// that value.
		lowButton.addActionListener(e -> {
			// cal config use low frequency
			controller.stopPlayback();
			selectFrequency(1000);
		});
		freqTypeRow.add(lowButton);
		
		highButton =new JRadioButton(messages.getString("cali_high"));
		highButton.setBackground(Color.white);
		highButton.setSelected(false);
		calibrationGroup.add(highButton);
		highButton.addActionListener(arg -> {
			// cal config use high frequency
			controller.stopPlayback();
			selectFrequency(9000);
		});
		freqTypeRow.add(highButton);
		
		// Frequency buttons
		frequencyButtons = new JButton[UiConstants.audiometricFrequencies.length];
		for (int i=0;i<frequencyButtons.length;i++) {
			int frequencyI = UiConstants.audiometricFrequencies[i];
			final JPanel buttonRow = createRow();
			add(buttonRow);
			final JButton button = new JButton(""+frequencyI);
			button.setAlignmentX(0.5f);
			button.setMaximumSize(new Dimension(100,20));
			button.setMinimumSize(new Dimension(100,20));
			button.setPreferredSize(new Dimension(100,20));
			button.addActionListener(arg -> {
				try {
					// get selected button
				    	final JButton button2 = (JButton)arg.getSource();
				    	// fall back to the highest extended frequency
				    	int newFrequency=UiConstants.extendedFrequencies[UiConstants.extendedFrequencies.length-1];
				    	// identify frequency for selected button
					for (int i1=0;i1<frequencyButtons.length;i1++)
						if (frequencyButtons[i1]==button2) {
							// select low frequency based on button index
							if (lowButton.isSelected())
								newFrequency = UiConstants.audiometricFrequencies[i1];
							else
								newFrequency = UiConstants.extendedFrequencies[i1];
							break;
						}
						// set new calibration frequency + volume
						selectFrequency(newFrequency);
					// If the current settings level exceeds what the new frequency allows, the
					// level is replaced by that frequency's maximum.
					if (!AudiogramHelper.isWithinMaxLevel(controller.settingsPanel.levelDb, newFrequency,
							getStoredValue(), getStoredMode(), isSpecialMode())) {
						// change set level to new frequency's max
						final int maxLevel = AudiogramHelper.limitForFrequency(newFrequency, getStoredValue(), getStoredMode(),
								isSpecialMode());
						controller.settingsPanel.setLevelDb(maxLevel);
					}
				    	// stop playback
					controller.stopPlayback();
					controller.setSaveEnabled(false);
					if(controller.settingsPanel != null)
						controller.settingsPanel.resetOnAction();
				} catch (Exception e) {
					JOptionPane.showMessageDialog(null,messages.getString("error_internal")+": "+e.getMessage(),AppConfig.getInstance().messages.getString("error"),JOptionPane.ERROR_MESSAGE);
				}
			});
			buttonRow.add(button);
			frequencyButtons[i]=button;
		}
		defaultBackground=frequencyButtons[0].getBackground();
		
		// doClick runs the click handler, so this highlights the button for the starting frequency
		// and also applies the level clamp and the playback reset. The high button stays disabled
		// afterwards.
		frequencyButtons[AudiogramHelper.frequencyIndex(frequency)].doClick(); // Select 1kHz
		setHighEnabled(false);
	}
	
	private JPanel createRow() {
		final JPanel panelFreq=new JPanel();
		panelFreq.setBackground(Color.white);
		panelFreq.setLayout(new FlowLayout());
		add(panelFreq);
		return panelFreq;
	}
	
	public final void syncSelection() {
		// The data store lookup's exception is ignored, so f falls back to the current frequency.
		int f=frequency;
		try {
			if (controller.settingsPanel.nbnButton.isSelected())
				f=AppState.dataStore.findOtherChannel(controller.settingsPanel.getTransducer(),frequency,controller.settingsPanel.rightChannel);
			else
				f=AppState.dataStore.findChannel(controller.settingsPanel.getTransducer(),frequency,controller.settingsPanel.rightChannel);
		} catch (Exception e) {}
		// Any frequency at or above the first extended frequency selects high. setSelected fires
		// no action event, so the radio listeners do not run here; the button click below relabels
		// the buttons and stops playback.
		if (f>=UiConstants.extendedFrequencies[0])
			highButton.setSelected(true);
		else
			lowButton.setSelected(true);
		// doClick resolves the frequency through the radio state set just above. The extended list
		// is shorter than the buttons.
		for (int i=0;i<frequencyButtons.length;i++)
			if (f==UiConstants.audiometricFrequencies[i] || (i<UiConstants.extendedFrequencies.length && f==UiConstants.extendedFrequencies[i]))
				frequencyButtons[i].doClick();
	}

	/**
	 * Forces the low selection without an action event, so the buttons keep their current labels
	 * until the next selectFrequency call.
	 */
	public final void setHighEnabled(final boolean b) {
		highButton.setEnabled(b);
		lowButton.setSelected(true);
	}
	
	/**
	 * Relabels first so that updateButton parses the text of the active list, and stores the
	 * frequency last.
	 */
	public final void selectFrequency(final int f) {
		updateButtonLabels(lowButton.isSelected());
		for (JButton button : frequencyButtons)
			updateButton(button,f);
		this.frequency=f;
	}
	
	private void updateButtonLabels(boolean lowSelected) {
		if (lowSelected) {
			// Frequencies the transducer cannot play (bone at 125 and 8000 Hz) stay disabled.
			for (int i=0;i<frequencyButtons.length;i++) {
				frequencyButtons[i].setText(""+UiConstants.audiometricFrequencies[i]);
				frequencyButtons[i].setEnabled(AudiogramHelper.limitForFrequency(UiConstants.audiometricFrequencies[i], getStoredValue(), getStoredMode(), isSpecialMode()) > 0);
			}
		} else {
			// Buttons at an index of extendedFrequencies.length or more get empty text and are
			// disabled. Low mode re-enables those the transducer can play.
			final int lowCount=UiConstants.extendedFrequencies.length;
			for (int i=0;i<frequencyButtons.length;i++) {
				// These buttons only get new text; their enabled state stays as it was.
				if (i<lowCount)
					frequencyButtons[i].setText(""+UiConstants.extendedFrequencies[i]);
				else {
					frequencyButtons[i].setText("");
					frequencyButtons[i].setEnabled(false);
				}
			}
		}
	}

	private void updateButton(final JButton button, final int selected) {
		final String txt=button.getText();
		// Blank high-mode buttons are skipped, so parseInt never sees empty text and those buttons
		// keep their colour.
		if (!txt.isEmpty()) {
			final int frequencyI=Integer.parseInt(txt);
			boolean b=false;
			// A lookup error shows one dialog per failing button and leaves b false, so that
			// button gets the default background.
			try {
				if (controller.settingsPanel.nbnButton.isSelected())
					b=measureLevelOther(controller.settingsPanel.getTransducer(),frequencyI,controller.settingsPanel.rightChannel);
				else
					b=measureLevel(controller.settingsPanel.getTransducer(),frequencyI,controller.settingsPanel.rightChannel);
			} catch (Exception e) {
				JOptionPane.showMessageDialog(null, e.getMessage(), AppConfig.getInstance().messages.getString("error"),
						JOptionPane.ERROR_MESSAGE);
			}
			button.setOpaque(true);
			if (b)
				button.setBackground(Color.yellow);
			else
				button.setBackground(defaultBackground);
			// The selection colour is applied last so that it overrides yellow.
			if(frequencyI == selected)
				// selected button highlight
				button.setBackground(new Color(0x9D7AEE));
			button.repaint();
		}
	}
	
	public final void setExtremesEnabled(boolean b) {
		// Toggles the buttons at the 125 Hz and 8000 Hz audiometric indexes, whichever list's
		// labels they show at the moment.
		frequencyButtons[AudiogramHelper.frequencyIndex(125)].setEnabled(b);
		frequencyButtons[AudiogramHelper.frequencyIndex(8000)].setEnabled(b);
	}
	
	/**
	 * Every button is set to yellow or the default colour, the selected one included, so the
	 * purple highlight is lost until the next updateButton.
	 */
	public final void highlightAll(final boolean b) {
		for (JButton button : frequencyButtons)
			highlightButton(button,b);
	}
	
	private void highlightButton(final JButton button, final boolean b) {
		if (b)
			button.setBackground(Color.yellow);
		else
			button.setBackground(defaultBackground);
	}

	public final void setAllEnabled(final boolean b) {
		for (JButton button : frequencyButtons)
			button.setEnabled(b);
	}

	/**
	 * These three helpers pass the settings panel's transducer code, active transducer and
	 * nbnButton state to the AudiogramHelper limit calls.
	 */
	private int getStoredValue() {
		return controller.settingsPanel.getTransducerCode();
	}

	private String getStoredMode() {
		return controller.settingsPanel.getActiveTransducer();
	}

	private boolean isSpecialMode() {
		return controller.settingsPanel.nbnButton.isSelected();
	}

	private static boolean measureLevel(String mode, int frequency, boolean special) throws Exception {
		// Whenever AppState.audioMode is not 0, no button is marked yellow. The third argument the
		// callers pass is settingsPanel.rightChannel.
		if (AppState.audioMode != 0)
			return false;
		return AppState.dataStore.isEnabled(mode, frequency, special);
	}

	private static boolean measureLevelOther(String mode, int frequency, boolean special) throws Exception {
		if (AppState.audioMode != 0)
			return false;
		// Used while nbnButton is selected; it asks isChannelReady instead of isEnabled.
		return AppState.dataStore.isChannelReady(mode, frequency, special);
	}
}
