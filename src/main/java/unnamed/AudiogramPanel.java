/*
 * Draws an audiogram on top of the inherited curve editor, with an optional summary table under
 * the plot and, in paint mode, overlay layers for shading, loss bands and a phoneme region.
 * paintComponent lets the superclass paint first and then adds the table, while paintOverlay draws
 * the overlay layers. Both read the inherited mode: 3 covers both ears, and any other value keeps
 * only series whose ear equals mode. The table height in bottomMargin must match that mode, which
 * updateBandHeight keeps in step. The setters only change flags and repaint.
 */
package unnamed;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.RenderingHints;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.ResourceBundle;

public final class AudiogramPanel extends CurveEditorPanel {

  /**
   * Shows the summary table under the chart. It is set through removeSelected, which also resizes
   * the table area.
   */
  private boolean showTable;

  /**
   * Master switch for paintOverlay; nothing in the overlay is drawn while it is false.
   */
  private boolean paintEnabled;

  /**
   * Adds the loss bands and their labels to the overlay, only while paintEnabled is on.
   */
  private boolean showGrid;

  /**
   * Adds the green phoneme region and its letters to the overlay, only while paintEnabled is on.
   */
  private boolean showPhonemes;

  public AudiogramPanel(String xTitle, String yTitle, int[] xValues, int[] yValues, boolean[] highlightBand, int[] threshold) {
    super(xTitle, yTitle, xValues, yValues, true, false, highlightBand, threshold, false);
  }

  /**
   * Recomputes bottomMargin before repainting, so the table area matches the current mode's row
   * count.
   */
  public final void removeSelected(boolean bo) {
    this.showTable = bo;
    updateBandHeight();
    repaint();
  }

  /**
   * Paint mode and editing exclude each other: turning it on hides the inherited guides and makes
   * the curves read-only, and turning it off restores both.
   */
  public final void setPaintEnabled(boolean bo) {
    this.paintEnabled = bo;
    showGuides = !bo;
    editable = !bo;
    repaint();
  }

  public final void setShowGrid(boolean bo) {
    this.showGrid = bo;
    repaint();
  }

  public final void setShowPhonemes(boolean bo) {
    this.showPhonemes = bo;
    repaint();
  }

  /**
   * Only forwards to the inherited showValues flag.
   */
  public final void setSelected(boolean bo) {
    showValues = bo;
    repaint();
  }

  @Override
  public final void paintComponent(Graphics g) {
    Graphics2D g2 = (Graphics2D) g;
    super.paintComponent(g);
    // The table is a rounded box 420 px wide, centred horizontally, starting 50 px below bottomY
    // and bottomMargin tall, with a label column followed by three equal data columns.
    if (showTable) {
      g2.setStroke(new BasicStroke(1f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
      g2.setFont(new Font("Segoe", Font.BOLD, 18));
      AppConfig c = AppConfig.getInstance();
      ResourceBundle lang = c.messages;
      String lbl_datos = lang.getString("data").toUpperCase(c.locale);
      Rectangle2D r = g2.getFontMetrics().getStringBounds(lbl_datos, g2);
      String lbl_dato1 = lang.getString("ear_left");
      String lbl_dato2 = lang.getString("ear_right");
      int wb1 = (int) r.getWidth();
      int wb2 = g2.getFontMetrics().stringWidth(lbl_dato1);
      int wb3 = g2.getFontMetrics().stringWidth(lbl_dato2);
      // In mode 3 the first column must also fit both ear labels; otherwise it only fits the data
      // label. In both cases 20 px of padding is added.
      int w1 = (int) (mode == 3 ? Math.max(Math.max(wb1, wb2), wb3) : r.getWidth()) + 20;
      int p1 = (int) r.getCenterY(), h = (int) r.getHeight();
      int x = getWidth() / 2 - 210, xf = x + 420;
      int y = (int) (bottomY + 50), yf = y + bottomMargin;
      // In mode 3, h2 splits the box into a header row and one row per ear. Otherwise it splits
      // into a header row and one value row.
      int w2, w3, w4, h2 = (yf - y) / (mode == 3 ? 3 : 2), w = xf - x;
      String lbl_pta_ac = lang.getString("pure_tone_ac").toUpperCase(c.locale), lbl_bc = lang.getString("pure_tone_bc").toUpperCase(c.locale), lbl_ai = lang.getString("data_articulation_index").toUpperCase(c.locale);
      int wa = g2.getFontMetrics().stringWidth(lbl_pta_ac) / 2, wb = g2.getFontMetrics().stringWidth(lbl_bc) / 2, wc = g2.getFontMetrics().stringWidth(lbl_ai) / 2;
      g2.setColor(UiConstants.shadowColor);
      g2.fillRoundRect(x, y, w, bottomMargin, 20, 20);
      g2.setColor(UiConstants.paleColor);
      // w2 and w3 are the absolute x positions of the two column separators
      w2 = (w4 = ((w - w1) / 3)) + w1 + x;
      // With w = 420 and w1 = 100, w4 is 106, so the separators sit at x + 206 and x + 312.
      w3 = (w4 << 1) + w1 + x;
      g2.drawLine(w2, y + 10, w2, yf - 10);
      g2.drawLine(w3, y + 10, w3, yf - 10);
      if (mode == 3) {
        String lbl_pta_ac1 = "", lbl_bc1 = "", lbl_ai1 = "", lbl_pta_ac2 = "", lbl_bc2 = "", lbl_ai2 = "";
        // Session 1 series fill the first and third columns and session 3 series fill the second.
        // Ear 1 goes to the navy row and every other ear to the red row. A later matching series
        // overwrites an earlier one, and a cell with no series stays an empty string.
        for (ThresholdSeries fil : points)
          if (fil.session == 1)
            if (fil.ear == 1) {
              lbl_pta_ac1 = pureToneAverage(fil.results);
              lbl_ai1 = articulationIndex(fil.results);
            } else {
              lbl_pta_ac2 = pureToneAverage(fil.results);
              lbl_ai2 = articulationIndex(fil.results);
            }
          else if (fil.session == 3)
            if (fil.ear == 1)
              lbl_bc1 = pureToneAverage(fil.results);
            else
              lbl_bc2 = pureToneAverage(fil.results);
        int wPta1 = g2.getFontMetrics().stringWidth(lbl_pta_ac1) / 2;
        int wBc1 = g2.getFontMetrics().stringWidth(lbl_bc1) / 2;
        int wAi1 = g2.getFontMetrics().stringWidth(lbl_ai1) / 2;

        int wPta2 = g2.getFontMetrics().stringWidth(lbl_pta_ac2) / 2;
        int wBc2 = g2.getFontMetrics().stringWidth(lbl_bc2) / 2;
        int wAi2 = g2.getFontMetrics().stringWidth(lbl_ai2) / 2;
        g2.drawLine(w1 + x, (yf - y) / 3 + y, xf - 10, (yf - y) / 3 + y);
        g2.drawLine(w1 + x, ((yf - y) / 3 << 1) + y, xf - 10, ((yf - y) / 3 << 1) + y);
        g2.setColor(UiConstants.textColor);
        // Each baseline is the row's middle plus half the text height, minus 2, which centres the
        // text vertically. Adding h2 or 2*h2 moves it down to the first or second ear row.
        g2.drawString(lbl_datos, x + w1 - wb1 - 10, y + h2 / 2 + h / 2 - 2);
        // Only the data label is bold; headers and values switch to the plain font.
        g2.setFont(new Font("Segoe", Font.PLAIN, 18));
        g2.drawString(lbl_pta_ac, w1 + x + w4 / 2 - wa + 2, y + h2 / 2 + h / 2 - 2);
        g2.drawString(lbl_bc, w2 + w4 / 2 - wb + 2, y + h2 / 2 + h / 2 - 2);
        g2.drawString(lbl_ai, w3 + w4 / 2 - wc + 2, y + h2 / 2 + h / 2 - 2);
        g2.setColor(UiConstants.navyColor);
        g2.drawString(lbl_dato1, w1 + x - wb2 - 10, y + h2 + h2 / 2 + h / 2 - 2);
        g2.drawString(lbl_pta_ac1, w1 + x + w4 / 2 - wPta1 + 2, y + h2 + h2 / 2 + h / 2 - 2);
        g2.drawString(lbl_bc1, w2 + w4 / 2 - wBc1 + 2, y + h2 + h2 / 2 + h / 2 - 2);
        g2.drawString(lbl_ai1, w3 + w4 / 2 - wAi1 + 2, y + h2 + h2 / 2 + h / 2 - 2);
        g2.setColor(UiConstants.redColor);
        g2.drawString(lbl_dato2, w1 + x - wb3 - 10, y + (h2 << 1) + h2 / 2 + h / 2 - 2);
        g2.drawString(lbl_pta_ac2, w1 + x + w4 / 2 - wPta2 + 2, y + (h2 << 1) + h2 / 2 + h / 2 - 2);
        g2.drawString(lbl_bc2, w2 + w4 / 2 - wBc2 + 2, y + (h2 << 1) + h2 / 2 + h / 2 - 2);
        g2.drawString(lbl_ai2, w3 + w4 / 2 - wAi2 + 2, y + (h2 << 1) + h2 / 2 + h / 2 - 2);
        g2.setColor(UiConstants.textColor);
      } else {
        String lbl_pta_ac1 = "", lbl_bc1 = "", lbl_ai1 = "";
        // Only series with ear equal to mode count here, so a single value row is filled.
        for (ThresholdSeries fil : points)
          if (fil.session == 1 && fil.ear == mode) {
            lbl_pta_ac1 = pureToneAverage(fil.results);
            lbl_ai1 = articulationIndex(fil.results);
          } else if (fil.session == 3 && fil.ear == mode)
            lbl_bc1 = pureToneAverage(fil.results);

        int wPta1 = g2.getFontMetrics().stringWidth(lbl_pta_ac1) / 2;
        int wBc1 = g2.getFontMetrics().stringWidth(lbl_bc1) / 2;
        int wAi1 = g2.getFontMetrics().stringWidth(lbl_ai1) / 2;
        g2.drawLine(w1 + x, (yf - y) / 2 + y, xf - 10, (yf - y) / 2 + y);
        g2.setColor(UiConstants.textColor);
        // This label spans both rows. Subtracting the bounds' centre, which is negative above the
        // baseline, centres it on the box's midline.
        g2.drawString(lbl_datos, x + 10, (yf - y) / 2f - p1 + y);
        g2.setFont(new Font("Segoe", Font.PLAIN, 18));
        g2.drawString(lbl_pta_ac, w1 + x + w4 / 2 - wa + 2, y + h2 / 2 + h / 2 - 2);
        g2.drawString(lbl_bc, w2 + w4 / 2 - wb + 2, y + h2 / 2 + h / 2 - 2);
        g2.drawString(lbl_ai, w3 + w4 / 2 - wc + 2, y + h2 / 2 + h / 2 - 2);
        // Values take the inherited color rather than the fixed per-ear colours used in mode 3.
        g2.setColor(color);
        g2.drawString(lbl_pta_ac1, w1 + x + w4 / 2 - wPta1 + 2, y + h2 + h2 / 2 + h / 2 - 2);
        g2.drawString(lbl_bc1, w2 + w4 / 2 - wBc1 + 2, y + h2 + h2 / 2 + h / 2 - 2);
        g2.drawString(lbl_ai1, w3 + w4 / 2 - wAi1 + 2, y + h2 + h2 / 2 + h / 2 - 2);
      }
    }
  }

  @Override
  public final void paintOverlay(Graphics2D g2) {
    if (paintEnabled) {
      // The phoneme area is filled first, so the grid, shading and letters all paint over it.
      if (showPhonemes) {
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2.setColor(new Color(0, 185, 0, 75));
        // Point coordinates are fractions of grid steps from leftX and topY, so the shape scales
        // with the chart.
        GeneralPath gp = new GeneralPath(GeneralPath.WIND_EVEN_ODD, 14);
        float x1 = leftX + stepX * 2, y1 = topY + stepY * 7.9f;
        float x2 = leftX + stepX * 11, y2 = topY + stepY * 6f;
        gp.moveTo(x1, y1);
        float[] px = {x1, leftX + stepX * 2, leftX + stepX * 4, leftX + stepX * 6, leftX + stepX * 8, leftX + stepX * 9, leftX + stepX * 10, leftX + stepX * 11, x2, leftX + stepX * 11, leftX + stepX * 10, leftX + stepX * 9, leftX + stepX * 8, leftX + stepX * 6, leftX + stepX * 4, leftX + stepX * 2};
        float[] py = {y1, topY + stepY * 11.7f, topY + stepY * 13.9f, topY + stepY * 13.1f, topY + stepY * 11f, topY + stepY * 10f, topY + stepY * 10f, topY + stepY * 10.1f, y2, topY + stepY * 4.1f, topY + stepY * 3.9f, topY + stepY * 4.1f, topY + stepY * 5.1f, topY + stepY * 7.3f, topY + stepY * 7.8f, topY + stepY * 3.8f};
        // Each listed point acts as a control point, and each segment ends at the midpoint to the
        // next point, which rounds every corner. The final curve ends midway between the last and
        // first points, and fill closes the path back to the start.
        for (int a = 1; a < px.length; a++)
          gp.quadTo(px[a - 1], py[a - 1], (px[a - 1] + px[a]) / 2, (py[a - 1] + py[a]) / 2);
        gp.quadTo(px[px.length - 1], py[py.length - 1], (px[0] + px[px.length - 1]) / 2, (py[0] + py[py.length - 1]) / 2);
        g2.fill(gp);
      }
      if (showGrid) {
        AppConfig.drawLossBands(g2, leftX, topY, stepY, rightX);
        AppConfig.drawLossLabels(g2, leftX, topY, stepY);
      }
      // Shading is drawn whenever paintEnabled is on, independent of the grid and phoneme flags.
      drawShadedAreas(g2);
      if (showPhonemes) {
        // The font is saved and restored afterwards, so later painting keeps its font.
        Font prev = g2.getFont();
        g2.setColor(new Color(0, 0, 0, 150));
        g2.setFont(new Font(g2.getFont().getFontName(), Font.BOLD, g2.getFont().getSize() + 3));
        g2.drawString("j", (int) (leftX + stepX * 1.9), (int) (topY + stepY * 10.2));
        g2.drawString("z", (int) (leftX + stepX * 2.7), (int) (topY + stepY * 7.1));
        g2.drawString("m", (int) (leftX + stepX * 2.7), (int) (topY + stepY * 10.2));
        g2.drawString("v", (int) (leftX + stepX * 3), (int) (topY + stepY * 7.1));
        g2.drawString("e", (int) (leftX + stepX * 3), (int) (topY + stepY * 13.1));
        g2.drawString("d", (int) (leftX + stepX * 3.1), (int) (topY + stepY * 10.2));
        g2.drawString("n", (int) (leftX + stepX * 3.1), (int) (topY + stepY * 11f));
        g2.drawString("ng", (int) (leftX + stepX * 3.06), (int) (topY + stepY * 11.6));
        g2.drawString("c", (int) (leftX + stepX * 3.16), (int) (topY + stepY * 12.4));
        g2.drawString("b", (int) (leftX + stepX * 3.4), (int) (topY + stepY * 10.2));
        g2.drawString("l", (int) (leftX + stepX * 3.4), (int) (topY + stepY * 13.1));
        g2.drawString("i", (int) (leftX + stepX * 4.7), (int) (topY + stepY * 10.2));
        g2.drawString("o", (int) (leftX + stepX * 4.7), (int) (topY + stepY * 11f));
        g2.drawString("r", (int) (leftX + stepX * 5.2), (int) (topY + stepY * 11f));
        g2.drawString("p", (int) (leftX + stepX * 6.4), (int) (topY + stepY * 6.8));
        g2.drawString("ch", (int) (leftX + stepX * 6.5), (int) (topY + stepY * 9));
        g2.drawString("h", (int) (leftX + stepX * 7), (int) (topY + stepY * 7.1));
        g2.drawString("sh", (int) (leftX + stepX * 7), (int) (topY + stepY * 9.9));
        g2.drawString("g", (int) (leftX + stepX * 7.5), (int) (topY + stepY * 8.1));
        g2.drawString("k", (int) (leftX + stepX * 9), (int) (topY + stepY * 7.9));
        g2.drawString("t", (int) (leftX + stepX * 9.4), (int) (topY + stepY * 9));
        g2.drawString("f", (int) (leftX + stepX * 10.5), (int) (topY + stepY * 6.2));
        g2.drawString("s", (int) (leftX + stepX * 10.7), (int) (topY + stepY * 6.8));
        g2.drawString("th", (int) (leftX + stepX * 10.9), (int) (topY + stepY * 6.2));
        g2.setFont(prev);
      }
    }
  }

  public final void updateBandHeight() {
    // 90 px fits three rows and 50 px fits two; paintComponent divides this height by 3 or 2 in
    // the same mode test.
    bottomMargin = mode == 3 ? 90 : 50;
  }

  /**
   * Scans the results in order and sums the high values at low 500, 1000 and 2000, returning as
   * soon as the third match is found. For example, 25, 30 and 30 give 85 / 3 = 28.33, which is
   * returned as "28 dB". A repeated frequency counts again, and fewer than three matches give "-".
   */
  private static String pureToneAverage(final ArrayList<Measurement> freqs) {
    int i = 0, b = 0;
    for (Measurement f : freqs) {
      if (f.low == 500 || f.low == 1000 || f.low == 2000) {
        i++;
        b += f.high;
        if (i == 3)
          return Math.round(b / 3f) + " dB";
      }
    }
    return "-";
  }

  private static String articulationIndex(final ArrayList<Measurement> freqs) {
    // Slots 0 to 4 hold the high values at 250, 500, 1000, 2000 and 4000. i counts matches rather
    // than distinct frequencies, so an unfilled slot stays 0.
    int[] tem = new int[5];
    int i = 0;
    for (Measurement f : freqs) {
      if (f.low == 250) {
        tem[0] = f.high;
        i++;
      } else if (f.low == 500) {
        tem[1] = f.high;
        i++;
      } else if (f.low == 1000) {
        tem[2] = f.high;
        i++;
      } else if (f.low == 2000) {
        tem[3] = f.high;
        i++;
      } else if (f.low == 4000) {
        tem[4] = f.high;
        i++;
      }
      // Once five matches are counted, each band's value is shifted by the three offset tables,
      // subtracted from b1, clamped to 0..30, weighted by d1 and summed.
      if (i == 5) {
        double[] a1 = {12.7, 7.5, 5.7, 2.5, -1.9}, a2 = {16.6, 17.2, 18.2, 20.2, 24}, b = {22.5, 25.5, 28.5, 31.5, 34.5};
        double[] b1 = {72.5, 74, 68, 62, 57};
        double[] d1 = {0.0024, 0.0048, 0.0074, 0.0109, 0.0078};
        double dd1 = 0, dip1;
        // With every value at 0, band 0 gives dip 18.6 and 72.5 - 18.6 = 53.9, clamped to 30. All
        // bands clamp the same way, so the sum is 30 × 0.0333 = 0.999, shown as "99.9%".
        for (int k = 0; k < 5; k++) {
          dip1 = (tem[k] + a1[k] - a2[k] + b[k]);
          dd1 += Math.max(Math.min(b1[k] - dip1, 30), 0) * d1[k];
        }
        // String.format uses the default locale, so the decimal separator follows it.
        return String.format("%.1f%%", dd1 * 100);
      }
    }
    return "-";
  }

  /**
   * For each visible series, shades the area between the chart's top edge and its curve with
   * translucent black.
   */
  private void drawShadedAreas(Graphics2D g2) {
    g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
    ArrayList<Measurement> results;
    Polygon mask;
    int x1, x2, y1;
    for (ThresholdSeries fil : points) {
      // Series with ear 3 and series with fewer than two points are skipped.
      if (mode == 3 || fil.ear == mode)
        if (fil.ear != 3 && (results = fil.results).size() > 1) {
          x1 = (int) leftX;
          x2 = (int) (leftX + stepX * 12);
          y1 = (int) topY;
          g2.setColor(new Color(0, 0, 0, 30));
          (mask = new Polygon()).addPoint(x2, y1);
          mask.addPoint(x1, y1);
          // findInterpolationIndex turns a value into a fractional axis index, and multiplying by
          // the step and adding the origin gives the pixel.
          mask.addPoint(x1, (int) (AudiogramUtil.findInterpolationIndex(yValues, results.get(0).high, true) * stepY + topY));
          for (Measurement f : results)
            mask.addPoint((int) (AudiogramUtil.findInterpolationIndex(xValues, f.low, true) * stepX + leftX), (int) (AudiogramUtil.findInterpolationIndex(yValues, f.high, true) * stepY + topY));
          mask.addPoint(x2, (int) (AudiogramUtil.findInterpolationIndex(yValues, results.get(results.size() - 1).high, true) * stepY + topY));
          g2.fillPolygon(mask);
        }
    }
  }
}
