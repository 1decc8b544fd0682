/*
 * Draws incoming WebRTC video frames in a square Swing component. renderFrame, called for each
 * frame, converts the I420 frame into the byte array behind a BufferedImage and asks for a
 * repaint. paintComponent scales that image to cover the component, crops whatever overflows and
 * can mirror it horizontally. The drawing geometry is cached and worked out again only when the
 * preferred size changes or renderFrame reports a new resolution through sizeChanged.
 */
package unnamed;

import dev.onvoid.webrtc.media.FourCC;
import dev.onvoid.webrtc.media.video.VideoBufferConverter;
import dev.onvoid.webrtc.media.video.VideoFrame;
import dev.onvoid.webrtc.media.video.VideoFrameBuffer;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Transparency;
import java.awt.color.ColorSpace;
import java.awt.image.BufferedImage;
import java.awt.image.ComponentColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.DataBufferByte;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;

import javax.swing.JComponent;

public final class VideoPanel extends JComponent {
    private final ComponentColorModel colorModel;
    private BufferedImage image;
    private byte[] pixels;

    private int lastWidth;
    private int lastHeight;
    private int frameWidth;
    private int frameHeight;

    private int drawWidth;
    private int drawHeight;
    private int offsetX;
    private int offsetY;
    private boolean sizeChanged;
    private final boolean mirrored;
    /**
     * Fraction of the parent's width used as the panel's side in getPreferredSize.
     */
    private float scale = 0;

    public VideoPanel(boolean mirrored, float scale) {
        this.scale = scale;
        setBackground(Color.BLACK);
        setDoubleBuffered(true);
        this.colorModel = new ComponentColorModel(ColorSpace.getInstance(
                ColorSpace.CS_sRGB), true, false, Transparency.OPAQUE, DataBuffer.TYPE_BYTE);

        // A 1×1 placeholder gives painting an image before the first frame, and frame sizes of -1
        // make renderFrame allocate on the first frame.
        this.image = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB);
        this.frameHeight = -1;
        this.frameWidth = -1;

        this.mirrored = mirrored;
    }

    @Override
    protected final void paintComponent(Graphics graphics) {
        super.paintComponent(graphics);

        Dimension dimension = getPreferredSize();

        if (lastWidth != dimension.width || lastHeight != dimension.height || sizeChanged) {
            lastWidth = dimension.width;
            lastHeight = dimension.height;
            sizeChanged = false;

            // Cover scaling: the larger ratio fills both dimensions, and this local scale shadows
            // the field. For a 400×400 panel and a 640×480 frame, the ratios 0.625 and 0.833 give
            // 0.833, a 533×400 image with offsetX (400−533)/2 = −66, so about 66 pixels are cut on
            // each side.
            double scaleX = (double) lastWidth / frameWidth;
            double scaleY = (double) lastHeight / frameHeight;

            double scale = Math.max(scaleX, scaleY);

            drawWidth = (int) (frameWidth * scale);
            drawHeight = (int) (frameHeight * scale);

            // Only an overflowing side is shifted to centre it; a side that fits stays at zero.
            offsetX = drawWidth > lastWidth ? (lastWidth - drawWidth) / 2 : 0;
            offsetY = drawHeight > lastHeight ? (lastHeight - drawHeight) / 2 : 0;

            // Mirroring moves the origin to the right edge and negates the width, so drawImage
            // draws right to left; in the example offsetX becomes 467 and drawWidth −533.
            if (mirrored) {
                offsetX = offsetX + drawWidth;
                drawWidth = -drawWidth;
            }
        }

        graphics.drawImage(image, offsetX, offsetY, drawWidth, drawHeight, null);
    }

    public final void renderFrame(VideoFrame frame) {
        VideoFrameBuffer frameBuffer = frame.buffer;

        // recreate the image buffer when the frame resolution changes.
        if (frameWidth != frameBuffer.getWidth() || frameHeight != frameBuffer.getHeight()) {
            frameWidth = frameBuffer.getWidth();
            frameHeight = frameBuffer.getHeight();
            sizeChanged = true;

            // Four interleaved bytes per pixel, matching the byte colour model with alpha built in
            // the constructor.
            WritableRaster raster = Raster.createInterleavedRaster(DataBuffer.TYPE_BYTE,
                    frameWidth, frameHeight, 4, null);

            this.image = new BufferedImage(colorModel, raster, false, null);

            DataBuffer dataBuffer = raster.getDataBuffer();
            // pixels is the raster's own backing array, so the conversion below writes straight
            // into the image without a copy.
            this.pixels = ((DataBufferByte) dataBuffer).getData();
        }

        try {
            // convert raw I420 video frame data to ABGR and write it into the image.
            VideoBufferConverter.convertFromI420(frameBuffer, pixels, FourCC.ABGR);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // initiate a repaint of this component.
        repaint();
    }

    @Override
    public final Dimension getPreferredSize() {
        Container parent = this.getParent();
        if (parent == null) {
            return new Dimension(50, 50);
        }

        // The side is the parent's width times scale, but never less than 200; a 600-pixel parent
        // with scale 0.25 gives 150, which is raised to 200.
        int size = Math.max((int)(parent.getWidth() * scale), 200);

        return new Dimension(size, size);
    }
}
