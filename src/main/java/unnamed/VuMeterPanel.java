package unnamed;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JPanel;

/**
 * VU meter display that shows a vertical bar graph with color-coded zones (green/orange/red) to indicate signal
 * strength.
 */
public final class VuMeterPanel extends JPanel {
  private final String title;
  private final Font font;

  int level = 0;

  private int floor = 20;
  private int reference = 40;

  byte[] samples;
  LevelCalculator calculator;

  /**
   * Creates a VU meter panel
   */
  public VuMeterPanel() {
    this.setVisible(false);
    this.title = AppConfig.getInstance().messages.getString("vu_meter");
    this.font = new Font("Segoe", Font.BOLD, 14);
    this.calculator = new LevelCalculator();
  }

  /**
   * Renders the vertical VU meter bar. Displays level in dB with color coding: red (highest), orange (medium),
   * green (lowest).
   */
  @Override
  public final void paintComponent(Graphics graphics) {
    super.paintComponent(graphics);
    Graphics2D graphics2d = (Graphics2D) graphics;
    graphics2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
    graphics.setFont(font);
    graphics.setColor(Color.white);
    graphics.fillRect(50, 5, 6, 80);
    graphics.setColor(Color.black);
    graphics.drawRect(50, 5, 6, 80);
    // The tick at y = 45 is the middle of the 5..85 bar. Because floor is kept 20 dB below
    // reference, a level equal to reference fills exactly to this tick, which is labelled "0".
    graphics.drawLine(45, 45, 50, 45);

    String message = "0";
    FontMetrics metrics = graphics.getFontMetrics();
    int padding = metrics.stringWidth(message) + 10;
    graphics.drawString(message, 50 - padding, 50);

    // Colour zones are relative to the reference: more than 10 dB above it is red, more than 5 dB
    // is orange.
    if (level > reference + 10)
      graphics.setColor(Color.red);
    else if (level > reference + 5)
      graphics.setColor(Color.orange);
    else
      graphics.setColor(Color.green);

    // The bar spans 40 dB above floor over 80 px. Floor 20 and level 40 give 40 px. A level below
    // floor gives a negative length, and AWT draws nothing for that.
    int length = (int) (80 * ((level - floor) / 40f));

    // Levels above the top of the range are drawn as a full bar instead of overflowing upward.
    if (length > 80)
      graphics.fillRect(51, 5, 5, 80);
    else
      graphics.fillRect(51, 5 + (80 - length), 5, length);

    graphics.setColor(Color.blue);
    graphics.drawString(title, 30, 100);
  }

  /**
   * Sets the target output level and adjusts meter range accordingly.
   *
   * @param outputLevel target output level in dB
   */
  public final void setReference(int outputLevel) {
    this.reference = outputLevel;
    // Keeps the reference at the middle tick of the 40 dB bar range.
    this.floor = (int) (outputLevel - 20f);
    this.repaint();
  }
}
