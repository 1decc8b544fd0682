/*
 * Loads one image at construction and paints it unscaled in the middle of the panel, sizing the
 * panel to the image when it loads.
 */
package unnamed;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.JPanel;

/**
 * Panel showing one icon from the icons folder of the working directory at its own size, centred.
 * A missing or unreadable file leaves the panel empty.
 */
public final class ImagePanel extends JPanel {
    private BufferedImage image;

    public ImagePanel(String name) {
        try {
            // ImageIO.read throws for an unreadable file and returns null for an unknown format;
            // both leave image null.
            image = ImageIO.read(new File("icons", name));
        } catch (IOException e) {
            System.out.println("Icon not found: " + name);
        }
        // Without an image the panel keeps its default sizes.
        if (image != null) {
            Dimension size = new Dimension(image.getWidth(), image.getHeight());
            setPreferredSize(size);
            setMaximumSize(size);
        }
    }

    @Override
    protected final void paintComponent(Graphics g) {
        super.paintComponent(g);
        if (image != null) {
            // When the panel is smaller than the image the offsets go negative, so the image is
            // cropped evenly on both sides. For example, a 100-wide image in an 80-wide panel is
            // drawn at x -10.
            g.drawImage(image, (getWidth() - image.getWidth()) / 2, (getHeight() - image.getHeight()) / 2, null);
        }
    }
}
