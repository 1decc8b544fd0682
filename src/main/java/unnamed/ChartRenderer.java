/*
 * Paints an audiogram-style chart: drawFrame lays out the caption, axis titles, grid and axis
 * labels, and the draw methods plot each series of measurements as markers joined by line
 * segments. Positions come from AudiogramUtil.findInterpolationIndex against the stored x and y
 * value tables, scaled and offset by the caller, so the frame and the curves line up only when
 * both are given the same scale and origin. setCaption must be called before drawFrame, which
 * reads the caption without a null check. The package-visible highIntensity flag is read on every
 * frame.
 */
package unnamed;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import javax.imageio.ImageIO;

public final class ChartRenderer {  //drawing chart labels, grids, audiogram curves
    /**
     * Axis value tables; a point's screen position is its fractional index in these tables times
     * the scale, not the raw value.
     */
    private final int[] xValues;
    private final int[] yValues;
    /**
     * One flag per vertical grid line drawn (the odd x indices), in order; indices past its end
     * count as visible.
     */
    private final boolean[] gridVisible;
    private final String rightTitle;
    private final String leftTitle;
    private String caption;
    private Color captionColor;
    /**
     * When set, drawFrame adds a warning text and icon near the top-right corner.
     */
    boolean highIntensity;
    /**
     * Passed to findInterpolationIndex for the y axis only; the x axis always passes true.
     */
    private final boolean mirrored;

    /**
     * Keeps the caller's arrays by reference, so later changes to them show up in the next paint.
     */
    public ChartRenderer(String right, String left, int[] x, int[] y, boolean[] grid, boolean mirrored) {
        rightTitle = right;
        leftTitle = left;
        xValues = x;
        yValues = y;
        gridVisible = grid;
        this.mirrored = mirrored;
    }

    /**
     * An empty key gives an empty caption, which drawFrame skips; any other key is looked up in
     * the message bundle, which throws if the key is absent.
     */
    public final void setCaption(String key, Color c) {
        caption = !key.isEmpty() ? AppConfig.getInstance().messages.getString(key) : "";
        captionColor = c;
    }

    public final void drawFrame(Graphics2D g2, float left, float right, float top, float bottom,
                                float xScale, float yScale, LevelPair levels, Font captionFont, Font labelFont) {//draws chart layout
        if (!caption.isEmpty()) {
            g2.setColor(captionColor); g2.setFont(captionFont);
            FontMetrics fm = g2.getFontMetrics();
            // Centers the caption between left and right and puts its baseline half a text height
            // above top.
            int cx = (int) (left + (right - left) / 2 - fm.stringWidth(caption) / 2.0f);
            int cy = (int) top - fm.getHeight() / 2;
            g2.drawString(caption, cx, cy);
        }
        g2.setColor(UiConstants.textColor); g2.setFont(labelFont);

        FontMetrics fm = g2.getFontMetrics();
        // Right-aligns the warning text to the plot's right edge; the icon sits 32 pixels to its
        // left.
        int warnX = (int) (right - fm.stringWidth("High Intensity"));
        if (highIntensity) {
            try {
                g2.drawString("High Intensity", warnX, 32);
                // The icon is read from disk on every paint; if reading fails the exception is
                // dropped, with the text already drawn.
                g2.drawImage(ImageIO.read(new File("icons/warning.png")), null, warnX - 32, 10);
            } catch (IOException ignored) {}
        }

        // Separate copies carry the grid colors, so g2 stays in the text color for the numeric
        // labels.
        Graphics gLine1 = g2.create(), gLine2 = g2.create();
        gLine1.setColor(UiConstants.lightGray); gLine2.setColor(UiConstants.mediumGray);

        // Half the ascent minus two roughly centers each y label on its grid line.
        int offset = fm.getAscent() / 2 - 2;
        int h = fm.getHeight();
        int tx = (int) (right - fm.stringWidth(rightTitle) + 5);

        gLine2.drawString(leftTitle, (int) left - 25, (int) top - fm.getHeight() / 2);
        gLine2.drawString(rightTitle, tx, (int) bottom + 2 * h);

        // -1 matches no index, so without levels nothing is suppressed; with levels the selected
        // column and row lose their grid line or get only a short tick.
        float selectedX = -1, selectedY = -1;
        if (levels != null) {// mark selected
            selectedX = levels.first; selectedY = levels.second;
        }

        // Vertical grid lines
        boolean skip = false; int gridIndex = 0;
        // Light vertical lines go only at odd x indices (1, 3, 5, ...), since even indices get
        // labelled ticks in the later loop. gridIndex counts the odd indices, so gridVisible[0]
        // governs index 1 and gridVisible[1] index 3.
        for (int i = 0; i < xValues.length; i++) {
            if (skip) {
                if ((gridVisible.length <= gridIndex || gridVisible[gridIndex]) && selectedX != i) {
                    int x = (int) (i * xScale + left);
                    gLine1.drawLine(x, (int) top, x, (int) bottom);
                }
                gridIndex++;
            }
            skip = !skip;
        }

        // Horizontal grid lines
        skip = false;
        for (int i = 0; i < yValues.length; i++) {
            int y = (int)(i * yScale + top);
            // Even y indices get a number and a medium-gray line starting 5 pixels left of the
            // plot, shrunk to that 5-pixel tick at the selected row; odd indices get a light line,
            // left out at the selected row.
            if (!skip) {
                String label = String.valueOf(yValues[i]);
                g2.drawString(label, left - fm.stringWidth(label) - 10.0f, y + offset);
                gLine2.drawLine((int) (left - 5.0f), y,
                                (int) (selectedY != i ? right : left), y);
            } else if (selectedY != i) {
                gLine1.drawLine((int) left, y, (int) right, y);
            }
            skip = !skip;
        }

        // X-axis labels
        skip = false;
        for (int i = 0; i < xValues.length; i++) {
            if (!skip) {
                int x = (int) (i * xScale + left);
                String label;
                int val = xValues[i];
                // Values of 1000 and up are shown in thousands: 500 gives "500", 2000 gives "2k",
                // 1500 gives "1.5k", with the decimal mark of the default locale.
                if (val < 1000) label = String.valueOf(val);
                else if (val / 1000.0f % 1 == 0) label = (int) (val / 1000.0f) + "k";
                else label = String.format("%.1f", val / 1000.0f) + "k";
                
                g2.drawString(label, x - fm.stringWidth(label) / 2, bottom + fm.getAscent() + 7.0f);
                // A medium-gray line runs from top to 5 pixels below the plot; at the selected
                // column only the 5-pixel tick below bottom is drawn.
                gLine2.drawLine(x, (int) (selectedX != i ? top : bottom), x, (int) bottom + 5);
            }
            skip = !skip;
        }
    }

    /**
     * Draws every series of a grid of rows as a dark-gray layer shifted 3 pixels, labelled with
     * its row number. A series is drawn only if non-empty, of session 1 with showStandard or
     * session 3 with showIntensified, and with ear equal to lineStyle, where lineStyle 3 admits
     * every ear.
     */
    public final void drawAllCells(Graphics2D g2, ThresholdSeries[][] series, float xScale, float xOffset, float yScale, float yOffset,
                                   int lineStyle, int markerSize, boolean showStandard, boolean showIntensified) {
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        int frequencyIndex = 0;
        for (ThresholdSeries[] frequencyRow : series) {
            // Incremented before the inner loop, so the first row is labelled 1.
            frequencyIndex++;

            for (ThresholdSeries s : frequencyRow) {
                if ((showStandard && s.session == 1 || showIntensified && s.session == 3)
                        && !s.results.isEmpty() && (lineStyle == s.ear || lineStyle == 3)) {
                    drawLayer(g2, s, xScale, xOffset, yScale, yOffset, 2, 0, markerSize, frequencyIndex);
                }
            }
        }
    }

    /**
     * Draws one row of series in ear colors, with the series whose session equals highlightType
     * drawn last so they sit on top. labelIndex reaches drawLayer as the marker size, and no index
     * labels are drawn.
     */
    public final void drawCellRow(Graphics2D g2, ThresholdSeries[] series, float xScale, float xOffset, float yScale, float yOffset,
                                  int highlightType, int markerType, int dataType, boolean drawLabel, int labelIndex) {
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        ArrayList selected = new ArrayList();
        if (dataType == 3) {
            // With dataType 3 every series is drawn; when markerType is not 2 each adjacent pair
            // is visited swapped, so for n = 5 the order is 1, 0, 3, 2, 4, with index 5 equal to n
            // pulled back to 4. With markerType 2 the order is natural.
            int offset = markerType == 2 ? 0 : 1;
            int n = series.length;

            for (int i = 0, idx; i < n; i++) {
                idx = i % 2 == 0 ? i + offset : i - offset;
                if (idx == n) idx--;

                ThresholdSeries s;
                if ((s = series[idx]).session == highlightType) {
                    selected.add(s);
                } else {
                    drawLayer(g2, s, xScale, xOffset, yScale, yOffset, 0, 0, labelIndex, -1);
                }
            }

            // Highlighted series get the white-backed outline only when drawLabel is set and the
            // ear matches markerType, or either is 3; otherwise they are drawn plain.
            for (Iterator it = selected.iterator(); it.hasNext(); ) {
                ThresholdSeries series2 = (ThresholdSeries) it.next();
                if (drawLabel && (markerType == series2.ear || series2.ear == 3 || markerType == 3)) {
                    drawCellLayers(g2, series2, xScale, xOffset, yScale, yOffset, labelIndex);
                } else {
                    drawLayer(g2, series2, xScale, xOffset, yScale, yOffset, 0, 0, labelIndex, -1);
                }
            }

        } else {
            // Other data types keep only series whose ear equals dataType; if several match
            // highlightType, only the last one found is kept and drawn.
            ThresholdSeries main = null;

            for (ThresholdSeries series2 : series) {
                if (dataType != series2.ear) continue;

                if (series2.session == highlightType) {
                    main = series2;
                } else {
                    drawLayer(g2, series2, xScale, xOffset, yScale, yOffset, 0, 0, labelIndex, -1);
                }
            }

            // Drawn after all the others so it is on top.
            if (main != null) {
                if (drawLabel) {
                    drawCellLayers(g2, main, xScale, xOffset, yScale, yOffset, labelIndex);
                } else {
                    drawLayer(g2, main, xScale, xOffset, yScale, yOffset, 0, 0, labelIndex, -1);
                }
            }
        }
    }

    /**
     * Paints the series twice: first in white with stroke index 2, then in its ear color with
     * stroke index 1 over the white.
     */
    private void drawCellLayers(Graphics2D g2, ThresholdSeries series, float xScale, float xOffset, float yScale, float yOffset, int markerSize) {
        drawLayer(g2, series, xScale, xOffset, yScale, yOffset, 1, 2, markerSize, -1);
        drawLayer(g2, series, xScale, xOffset, yScale, yOffset, 0, 1, markerSize, -1);
    }

    /**
     * layer 0 uses the ear color (ear 1 navy, ear 2 red, any other black), layer 1 white, and
     * layer 2 dark gray shifted 3 pixels right and down as a shadow. An index of -1 means no
     * label.
     */
    private void drawLayer(Graphics2D g2, ThresholdSeries series, float xScale, float xOffset, float yScale, float yOffset,
                       int layer, int strokeIndex, int markerSize, int index) {
        ArrayList results = series.results;
        Color color;
        int x2 = 0, y2 =0;
        int offset = 0;
        boolean start = true;

        if (layer == 1) {
            color = Color.WHITE;
        } else if (layer == 2) {
            color = Color.DARK_GRAY;
            offset = 3;
        } else {
            if (series.ear == 1) {
                color = UiConstants.navyColor;
            } else if (series.ear == 2) {
                color = UiConstants.redColor;
            } else {
                color = Color.BLACK;
            }
        }

        g2.setColor(color);
        BasicStroke stroke = new BasicStroke(AudiogramUtil.getStrokeWidth(strokeIndex), BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND);

        // Iterate over all Measurement in the series
        for (Iterator it = results.iterator(); it.hasNext(); ) {
            Measurement m = (Measurement) it.next();
            g2.setStroke(stroke);

            // Calculate current coordinates
            int x = (int) (AudiogramUtil.findInterpolationIndex(xValues, m.low, true) * xScale + xOffset) + offset;
            int y = (int) (AudiogramUtil.findInterpolationIndex(yValues, m.high, mirrored) * yScale + yOffset) + offset;

            // start means there is no point to connect from: the first ready point only clears it
            // and a point that is not ready sets it again, so the curve breaks around every
            // unready point. A ready point marked done is not joined to the one before it.
            if (start) {
                if (m.ready) start = false; // First point found
            } else if (m.ready) {
                if (!m.done) {
                    // Connect to the previous point, leaving a gap of the marker radius at both ends
                    float dxx = x - x2;
                    float dyy = y - y2;
                    float z = Math.abs(dyy) + Math.abs(dxx);
                    dxx /= z;
                    dyy /= z;
                    float dx;
                    float dy;
                    int r = 5 * markerSize;
                    float slope = dxx / dyy;
                    float slopeSq = slope * slope;
                    // With s = dx/dy these equal r² dx²/(dx²+dy²) and r² dy²/(dx²+dy²), the
                    // squared parts of a step of length r along the line. Example: previous point
                    // (0,0), current (30,40), markerSize 1: r is 5, s is 0.75, dxSq 9 and dySq 16,
                    // so the line runs from (3,4) to (27,36).
                    float dxSq = r * r * slopeSq / (slopeSq + 1.0F);
                    float dySq = r * r / (slopeSq + 1.0F);
                    // For a horizontal step dyy is 0 and the slope infinite, so dxSq would not be
                    // a number; dx is set to r directly, and dySq comes out 0.
                    if (dxx == 1.0F) {
                        dx = (float) r;
                    } else {
                        dx = (float) Math.round(Math.sqrt((double) dxSq));
                    }

                    // The vertical offset takes the sign of the step, so the gap is cut toward
                    // each endpoint.
                    if (dyy < 0.0F) {
                        dy = (float) (-Math.round(Math.sqrt((double) dySq)));
                    } else {
                        dy = (float) Math.round(Math.sqrt((double) dySq));
                    }

                    g2.drawLine(x2 + (int) dx, y2 + (int) dy, x - (int) dx, y - (int) dy);
                }
            } else {
                start = true;
            }

            // Updated for every point, ready or not, so the next segment always starts from the
            // point just before it.
            x2 = x;
            y2 = y;

            // Session 1 draws a marker and session 3 a bracket, each returning a length that
            // places the arrow of an unready point to its right; session 2 draws an ear mark for
            // inactive points and an arrow under points neither ready nor valid. Other sessions
            // draw no marker.
            switch (series.session) {
                case 1:
                    int len = AudiogramUtil.drawMarker(g2, series.ear, m.level, x, y, markerSize);
                    if (!m.ready) {
                        AudiogramUtil.drawArrow(g2, series.ear, x + len, y + markerSize * 3, strokeIndex, markerSize);
                    }
                    break;
                case 2:
                    if (!m.active) {
                        AudiogramUtil.drawEarMark(g2, x, y, markerSize);
                    }
                    if (!m.ready && !m.valid) {
                        AudiogramUtil.drawArrow(g2, series.ear, x, y + markerSize * 3, strokeIndex, markerSize);
                    }
                    break;

                case 3:
                    int len1 = AudiogramUtil.drawBracket(g2, series.ear, m.level, x, y, markerSize);
                    if (!m.ready) {
                        AudiogramUtil.drawArrow(g2, series.ear, x + len1, y + 3 * markerSize, strokeIndex, markerSize);
                    }
                    break;
            }

            // Optional: draw index label
            if (index != -1) {
                AudiogramUtil.drawLabel(g2, index, x, y, markerSize);
            }
        }
    }

}
