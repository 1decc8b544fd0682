/*
 * Lays out the calibration tab: top spacing, the meter graph, and a button that asks the graph's
 * calibrator for a new scale. The button stores that scale as the dialog's zoomFactor and repaints
 * the graph, which reads zoomFactor while painting.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public final class CalibrationPanel extends JPanel
{
	/**
	 * Parent settings dialog
	 */
	final SettingsDialog settings;
	
	/**
	 * Graph results panel
	 */
	private CalibrationGraphPanel graph;
	
	/**
	 * Define layout
	 */
	public CalibrationPanel(SettingsDialog owner)
	{
		setLayout(new BorderLayout());
		setBackground(Color.white);
		this.settings = owner;
		Box namePanel = Box.createVerticalBox(); 
		add(namePanel, BorderLayout.NORTH); 
		namePanel.setBackground(Color.white);
		namePanel.add(Box.createRigidArea(new Dimension(1, 80)));
		graph = new CalibrationGraphPanel(owner);
		namePanel.add(graph);
		namePanel.add(Box.createRigidArea(new Dimension(1, 10)));
		JPanel namePanel1 = new JPanel();
		namePanel1.setLayout(new FlowLayout(FlowLayout.LEFT));
		namePanel1.setBackground(Color.white);

		// calibrate scale
		JButton calibrate = new JButton(AppConfig.getInstance().messages.getString("vu_calibrate"));
		calibrate.addActionListener(ev -> 
		{
			// Set before the attempt, so the settings count as changed even when getScale throws
			// and zoomFactor keeps its old value.
			settings.settingsChanged = true;
			
			try
			{
				settings.zoomFactor = graph.calibrator.getScale();
			}
			
			catch (Exception ex)
			{
				JOptionPane.showMessageDialog(null, ex.getMessage(), AppConfig.getInstance().messages.getString("error"), JOptionPane.ERROR_MESSAGE);
			}
		
			// Runs on both success and failure, so the meter always matches the zoomFactor now
			// stored.
			graph.repaint();
		});
		
		namePanel1.add(calibrate);
		namePanel.add(namePanel1);
	}
}
