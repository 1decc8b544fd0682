/*
 * Paints a filled, anti-aliased circle of one colour as a Swing icon. Width and height both report
 * the drawn diameter, so menus and labels reserve exactly the space of the dot.
 */
package unnamed;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.Icon;

public final class ColorDotIcon implements Icon {
    private final Color color;
    private final int diameter;

    public ColorDotIcon(Color color, int size) {
        this.color = color;
        // The dot is a fifth of the given size, truncated: 98 gives 19.6, so 19 pixels.
        this.diameter = (int) (size * 0.2F);
    }

    @Override
    public final void paintIcon(Component c, Graphics g, int x, int y) {
        Graphics2D g2 = (Graphics2D) g;
        g2.setColor(this.color);
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2.fillOval(x, y, this.diameter, this.diameter);
    }

    @Override
    public final int getIconWidth() {
        return this.diameter;
    }

    @Override
    public final int getIconHeight() {
        return this.diameter;
    }
}
