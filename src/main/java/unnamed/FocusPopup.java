package unnamed;

import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;

import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.Popup;

/**
 * Popup backed by an undecorated dialog that hides on Escape or focus loss. show does nothing; the
 * dialog is made visible through the dialog field.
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
