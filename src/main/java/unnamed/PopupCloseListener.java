package unnamed;

// Single method interface for a callback run when a popup window is hidden.
public interface PopupCloseListener
{
	/**
	 * Called from FocusPopup.hide on Escape or focus loss. Nothing stops it from running more than
	 * once.
	 */
	void onWindowClosed();
}
