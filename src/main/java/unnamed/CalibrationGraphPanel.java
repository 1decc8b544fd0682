/*
 * Draws a horizontal level meter: a black outline with a centre tick labelled "0", filled by a red
 * bar whose length follows the calibrator's level times the dialog's zoomFactor. CalibrationPanel
 * replaces zoomFactor and then repaints, so the bar is redrawn at the new scale.
 */
package unnamed;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;

import javax.swing.JPanel;

/**
 * Display graph for auditory calibration
 */
public final class CalibrationGraphPanel extends JPanel
{
	/**
	 * Parent settings dialog
	 */
	private SettingsDialog settings;

	/**
	 * Auditory calibration object
	 */
	final VuCalibration calibrator;

	/**
	 * Default constructor
	 */
	public CalibrationGraphPanel(SettingsDialog settings)
	{
		this.settings = settings;
		setBackground(Color.white);
		calibrator = new VuCalibration();
	}

	/**
	 * Paint level meter for current state
	 */
	@Override
	public final void paintComponent(Graphics g)
	{
		// base class
		super.paintComponent(g);
		Graphics canvas = g; 
		
		// measure tick marks
		Font defaultFont = g.getFont();
		canvas.setColor(Color.black);
		canvas.drawRect(5, 0, 200, 6);	
		canvas.drawLine(105, 6, 105, 11);
		
		// caption marker
		canvas.drawString("0", 102, 23);			
		canvas.setFont(defaultFont);
		
		// measured level
		canvas.setColor(Color.red);
		// Width is 200 * level * zoomFactor / 120, truncated to int: a product of 60 gives 100 px,
		// ending at the centre tick, and 120 spans the 200 px frame.
		canvas.fillRect(6, 1, (int) (200.0 * calibrator.level * settings.zoomFactor / 120.0), 5);
		
		// reduce font size by one point
		g.setFont(new Font(g.getFont().getFontName(), g.getFont().getStyle(), g.getFont().getSize() - 1));			
	}
}
