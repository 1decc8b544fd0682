/*
 * Paints a fixed 15 by 15 pixel filled circle, green when built with true and dim gray otherwise,
 * so a component can show one of two states as an icon.
 */
package unnamed;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.Icon;

final class DotIcon2 implements Icon {
	private final Color color;

	public DotIcon2(boolean green) {
		color = green ? UiConstants.greenColor : UiConstants.dimGray;
	}

	@Override
	public final void paintIcon(Component c, Graphics g, int x, int y) {
		Graphics2D g2d = (Graphics2D) g;
		// Antialiasing smooths the circle's edge, which at this small size would otherwise show
		// stepped pixels.
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2d.setColor(color);
		g2d.fillOval(x, y, getIconWidth(), getIconHeight());
	}

	@Override
	public final int getIconWidth() {
		return 15;
	}

	@Override
	public final int getIconHeight() {
		return 15;
	}

}
