/*
 * Calls the owning MainWindow's shutdown when the user asks to close the window.
 */
package unnamed;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class WindowCloseListener extends WindowAdapter
{
	private MainWindow owner;
	
	WindowCloseListener(MainWindow owner)
	{
		this.owner = owner;
	}
	
	@Override
	public final void windowClosing(WindowEvent event)
	{
		owner.shutdown();
	}

}
