/*
 * Circular thumbnail of one otoscope image. The holder's raw bytes are decoded once at
 * construction and drawn clipped to a circle. The ring is navy for channel 1 and red otherwise. An
 * orange dot at the lower left marks a holder chosen for the report, and a green dot at the lower
 * right marks a selected one. The mouse handler changes the holder flags and channelColor and then
 * repaints, so every paint reads the current state.
 */
package unnamed;

import evertone.tests.otoscope.OtoscopeHolder;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.geom.Ellipse2D;
import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.JPanel;

public final class OtoscopeView extends JPanel {
    ImageViewListener listener;
    private final OtoscopeHolder holder;
    boolean dragging;
    Image image;
    Color channelColor;

    public OtoscopeView(JPanel parent, OtoscopeHolder otoscopeHolder) {
        holder = otoscopeHolder;
        this.addMouseListener(new OtoscopeMouseHandler(this, otoscopeHolder, parent));
        try {
            // An unreadable image is ignored and leaves image null.
            image = ImageIO.read(new ByteArrayInputStream(otoscopeHolder.image));
        } catch (IOException ignored) {
        }
        channelColor = holder.channel == 1 ? UiConstants.navyColor : UiConstants.redColor;
        this.setPreferredSize(new Dimension(100, 103));
    }

    @Override
    public final void paintComponent(Graphics g) {
        super.paintComponent(g);

        Graphics2D g2 = (Graphics2D) g;
        Ellipse2D.Double clipArea = new Ellipse2D.Double(2.0, 2.0, 94, 94);

        g2.setClip(clipArea);
        // The image is scaled to 98×98, but the clip keeps only the circle spanning 2 to 96 on
        // both axes. The clip is cleared before drawing the ring, so the 4-pixel stroke centred on
        // the same ellipse reaches from 0 to 98.
        g2.drawImage(image, 0, 0, 98, 98, null);
        g2.setClip(null);
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        g2.setStroke(new BasicStroke(4));
        g2.setColor(channelColor);
        g2.draw(clipArea);

        if (holder.report) {
            g2.setColor(Color.orange);
            // The 19-pixel markers at 78 end at 97, inside the 100×103 preferred size.
            g2.fillOval(0, 78, 19, 19);
        }

        if (holder.selected) {
            g2.setColor(Color.green);
            g2.fillOval(78, 78, 19, 19);
        }
    }
}
