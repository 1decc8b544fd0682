package unnamed;

import java.awt.Insets;

import javax.swing.JButton;

/**
 * Text button whose icon shows an on/off state. It never takes keyboard focus.
 */
public final class ToggleIconButton extends JButton {
	
	public ToggleIconButton(String resourceKey) {
		
		// Setup button text and initial icon
		setText(AppConfig.getInstance().messages.getString(resourceKey));
		setStateIcon(false);
		
		// The button never takes keyboard focus
		setFocusable(false);
		setRequestFocusEnabled(false);
		
		// Extra padding on the right side
		setMargin(new Insets(5, 5, 5, 10));
		
		// Rounded corners via FlatLaf
		putClientProperty("JButton.buttonType", "roundRect");
	}
	
	/**
	 * A new icon is created on every call.
	 */
	public void setStateIcon(boolean state) {
		// The icon is drawn according to the given state
		setIcon(new DotIcon(state));
	}
}
