package unnamed;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;

import javax.swing.JPanel;

/**
 * Draws the round camera button. Pressed state is handled through mouse events.
 */
public final class ShutterPanel extends JPanel {
  /**
   * Written by ShutterMouseAdapter; true between a left press and its release or exit.
   */
  boolean pressed;
  private final Image cameraIcon;
  /**
   * Must be assigned before the first click completes; the adapter calls it without a null check.
   */
  ShutterAction shutterListener;

  /**
   * Creates the shutter button panel.
   */
  public ShutterPanel() {
    this.cameraIcon = AudiogramHelper.loadIcon("camera.png");
    addMouseListener(new ShutterMouseAdapter(this));
    // Slightly larger than the 98 px circle so the outline is not clipped.
    this.setPreferredSize(new Dimension(100, 103));
  }

  /**
   * Paints a circular camera button.
   *
   * @param graphics the current graphics context
   */
  @Override
  public final void paintComponent(Graphics graphics) {
    super.paintComponent(graphics);
    Graphics2D graphics2d = (Graphics2D) graphics;
    graphics2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
    graphics2d.fillOval(0, 0, 98, 98);
    // The icon is drawn over the filled circle, offset 10, 9 from its corner.
    graphics2d.drawImage(cameraIcon, 10, 9, null);
  }
}
