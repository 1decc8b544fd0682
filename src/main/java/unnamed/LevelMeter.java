/*
 * Horizontal bar meter: a 24-pixel-high outline whose filled share is level out of 120, red when
 * level exceeds threshold and green otherwise, with the rest painted pale.
 */
package unnamed;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JPanel;

public final class LevelMeter extends JPanel {
    public double level = 20.0;
    public double threshold = 60.0;
    private int width = 50;

    @Override
    public final void paintComponent(Graphics graphics) {
        super.paintComponent(graphics);
        graphics.setColor(UiConstants.darkColor);
        graphics.drawRect(0, 0, this.width, 24);

        // The colour is chosen before level is clamped, so a level of 130 still compares as 130.
        if (this.level > this.threshold) {
            graphics.setColor(UiConstants.redAlertColor);
        } else {
            graphics.setColor(UiConstants.greenColor);
        }

        this.level = Math.min(this.level, 120d);
        // With width 50 and level 60, 50·60/120 = 25 pixels are filled; a level over 120 is stored
        // back as 120.
        int currentWidth = (int) (this.width * this.level / 120d);
        graphics.fillRect(1, 1, currentWidth - 1, 23);
        graphics.setColor(UiConstants.paleColor);
        graphics.fillRect(currentWidth + 1, 1, this.width - currentWidth - 1, 23);
    }

    @Override
    public final Dimension getPreferredSize() {
        Container parent = getParent();
        if (parent == null) {
            return new Dimension(50, 25);
        }

        // Painting uses the width set here: the parent's width minus one, or 50 until a parent
        // exists.
        this.width = parent.getWidth() - 1;
        return new Dimension(this.width, 25);
    }
}
