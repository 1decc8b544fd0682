/*
 * Paints a filled, antialiased 15×15 circle at the given position, green when built active and dim
 * gray otherwise; the colour is fixed at construction, so a state change needs a new icon.
 */
package unnamed;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.Icon;

final class DotIcon implements Icon {
    private final Color color;

    public DotIcon(boolean active) {
        this.color = active ? UiConstants.greenColor : UiConstants.dimGray;
    }

    @Override
    public final void paintIcon(Component component, Graphics graphics, int x, int y) {
        Graphics2D g2 = (Graphics2D) graphics;
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2.setColor(this.color);
        g2.fillOval(x, y, getIconWidth(), getIconHeight());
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
