/*
 * A fixed-width, unfocusable button labeled from the message bundle; setActive swaps between a
 * purple highlight and plain white, and the button starts inactive.
 */
package unnamed;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.JButton;

public final class LocalizedButton2 extends JButton 
{
	public LocalizedButton2 ( String key, int style, boolean multiline ) 
	{
		super();
		
		String text = AppConfig.getInstance().messages.getString( key );
		// Wrapping the text in HTML lets each newline in the message show as a centered line
		// break.
		if ( multiline ) text = "<html><center>" + text.replaceAll( "\\n", "<br>" ) + "</center></html>";
		
		setText( text );
		// The style argument is the height in pixels; the width is fixed at 110.
		setPreferredSize( new Dimension( 110, style ) );
		setMaximumSize( new Dimension( 110, style ) );
		setAlignmentX( Component.CENTER_ALIGNMENT );
		setFont( new Font( "Segoe", Font.BOLD, 14 ) );
		setActive( false );
		setFocusable( false );
	}
	
	public final void setActive( boolean state ) 
	{
		if ( state ) 
		{
			setBackground( UiConstants.purpleColor );
			setForeground( UiConstants.lightColor  );
		} 
		else 
		{
			setBackground( UiConstants.whiteColor  );
			setForeground( UiConstants.textColor   );
		}
	}
}
