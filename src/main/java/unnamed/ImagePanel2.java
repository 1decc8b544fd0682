/*
 * Paints one image so that the image point (offsetX, offsetY) sits at the panel's center,
 * recomputed from the current size on every repaint.
 */
package unnamed;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.LayoutManager;

import javax.swing.JPanel;

final class ImagePanel2 extends JPanel
{
    private Image image;
    private int offsetX;
    private int offsetY;
    
    ImagePanel2(final LayoutManager lm, final Image image, final int offsetX, final int offsetY) {
        super(lm);
        this.image = image;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }
    
    @Override
    public final void paintComponent(final Graphics g) {
        super.paintComponent(g);
        final Dimension d;
        // Example: a 200x100 panel with offsets 50 and 25 draws the image's top-left corner at
        // (50, 25).
        g.drawImage(this.image, (d = this.getSize()).width / 2 - this.offsetX, d.height / 2 - this.offsetY, null);
    }
}
