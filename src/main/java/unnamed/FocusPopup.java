package unnamed;

import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;

import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.Popup;

/**
 * Popup backed by an undecorated dialog that hides on Escape or focus loss. show() does nothing;
 * show(x, y) makes the dialog visible at a screen position.
 */
public final class FocusPopup extends Popup implements WindowFocusListener
{
	final JDialog dialog;
	/**
	 * true means the next focus loss hides the popup. false lets exactly one loss pass, then
	 * re-arms.
	 */
	boolean ignoreNextFocusLoss = true;
	PopupCloseListener closeListener;
	
	public FocusPopup(JPanel panel)
	{
		// create undecorated dialog window
		dialog = new JDialog();
		dialog.setUndecorated(true);
		dialog.setContentPane(panel);
		dialog.setMinimumSize(panel.getPreferredSize());
		dialog.addKeyListener(new EscapeKeyListener(this));
	}
	
	@Override
	public final void show()
	{
	}

	/**
	 * Shows the dialog with its top-left corner at the given screen position. From then on a
	 * focus loss or Escape hides it again.
	 */
	public final void show(int x, int y)
	{
		dialog.setLocation(x, y);
		dialog.removeWindowFocusListener(this);
		dialog.addWindowFocusListener(this);
		dialog.setVisible(true);
		dialog.requestFocus();
	}

	@Override
	public final void hide()
	{
		dialog.setVisible(false);
		dialog.removeWindowFocusListener(this);
		// The listener runs on every hide call, whether from Escape or from focus loss.
		if (closeListener != null)
			closeListener.onWindowClosed();
	}
	
	@Override
	public final void windowGainedFocus(WindowEvent event)
	{
	}
	
	@Override
	public final void windowLostFocus(WindowEvent event)
	{
		// hide when the flag is set, otherwise re-arm it for the next focus loss
		if (ignoreNextFocusLoss)
		{
			hide();
			return;
		}
		
		ignoreNextFocusLoss = true;
	}
}
