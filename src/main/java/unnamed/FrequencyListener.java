/*
 * Copies the frequency field into the dialog's sampleRate on every edit and flags the settings as
 * changed. Typed input is limited to digits by DigitsOnlyKeyAdapter; a number beyond int range
 * makes parseInt throw NumberFormatException out of the document event.
 */
package unnamed;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Listen to frequency field input events and update the settings
 */
final class FrequencyListener implements DocumentListener
{
	private SettingsDialog settings;
	private WarblePanel panel;	

	/**
	 * Keep handles of panel and settings dialog
	 */
	FrequencyListener(WarblePanel panel, SettingsDialog settings)
	{
		this.panel = panel;
		this.settings = settings;
	}
	
	public final void changedUpdate(DocumentEvent e) 
	{ 
		applyFrequency();
	}

	/**
	 * Delete text input event
	 */
	public final void removeUpdate(DocumentEvent e)
	{
		applyFrequency();
	}
	
	public final void insertUpdate(DocumentEvent e)
	{
		applyFrequency();
	}
	
	/**
	 * Store field value in settings, empty input as zero
	 */
	private void applyFrequency()
	{
		settings.settingsChanged = true;
		
		if (!panel.frequencyField.getText().isEmpty())
		{
			settings.sampleRate = Integer.parseInt(panel.frequencyField.getText());
		}
		
		else
		{
			// Clearing the field, for example while retyping, leaves sampleRate at 0 until a digit
			// arrives.
			settings.sampleRate = 0;
		}
	}
}
