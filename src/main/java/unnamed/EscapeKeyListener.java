/*
 * Key listener that hides its FocusPopup when Escape is pressed; every other key is ignored.
 */
package unnamed;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

final class EscapeKeyListener extends KeyAdapter
{
	private FocusPopup popup;
	
	EscapeKeyListener(FocusPopup popup)
	{
		this.popup = popup;
	}
	
	@Override
	public final void keyPressed(KeyEvent event)
	{
		if (event.getKeyCode() == KeyEvent.VK_ESCAPE)
			popup.hide();
	}
}
