/*
 * Paints a vertical level meter whose 230-pixel scale spans 0 to 120. Other code sets value and
 * barHeight directly and then repaints. setMaxValue moves a limit marker, and the bar turns red
 * once value passes that limit.
 */
package unnamed;

import com.formdev.flatlaf.ui.FlatLineBorder;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.util.ResourceBundle;

import javax.swing.JPanel;

/**
 * A level meter panel used for the auto test.
 */

public final class MeterPanel extends JPanel
{	
	double value = 0.0;	
	/**
	 * Stays at 120 until setMaxValue is called. That matches markerY starting at 0, which puts the
	 * marker at the top of the scale.
	 */
	private double maxValue = 120.0;	
	private String maxLabel;
	private String label;	
	private int markerY;
	int barHeight;
	
	public MeterPanel()
	{
		this.setBackground(Color.white);
				
		FlatLineBorder border = new FlatLineBorder(new Insets(5, 5, 5, 5), UiConstants.lightGray, 1, 20);
		this.setBorder(border); 
				
		this.setPreferredSize(new Dimension(200, 340));
		
		/* Add text. */
		
		ResourceBundle strings = AppConfig.getInstance().messages;
		
		this.maxLabel = strings.getString("auto_meter_max");	
		this.label = strings.getString("auto_meter");	
	}
   
   @Override
   public final void paintComponent(Graphics graphics)
   {
       super.paintComponent(graphics);
       
       Graphics2D g2d = (Graphics2D)graphics;
       
       g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
       
       g2d.setColor(Color.black);
       g2d.drawRect(90, 50, 10, 230);
       
       // markerY is measured down from the top of the scale at y 50, so a higher limit sits nearer
       // the top.
       g2d.drawLine(85, 50 + this.markerY, 90, 50 + this.markerY); 
       
       g2d.drawString(this.maxLabel, 50, 50 + this.markerY + 5);

       Color barColor = UiConstants.greenColor;
       
       if(this.value > this.maxValue)
    	   barColor = UiConstants.redAlertColor;
               
       g2d.setColor(barColor);
       // The bar grows upward from the scale's bottom edge at y 280, one pixel inside the outline
       // on the left.
       g2d.fillRect(91, 50 + (230 - this.barHeight), 9, this.barHeight);
       
       /* Add some text. */

       g2d.setColor(Color.black);
       g2d.drawString(this.label, 20, 310);
   }
   
   /**
    * Set max value. Used to update maximum level for the frequency.
    */
   public final void setMaxValue(double maxValue)
   {
	   this.maxValue = maxValue;
	   // This maps 0 to 120 onto 230 to 0 pixels. For example, a maxValue of 60 gives 230 - 115 =
	   // 115, so the marker is drawn at y 165.
	   this.markerY = (int)(230 - (230*this.maxValue)/120);
	   
	   this.repaint();
   }	
}
