/*
 * A rounded blue button labeled from the "stimulus" message key, with a circle icon left of its
 * text that setIndicatorOn shows green when on and gray when off; it starts off.
 */
package unnamed;

import java.awt.Dimension;
import java.awt.Font;

import javax.swing.JButton;
import javax.swing.SwingConstants;

public final class StimulusButton extends JButton 
{
	public StimulusButton () 
	{
		super();
		
		 AppConfig appConfig = AppConfig.getInstance();
		 setText( appConfig.messages.getString( "stimulus" ) );
		 
		 Dimension dimension = new Dimension( 120, 30 );
		 setPreferredSize( dimension );
		 setMaximumSize( dimension );
		 
		 putClientProperty( "JButton.buttonType", "roundRect" );

	     setBackground  ( UiConstants.blueColor);
	     setForeground  ( UiConstants.lightColor );
	     setFont      ( new Font( "Segoe", Font.BOLD, 14 ) );
	     
	     setIndicatorOn (false);
	     setHorizontalAlignment (SwingConstants.LEFT);
	     setHorizontalTextPosition (SwingConstants.RIGHT);
	}
	public final void setIndicatorOn ( boolean isOn ) 
	{
		// CircleIcon's color is fixed at construction, so each change builds a new icon.
		setIcon( new CircleIcon( isOn ) );
	}
}
