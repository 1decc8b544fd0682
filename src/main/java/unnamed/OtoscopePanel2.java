/*
 * Circular live-view panel. In the active state it paints the current image scaled to fit, clipped
 * to an ellipse and edged with a colored ring; other states show a camera icon with a message.
 * Mouse press, drag and wheel events turn into pan and zoom requests for zoomPanListener. A flash
 * started through fadeDirection advances one step per repaint, so it plays out as the capture
 * thread keeps repainting.
 */
package unnamed;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.geom.Ellipse2D;
import java.awt.image.BufferedImage;

import javax.swing.JPanel;

import org.bytedeco.javacv.Java2DFrameConverter;

public final class OtoscopePanel2 extends JPanel {
    /**
     * Also used by CameraController to turn grabbed frames into gamma-adjusted images.
     */
    final Java2DFrameConverter converter = new Java2DFrameConverter();

    /**
     * Replaced by the capture thread on each frame and read while painting.
     */
    BufferedImage image;
    @SuppressWarnings("UnusedAssignment")
    private FitMode fitMode = FitMode.FIT;
    private ViewState2 viewState = ViewState2.NO_CAM;

    /**
     * 1 brightens the flash, -1 fades it, 0 is idle. fadeAlpha moves by 0.25 per paint, so a flash
     * takes eight repaints: 0.25, 0.5, 0.75, 1.0, then 0.75, 0.5, 0.25, 0.
     */
    int fadeDirection = 0;
    private float fadeAlpha = 0.0f;

    Point dragOrigin;
    ZoomPanListener zoomPanListener;

    Color ringColor;

    public OtoscopePanel2() {
        image = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB); // Store as ARGB
        addMouseListener(new PanStartListener(this));
        addMouseMotionListener(new PanDragListener(this));
        // The rotation is negated, so turning the wheel away from the user, a negative rotation,
        // zooms in.
        addMouseWheelListener(e -> {
            if (zoomPanListener != null) zoomPanListener.panZoom(0, 0, -e.getWheelRotation());
        });

        ringColor = UiConstants.navyColor;
    }

    @Override
    protected final void paintComponent(Graphics graphics) {
        super.paintComponent(graphics);

        int panelWidth;
        int panelHeight;

        switch (viewState) {
            case ACTIVE:
                panelWidth = getWidth();
                panelHeight = getHeight();
                Graphics2D g2d = (Graphics2D) graphics;

                switch (fitMode) {
                    case FIT:
                        // Scales by the smaller ratio and centers the image. Example: a 360x360
                        // image in a 720x900 panel gives scale 2.0, a 720x720 draw and panY 90.
                        double tempScale = Math.min((double) panelWidth / image.getWidth(), (double) panelHeight / image.getHeight());
                        int scaledWidth = (int) (image.getWidth() * tempScale);
                        int scaledHeight = (int) (image.getHeight() * tempScale);
                        int panX = scaledWidth < panelWidth ? (panelWidth - scaledWidth) / 2 : 0;
                        int panY = scaledHeight < panelHeight ? (panelHeight - scaledHeight) / 2 : 0;

                        // The ellipse is inset by 3 pixels so the 6 pixel ring, centered on its
                        // edge, stays inside the drawn image.
                        Ellipse2D.Double clipShape = new Ellipse2D.Double(3+panX,3+panY,scaledWidth-6,scaledHeight-6);

                        g2d.setClip(clipShape);
                        g2d.drawImage(image, panX, panY, scaledWidth, scaledHeight, this);
                        g2d.setClip(null);
                        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
                        g2d.setColor(ringColor);
                        g2d.setStroke(new BasicStroke(6.0f));
                        g2d.draw(clipShape);

                        break;
                }

                // While a flash runs, a pale disc is painted over the image with the current
                // alpha, and painting returns without reaching the break.
                if (fadeDirection != 0) {
                    if (fadeDirection == 1) {
                        fadeAlpha += 0.25f;
                        if (fadeAlpha >= 1.0f) {
                            fadeDirection = -1;
                            fadeAlpha = 1.0f;
                        }
                    } else {
                        fadeAlpha -= 0.25f;
                        if (fadeAlpha <= 0.0f) {
                            fadeDirection = 0;
                            fadeAlpha = 0.0f;
                        }
                    }

                    g2d.setColor(UiConstants.paleColor);
                    g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_ATOP, fadeAlpha));
                    g2d.fillOval(0, 0, panelWidth, panelHeight);

                    return;
                }

                break;
            case NO_CAM:
                drawMessage(graphics, AppConfig.getInstance().messages.getString("otoscope_not_found"));

                break;
            case INIT:
                drawMessage(graphics, AppConfig.getInstance().messages.getString("otoscope_init"));

                break;
            case ERROR:
                drawMessage(graphics, AppConfig.getInstance().messages.getString("otoscope_error"));

                break;
        }
    }

    /**
     * Paints an oval over the panel, a 70x40 camera glyph in the center, an X across the middle
     * half of the panel, and the message centered horizontally one line above the glyph.
     */
    private void drawMessage(Graphics graphics, String message) {
        Graphics2D g2d = (Graphics2D) graphics;

        g2d.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        g2d.setBackground(Color.BLACK);
        g2d.fillOval(0,0,getWidth(),getHeight());

        int x = (getWidth() - 70) / 2;
        int y = (getHeight() - 40) / 2;

        g2d.setStroke(new BasicStroke(2));

        g2d.setColor(Color.LIGHT_GRAY);
        g2d.fillRoundRect(x, y, 70, 40, 10, 10);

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
        int pad = getWidth() / 4;
        int padY = getHeight() / 4;
        g2d.drawLine(pad, padY, getWidth() - pad, getHeight() - padY);
        g2d.drawLine(pad, getHeight() - padY, getWidth() - pad, padY);

        FontMetrics fm = g2d.getFontMetrics(getFont());
        int textWidth = fm.stringWidth(message);
        int textHeight = fm.getHeight();
        int textX = (getWidth() - textWidth) / 2;
        // The baseline sits one font height above the top of the glyph.
        int textY = y - textHeight;

        g2d.setFont(getFont());
        g2d.setColor(Color.WHITE);
        g2d.drawString(message, textX, textY);
    }

    /**
     * Copies any Image into an ARGB buffer so that paintComponent can read its width and height
     * when fitting it.
     */
    public final void setImage(Image image) {
        this.image = new BufferedImage(image.getWidth(null), image.getHeight(null), BufferedImage.TYPE_INT_ARGB);
        Graphics graphics = this.image.getGraphics();
        graphics.drawImage(image, 0, 0, null);
        graphics.dispose();
        repaint();
    }

    public final void setViewState(ViewState2 viewState) {
        this.viewState = viewState;
        repaint();
    }
}
