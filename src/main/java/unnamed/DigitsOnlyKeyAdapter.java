/*
 * Filters typed keys for the numeric fields. Anything other than 0–9, backspace or delete beeps
 * and is consumed, so the field never inserts it.
 */
package unnamed;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 * Key press listener to prevent keying in non digits
 */
final class DigitsOnlyKeyAdapter extends KeyAdapter
{
	private WarblePanel panel;
	
	/**
	 * Keep handle of parent panel
	 */
	DigitsOnlyKeyAdapter(WarblePanel panel)
	{
		super();
		this.panel = panel;
	}
	
	/**
	 * Handle event when user is entering new key
	 */
	public final void keyTyped(KeyEvent e)
	{
		char c = e.getKeyChar();		
		
		if ((c < '0' || c > '9') && c != '\b' && c != '\177')
		{
			panel.getToolkit().beep();
			e.consume();
		}
	}
}
