/*
 * Unfocusable button whose ArrowIcon is painted to the button's own size, with tall vertical
 * margins.
 */
package unnamed;

import java.awt.Insets;

import javax.swing.JButton;

public final class CloseButton extends JButton
{
	public CloseButton(String tooltip)
	{
		// use drawn arrow icon
		setToolTipText(tooltip);
		setIcon(new ArrowIcon(this));
		setFocusable(false);
		setRequestFocusEnabled(false);
		setMargin(new Insets(8, 2, 8, 2));
	}
}
