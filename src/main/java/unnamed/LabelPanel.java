/*
 * Paints a fixed label layout: a logo at the origin, a barcode image, the barcode text in the
 * default font, then two strings in bold 16-point SansSerif, all at absolute pixel coordinates
 * rather than through a layout manager. Every value is set once in the constructor and only read
 * while painting.
 */
package unnamed;

import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

import javax.swing.JPanel;

final class LabelPanel extends JPanel {

    private Image logo;
    private BufferedImage barcodeImage;
    private String barcodeText;
    private String snText;
    private String passcode;

    LabelPanel(Image logo, BufferedImage barcodeImage, String barcodeText, String snText, String passcode) {
        super();
        this.logo = logo;
        this.barcodeImage = barcodeImage;
        this.barcodeText = barcodeText;
        this.snText = snText;
        this.passcode = passcode;
    }

    @Override
    public final void paintComponent(Graphics g) {
        // Lets the superclass fill the background first, so the drawing below lands on a cleared
        // panel.
        super.paintComponent(g);

        final Graphics2D g2d = (Graphics2D) g;
        g2d.setRenderingHint(RenderingHints.
                KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);

        // The logo is drawn first so the barcode and text painted afterwards sit on top of it.
        g2d.drawImage(logo, 0, 0, null);
        g2d.drawImage(barcodeImage, 100, 315, null);
        g2d.drawString(barcodeText, 115, 360);
        // The bold font is set only after the barcode text is drawn, so only the last two strings
        // use it.
        g2d.setFont(new Font("SansSerif", Font.BOLD, 16));
        g2d.drawString(snText, 110, 396);
        g2d.drawString(passcode, 280, 395);

    }
}
