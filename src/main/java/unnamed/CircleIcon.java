/*
 * Paints a 15 by 15 pixel filled circle with antialiasing, green when built with true and dim gray
 * otherwise; the color is fixed once constructed.
 */
package unnamed;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.Icon;

final class CircleIcon implements Icon 
{
	private final Color color;

	public CircleIcon ( boolean isColored ) 
	{
		this.color = isColored ? UiConstants.greenColor : UiConstants.dimGray;
	}

	@Override
	public final void paintIcon ( Component cmp, Graphics g, int x, int y ) 
	{
		// Assumes a Graphics2D context, which is needed to turn on antialiasing for a smooth edge.
		Graphics2D g2d = (Graphics2D) g;
		g2d.setRenderingHint( RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON );
		g2d.setColor( this.color );
		g2d.fillOval( x, y, getIconWidth (), getIconHeight () );
	}
	@Override
	public final int getIconWidth () 
	{
		return 15;
	}
	@Override
	public final int getIconHeight () 
	{
		return 15;
	}
}
