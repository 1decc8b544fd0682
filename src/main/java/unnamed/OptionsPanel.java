/*
 * Provides an empty white BorderLayout panel that keeps a reference to its SettingsDialog.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.JPanel;

public final class OptionsPanel extends JPanel
{
	/**
	 * Parent dialog
	 */
	final SettingsDialog settings;
	
	/**
	 * Define layout
	 */
	public OptionsPanel(SettingsDialog owner)
	{
		settings = owner;
		setLayout(new BorderLayout());
		setBackground(Color.white);
	}
}
