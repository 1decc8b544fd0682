/*
 * Icon that draws a FlatLaf arrow sized to its owning CloseButton, while reporting a fixed 11 by
 * 11 size to Swing.
 */
package unnamed;

import com.formdev.flatlaf.ui.FlatUIUtils;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.Icon;

final class ArrowIcon implements Icon
{
	private CloseButton button;
	
	public ArrowIcon(CloseButton button)
	{
		this.button = button;
	}
	
	@Override
	public final void paintIcon(Component comp, Graphics gr, int x, int y)
	{
		// The given x and y are ignored, so the arrow is centred over the button's full current
		// bounds.
		FlatUIUtils.paintArrow((Graphics2D) gr, 0, 0, button.getWidth(), button.getHeight(), 5, true, 11, 1.0F, 0.0F);
	}
	
	@Override
	public final int getIconWidth()
	{
		return 11;
	}
	
	@Override
	public final int getIconHeight()
	{
		return 11;
	}
}
