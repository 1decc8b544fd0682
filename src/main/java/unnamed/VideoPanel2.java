/*
 * Paints one channel's picture according to a ViewState: a status icon for INIT and ERROR, the
 * channel name as a test pattern for TEST, and the latest decoded frame for ACTIVE and NO_IMAGE.
 * setFrame converts each JavaCV Frame to a BufferedImage, while setState, showTestPattern and
 * setTestHighlight change what is shown. Each setter stores its value and requests a repaint, and
 * paintComponent reads the stored state, image and highlight when Swing next paints.
 */
package unnamed;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

import javax.swing.JPanel;

import org.bytedeco.javacv.Frame;
import org.bytedeco.javacv.Java2DFrameConverter;

public final class VideoPanel2 extends JPanel {
    private final String text;
    private BufferedImage image;
    private final Java2DFrameConverter converter;
    /**
     * Set to FIT by the constructor; the field is final.
     */
    private final ScaleMode scaleMode; // Режим масштабирования
    private ViewState state;
    /**
     * When true, the test text is drawn green instead of grey.
     */
    private boolean testHighlight = false;

    public VideoPanel2(String text) {
        this.text = text;
        this.converter = new Java2DFrameConverter();
        this.setBackground(Color.BLACK);
        this.scaleMode = ScaleMode.FIT;
        this.state = ViewState.NO_IMAGE;
        // A 1x1 placeholder keeps image non-null with non-zero size, so the scale divisions in
        // paintComponent never divide by zero.
        this.image = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB);
    }


    @Override
    protected final void paintComponent(Graphics g) {
        super.paintComponent(g);


        int panelWidth = getWidth();
        int panelHeight = getHeight();
        double scale, scaleX, scaleY;
        int scaledWidth, scaledHeight;
        int offsetX, offsetY;
        BufferedImage drawableImage;
        Graphics2D gr = (Graphics2D) g;
        switch (state) {
            case INIT -> drawStatusScreen(g, "INITIALIZING");
            case ERROR -> drawStatusScreen(g, "ERROR");
            // Keeps showing whatever image was last set, fitted the same way as FIT; after
            // setFrame(null) that is the black 1x1 placeholder scaled to a square of the panel's
            // shorter side.
            case NO_IMAGE -> {
                drawableImage = this.image;
                scaleX = (double) panelWidth / drawableImage.getWidth();
                scaleY = (double) panelHeight / drawableImage.getHeight();
                scale = Math.min(scaleX, scaleY);
                scaledWidth = (int) (drawableImage.getWidth() * scale);
                scaledHeight = (int) (drawableImage.getHeight() * scale);
                offsetX = scaledWidth < panelWidth ? (panelWidth - scaledWidth) / 2 : 0;
                offsetY = scaledHeight < panelHeight ? (panelHeight - scaledHeight) / 2 : 0;
                gr.drawImage(drawableImage, offsetX, offsetY, scaledWidth, scaledHeight, this);
            }
            // Grey text normally, green (0,150,0) when highlighted. The width is measured after
            // the 100-point font is set, since g and gr are the same object, so the text centers
            // horizontally with its baseline at mid-height.
            case TEST -> {
                gr.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
                int colour = 150;
                if (testHighlight)
                    colour = 0;
                gr.setColor(new Color(colour, 150, colour));
                gr.setFont(new Font("Tahoma", Font.BOLD, 100));
                int textWidth = g.getFontMetrics().stringWidth(text);
                gr.drawString(text, panelWidth / 2 - (textWidth / 2), panelHeight / 2);
            }
            case ACTIVE -> {
                drawableImage = this.image;
                switch (this.scaleMode) {
                    // Example: a 640x480 frame in a 1920x1080 panel gives scales 3 and 2.25; the
                    // smaller, 2.25, yields 1440x1080 drawn at x offset 240, leaving black
                    // background strips at the sides.
                    case FIT -> {
                        // Масштабирование с сохранением пропорций
                        scale = Math.min((double) panelWidth / drawableImage.getWidth(),
                                (double) panelHeight / drawableImage.getHeight());
                        scaledWidth = (int) (drawableImage.getWidth() * scale);
                        scaledHeight = (int) (drawableImage.getHeight() * scale);
                        offsetX = (scaledWidth < panelWidth) ? (panelWidth - scaledWidth) / 2 : 0;
                        offsetY = (scaledHeight < panelHeight) ? (panelHeight - scaledHeight) / 2 : 0;
                        gr.drawImage(drawableImage, offsetX, offsetY, scaledWidth, scaledHeight, this);
                    }
                    // The larger scale fills the panel: the same frame scales by 3 to 1920x1440
                    // and is drawn at y offset -180, so equal strips are cut from top and bottom.
                    case CROP -> {
                        // Масштабирование с обрезкой
                        scale = Math.max((double) panelWidth / drawableImage.getWidth(),
                                (double) panelHeight / drawableImage.getHeight());
                        scaledWidth = (int) (drawableImage.getWidth() * scale);
                        scaledHeight = (int) (drawableImage.getHeight() * scale);
                        offsetX = (scaledWidth > panelWidth) ? (panelWidth - scaledWidth) / 2 : 0;
                        offsetY = (scaledHeight > panelHeight) ? (panelHeight - scaledHeight) / 2 : 0;
                        gr.drawImage(drawableImage, offsetX, offsetY, scaledWidth, scaledHeight, this);
                    }
                    case STRETCH -> // Масштабирование с растяжением
                            gr.drawImage(drawableImage, 0, 0, panelWidth, panelHeight, this);
                }
            }

        }
    }

    /**
     * Draws a light camera icon centered in the panel, two dark diagonals from corner to corner,
     * and the status text centered horizontally above the icon in the panel's own font. Only the
     * antialiasing hint is put back afterwards.
     */
    private void drawStatusScreen(Graphics g, String status) {
        Graphics2D g2d = (Graphics2D) g;
        Object savedAntialiasing = g2d.getRenderingHint(RenderingHints.KEY_ANTIALIASING);

        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        g2d.setBackground(Color.BLACK);
        g2d.fillRect(0, 0, getWidth(), getHeight());

        int cameraWidth = 70;
        int cameraHeight = 40;
        // Icon origin that centers its 70x40 box; in a 1920x1080 panel it starts at (925, 520).
        int x = (getWidth() - cameraWidth) / 2;
        int y = (getHeight() - cameraHeight) / 2;

        g2d.setStroke(new BasicStroke(2));
        g2d.setColor(Color.LIGHT_GRAY);

        g2d.fillRoundRect(x, y, cameraWidth, cameraHeight, 10, 10);

        g2d.setColor(Color.WHITE);
        g2d.fillOval(x + 5, y + 5, 30, 30);

        g2d.setColor(Color.LIGHT_GRAY);
        g2d.fillOval(x + 10, y + 10, 20, 20);

        g2d.setColor(Color.WHITE);
        g2d.fillOval(x + 12, y + 12, 16, 16);

        g2d.fillRoundRect(x + 50, y + 5, 15, 10, 5, 5);

        g2d.fillRect(x + 63, y + 25, 7, 2);
        g2d.fillRect(x + 63, y + 28, 7, 2);
        g2d.fillRect(x + 63, y + 31, 7, 2);

        g2d.setColor(Color.DARK_GRAY);
        g2d.setStroke(new BasicStroke(3));
        g2d.drawLine(0, 0, getWidth(), getHeight());
        g2d.drawLine(0, getHeight(), getWidth(), 0);

        FontMetrics metrics = g2d.getFontMetrics(getFont());
        int textWidth = metrics.stringWidth(status);
        int textHeight = metrics.getHeight();
        int textX = (getWidth() - textWidth) / 2;
        // The text baseline sits one font height above the icon's top edge.
        int textY = y - textHeight;

        g2d.setFont(getFont());
        g2d.setColor(Color.WHITE);
        g2d.drawString(status, textX, textY);

        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, savedAntialiasing);
    }


    public final void showTestPattern() {
        this.state = ViewState.TEST;
        this.repaint();
    }

    public final void setTestHighlight(boolean highlight) {
        this.testHighlight = highlight;
        this.repaint();
    }

    /**
     * Called from the playback thread for each image frame; a null or unconvertible frame is
     * replaced by a fresh 1x1 placeholder, keeping the invariant set in the constructor.
     */
    public final void setFrame(Frame frame) {
        if (frame != null) {
            image = converter.getBufferedImage(frame, 1.0, false, null);

            if (image == null) {
                image = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB);
            }
        } else {
            image = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB);
        }
        this.repaint();
    }

    /**
     * Changing state leaves the stored image alone, so switching back to ACTIVE or NO_IMAGE shows
     * the last frame until a new one arrives.
     */
    public final void setState(ViewState state) {
        this.state = state;
        this.repaint();
    }
}
