/*
 * Copies the period field into the dialog's channelCount on each insert, removal or change, and
 * marks the settings changed. Empty text stores 0, so deleting all digits leaves channelCount at 0
 * until new digits arrive; digits beyond int range make parseInt throw NumberFormatException.
 */
package unnamed;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Listen to period field input events and update the settings
 */
final class PeriodListener implements DocumentListener
{
	private SettingsDialog settings;
	private WarblePanel panel;	

	/**
	 * Keep handles of panel and settings dialog
	 */
	PeriodListener(WarblePanel panel, SettingsDialog settings)
	{
		this.panel = panel;
		this.settings = settings;
	}
	
	public final void changedUpdate(DocumentEvent e) 
	{ 
		applyPeriod();
	}

	/**
	 * Delete text input event
	 */
	public final void removeUpdate(DocumentEvent e)
	{
		applyPeriod();
	}
	
	public final void insertUpdate(DocumentEvent e)
	{
		applyPeriod();
	}
	
	/**
	 * Store field value in settings, empty input as zero
	 */
	private void applyPeriod()
	{
		settings.settingsChanged = true;
		
		if (!panel.periodField.getText().isEmpty())
		{
			settings.channelCount = Integer.parseInt(panel.periodField.getText());
		}
		
		else
		{
			settings.channelCount = 0;
		}
	}
}
