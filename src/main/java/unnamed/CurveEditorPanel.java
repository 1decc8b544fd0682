/*
 * Interactive grid chart on which a curve of points is shown and edited. paintComponent derives
 * the pixel frame and per-cell step sizes from the panel size, hands grid, captions and series to
 * ChartRenderer, then overlays the limit shading, hover guides, selection brackets and highlight
 * cross. Mouse motion is clamped to the frame, snapped to a grid position (hoverPoint) and clipped
 * against the limits. A press records dragStart, and a release on the same position selects that
 * point or, if it is already selected, reports a response. A right press on a hovered point opens
 * a menu for removal, details or a negative response, and edits leave the panel only through the
 * public listener field.
 */
package unnamed;

import com.formdev.flatlaf.ui.FlatLineBorder;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Polygon;
import java.awt.RenderingHints;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.GeneralPath;
import java.util.ArrayList;
import java.util.ResourceBundle;

import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

public class CurveEditorPanel extends JPanel implements MouseListener, MouseMotionListener {

  protected Color color;
  /**
   * Series drawn as the main curve by drawCellRow; the speech-details lookup in mousePressed scans
   * the same array.
   */
  protected ThresholdSeries[] points;
  /**
   * One ThresholdSeries array per entry given to setExtraPoints, drawn underneath the main curve.
   */
  private ThresholdSeries[][] extraPoints;
  /**
   * Grid values per column and per row. Their lengths fix the column and row counts behind the
   * step sizes, and the mouse code converts grid positions against them through AudiogramUtil.
   */
  protected final int[] xValues;
  protected final int[] yValues;
  /**
   * Frame edges and per-cell pixel steps are recomputed on every paint and read by the mouse
   * handlers, so hit mapping uses the geometry of the last paint; before the first paint they are
   * still zero.
   */
  protected float leftX;
  protected float rightX;
  protected float topY;
  protected float bottomY;
  protected float stepX;
  protected float stepY;
  protected boolean editable;
  protected boolean showGuides;
  protected boolean showValues;
  private boolean extraRising;
  private boolean extraFalling;
  /**
   * Passed to the renderer; when it is 3, the highlight cross takes an ear-dependent color.
   */
  protected int mode;
  /**
   * 1 and 2 give navy and red selection brackets; 3 makes every series match in the details lookup
   * and adds an onItemChanged call in fireResponse.
   */
  public int responseType;
  private int channel;
  /**
   * Extra pixels kept free below the grid, subtracted when bottomY is computed.
   */
  protected int bottomMargin;

  private final ChartRenderer renderer;

  /**
   * Grid position under the mouse in the column and row units stored by moveHover; null when
   * nothing is hovered.
   */
  private LevelPair hoverPoint;
  /**
   * Selected grid position, drawn with corner brackets; a left click on it again sends an
   * automated response.
   */
  private LevelPair selectedCurve;
  private LevelPair highlightPoint;
  /**
   * Hover position at the last press. mouseReleased treats a release on the same position as a
   * click, then clears this field.
   */
  private LevelPair dragStart;
  public ComponentListener listener;

  /**
   * Flags for odd column indices, read by isValidX; a false entry makes X snapping skip that
   * column.
   */
  private final boolean[] validX;
  private final int pointCount;
  private final int valueCount;
  private final boolean snapYToGrid;
  private final boolean hasDetails;
  private final boolean useLimits;

  /**
   * Per-column maximum row values, or per-row maximum column values when useLimits is set;
   * drawFill shades past them and moveHover clips the hover point to them.
   */
  private int[] limits;
  public boolean usePointDetails;
  /**
   * While true, movement and leaving the panel keep the current hover point.
   */
  boolean locked;
  /**
   * Rounds the hover to whole columns and also gates the limit clipping in moveHover.
   */
  private boolean snapX;
  private boolean snapY;
  /**
   * Cleared when the mouse leaves an unlocked panel and set again on movement or release; decides
   * whether a drag keeps tracking or drops the hover point.
   */
  private boolean hovering;

  /**
   * Every switch starts permissive: editable, guides and values shown, both axes snapped, channel
   * 1.
   */
  public CurveEditorPanel(String leftTitle, String rightTitle, int[] xValues, int[] yValues, boolean snapYToGrid, boolean hasDetails, boolean[] validX, int[] limits, boolean useLimits) {
    this.setBackground(UiConstants.paleColor);
    this.xValues = xValues;
    this.yValues = yValues;
    this.pointCount = xValues.length;
    this.valueCount = yValues.length;
    this.snapYToGrid = snapYToGrid;
    this.hasDetails = hasDetails;
    this.channel = 1;
    this.editable = true;
    this.usePointDetails = false;
    this.locked = false;
    this.snapX = true;
    this.snapY = true;
    this.showGuides = true;
    this.showValues = true;
    this.validX = validX;
    this.limits = limits;
    this.useLimits = useLimits;

    this.renderer = new ChartRenderer(leftTitle, rightTitle, xValues, yValues, validX, snapYToGrid);

    this.addMouseMotionListener(this);
    this.addMouseListener(this);

  }

  public final void setStyle(Color color, String caption, int responseType, int mode) {
    this.color = color;
    // The border takes the curve color with rounded corners of arc 20.
    this.setBorder(new FlatLineBorder(new Insets(0, 0, 0, 0), color, 1f, 20));
    this.responseType = responseType;
    this.mode = mode;
    this.renderer.setCaption(caption, color);

    this.repaint();
  }

  @Override
  public void paintComponent(Graphics g) {
    super.paintComponent(g);
    final int width = this.getWidth();
    final int height = this.getHeight();

    // outer frame section coordinates
    this.leftX = 50;
    this.rightX = width - 50;
    this.topY = 50;
    // The bottom edge also leaves bottomMargin plus 10 pixels: height 600 with margin 0 gives
    // bottomY 540.
    this.bottomY = (height - 50 - this.bottomMargin - 10);

    // Columns and rows span the frame edge to edge: width 1000 and 13 columns give rightX 950 and
    // stepX 900 / 12 = 75.
    this.stepX = (this.rightX - this.leftX) / (this.pointCount - 1.0f);
    this.stepY = (this.bottomY - this.topY) / (this.valueCount - 1.0f);

    Graphics2D g2 = (Graphics2D) g;
    g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);

    BasicStroke dash = new BasicStroke(1f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND);
    g2.setStroke(dash);
    final Font valueFont = new Font("Segoe", Font.PLAIN, 22);
    final Font titleFont = new Font("Segoe", Font.BOLD, 16);
    this.renderer.drawFrame(g2, this.leftX, this.rightX, this.topY, this.bottomY, this.stepX, this.stepY, this.hoverPoint, valueFont, titleFont);

    // drawFill also switches on shape antialiasing, which stays on for everything drawn after it
    // in this paint.
    if (this.showGuides) {
      this.drawFill(g2, this.leftX, this.topY, this.stepX, this.stepY, this.limits, this.useLimits);
    }

    // dashed guide lines from the hovered point to the frame edges
    if (this.hoverPoint != null) {
      // Grid position to pixels is index times step plus frame origin; the brackets, the cross and
      // the popup position use the same mapping.
      final int hoverX = (int) (this.hoverPoint.first * this.stepX + this.leftX);
      final int hoverY = (int) (this.hoverPoint.second * this.stepY + this.topY);
      // Plum while the button is held on the position where it was pressed, purple otherwise.
      g2.setColor(this.hoverPoint.sameAs(this.dragStart) ? UiConstants.plumColor : UiConstants.purpleColor);
      g2.setStroke(new BasicStroke(2, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 0f, new float[]{6f}, 0));
      g2.drawLine(hoverX, hoverY, hoverX, (int) (this.topY + 2));
      g2.drawLine(hoverX, hoverY, hoverX, (int) (this.bottomY - 2));
      g2.drawLine(hoverX, hoverY, (int) (this.leftX + 2), hoverY);
      g2.drawLine(hoverX, hoverY, (int) (this.rightX - 2), hoverY);
    }

    // Restore the base stroke so the overlay and the curves are not drawn with the 2-pixel dashed
    // guide stroke.
    g2.setStroke(dash);
    this.paintOverlay(g2);

    // draw supplementary linking lines
    if (this.extraPoints != null && (this.extraRising || this.extraFalling)) {
      // Drawn before the main row, so the main curve lies on top of these.
      this.renderer.drawAllCells(g2, this.extraPoints, this.stepX, this.leftX, this.stepY, this.topY, this.mode, 2, this.extraRising, this.extraFalling);
    }

    this.renderer.drawCellRow(g2, this.points, this.stepX, this.leftX, this.stepY, this.topY, this.channel, this.responseType, this.mode, this.showValues, 2);

    // draw selection brackets
    if (this.selectedCurve != null && this.editable) {
      final int px = (int) (this.selectedCurve.first * this.stepX + this.leftX);
      final int py = (int) (this.selectedCurve.second * this.stepY + this.topY);

      // Four L-shaped corners with legs running 7 to 14 pixels from the point; one moveTo per
      // corner keeps them unjoined.
      GeneralPath bracket = new GeneralPath(GeneralPath.WIND_EVEN_ODD, 12);

      bracket.moveTo(px + 7, py - 14);
      bracket.lineTo(px + 14, py - 14);
      bracket.lineTo(px + 14, py - 7);

      bracket.moveTo(px + 14, py + 7);
      bracket.lineTo(px + 14, py + 14);
      bracket.lineTo(px + 7, py + 14);

      bracket.moveTo(px - 7, py + 14);
      bracket.lineTo(px - 14, py + 14);
      bracket.lineTo(px - 14, py + 7);

      bracket.moveTo(px - 14, py - 7);
      bracket.lineTo(px - 14, py - 14);
      bracket.lineTo(px - 7, py - 14);

      // A 5-pixel white pass under a 3-pixel colored pass leaves a white outline around the
      // bracket.
      g2.setColor(Color.WHITE);
      g2.setStroke(new BasicStroke(5f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
      g2.draw(bracket);

      if (this.responseType == 1) {
        g2.setColor(UiConstants.navyColor);
      } else if (this.responseType == 2) {
        g2.setColor(UiConstants.redColor);
      } else {
        g2.setColor(UiConstants.darkColor);
      }

      g2.setStroke(new BasicStroke(3f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
      g2.draw(bracket);
    }

    // draw a cross marker around the highlighted point
    if (this.highlightPoint != null) {
      final int hlx = (int) (this.highlightPoint.first * this.stepX + this.leftX);
      final int hly = (int) (this.highlightPoint.second * this.stepY + this.topY);

      GeneralPath cross = new GeneralPath(GeneralPath.WIND_EVEN_ODD, 12);
      // Each arm starts 15 pixels from the point and is 8 pixels long, leaving the point itself
      // uncovered.
      final int clearance = 15;
      final int arm = 8;

      cross.moveTo(hlx, hly - clearance);
      cross.lineTo(hlx, hly - clearance - arm);
      cross.moveTo(hlx + clearance, hly);
      cross.lineTo(hlx + clearance + arm, hly);
      cross.moveTo(hlx, hly + clearance);
      cross.lineTo(hlx, hly + clearance + arm);
      cross.moveTo(hlx - clearance, hly);
      cross.lineTo(hlx - clearance - arm, hly);

      g2.setColor(Color.WHITE);
      g2.setStroke(new BasicStroke(5f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
      g2.draw(cross);

      // Outside mode 3 the cross is dark; in mode 3 its colors are swapped relative to the
      // brackets, red for responseType 1 and navy otherwise.
      if (this.mode != 3) {
        g2.setColor(UiConstants.darkColor);
      } else if (this.responseType == 1) {
        g2.setColor(UiConstants.redColor);
      } else {
        g2.setColor(UiConstants.navyColor);
      }

      g2.setStroke(new BasicStroke(3f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
      g2.draw(cross);
    }

  }

  // hook for subclasses to draw additional layers
  protected void paintOverlay(Graphics2D g2) {
  }

  /**
   * Also turns X snapping back on, so after any call both column snapping and limit clipping in
   * moveHover are active.
   */
  public final void setSnapY(boolean snapY) {
    this.snapX = true;
    this.snapY = snapY;
  }

  public final void setPoints(ThresholdSeries[] points) {
    this.points = points;
    this.repaint();
  }

  /**
   * Each list element must be a Patient2, and any other element type fails the cast; its
   * audiometryTests array becomes one extra series.
   */
  public final void setExtraPoints(ArrayList list, boolean extraRising, boolean extraFalling) {

    this.extraRising = extraRising;
    this.extraFalling = extraFalling;

    this.extraPoints = new ThresholdSeries[list.size()][];
    for (int i = 0; i < list.size(); i++) {
      this.extraPoints[i] = ((Patient2) list.get(i)).audiometryTests;
    }

    this.repaint();
  }

  public final void setSelectedCurve(LevelPair targetCurve) {
    this.selectedCurve = targetCurve;

    // determine high intensity setting
    if (this.selectedCurve != null) {
      // The renderer switches to high intensity when the selected row's value exceeds 100: 105
      // sets it, 100 does not. A null selection clears it.
      final int smoothCurveY = AudiogramUtil.interpolateValue(this.selectedCurve.second, this.yValues);
      this.renderer.highIntensity = smoothCurveY > 100;
    } else {
      this.renderer.highIntensity = false;
    }

    this.repaint();
  }

  public final void setHighlightPoint(LevelPair data) {
    this.highlightPoint = data;
    this.repaint();
  }

  /**
   * Unlike setLimits, this stores currentLimits even when it is null.
   */
  public final void setChannel(int channel, int[] currentLimits) {
    this.channel = channel;
    this.limits = currentLimits;
    this.repaint();
  }

  public final void setLimits(int[] currentLimits) {
    // A null argument keeps the previous limits and skips the repaint.
    if (currentLimits != null) {
      this.limits = currentLimits;
      this.repaint();
    }
  }

  @Override
  public void mouseEntered(MouseEvent mouseEvent) {
  }

  @Override
  public void mouseExited(MouseEvent mouseEvent) {
    if (!this.locked) {
      this.clearHover();
      this.hovering = false;
    }
  }

  @Override
  public void mouseMoved(MouseEvent mouseEvent) {
    if (!this.locked) {
      this.moveHover(mouseEvent.getX(), mouseEvent.getY());
    }

    // Set even while locked, so a later drag resumes tracking.
    if (!this.hovering) {
      this.hovering = true;
    }
  }

  @Override
  public void mouseDragged(MouseEvent event) {
    // After hovering was cleared by leaving the panel, a drag drops the hover point instead of
    // moving it.
    if (this.hovering) {
      this.moveHover(event.getX(), event.getY());
    } else if (this.hoverPoint != null) {
      this.clearHover();
    }
  }

  @Override
  public void mousePressed(MouseEvent mouseEvent) {
    // Presses away from a hover point are ignored. Otherwise both buttons record dragStart, and
    // the right button also opens the menu.
    if (this.hoverPoint != null) {
      if (SwingUtilities.isRightMouseButton(mouseEvent)) {

        final JPopupMenu menu = new JPopupMenu();

        // The menu opens at this captured position, while the remove actions read hoverPoint again
        // when they fire.
        final LevelPair hoverReference = this.hoverPoint;
        final ResourceBundle bundle = AppConfig.getInstance().messages;

        // add remove option
        final JMenuItem rmi = new JMenuItem(bundle.getString("remove_point"));
        // Removal uses hoverPoint at the moment the item fires, so the hover point must still be
        // set then.
        rmi.addActionListener(event -> this.removeSelected(false));
        menu.add(rmi);

        final JMenuItem rmc = new JMenuItem(bundle.getString("remove_curve"));
        rmc.addActionListener(event -> this.removeSelected(true));
        menu.add(rmc);

        if (this.hasDetails) {
          final JMenuItem smi = new JMenuItem(bundle.getString("speech_details"));

          Measurement point = null;
          // A later matching series overwrites an earlier result, even with null. Because && binds
          // tighter than ||, responseType 3 matches every series regardless of channel.
          for (final ThresholdSeries points : this.points) {
            if (this.responseType == points.ear && this.channel == points.session || this.responseType == 3) {
              final int xIndex = AudiogramUtil.interpolateValue(this.hoverPoint.first, this.xValues);
              final int yIndex = AudiogramUtil.interpolateValue(this.hoverPoint.second, this.yValues);
              point = points.findResult(xIndex, yIndex);
            }
          }

          // The item is enabled only when the lookup returned a SpeechTrial.
          if (point instanceof SpeechTrial) {
            final SpeechTrial rTest = (SpeechTrial) point;

            smi.addActionListener(event -> {
              this.clearHover();
              new ReportDialog2(this, this.channel, this.responseType, rTest);
            });
          } else {
            smi.setEnabled(false);
          }
          menu.add(smi);

        } else {
          final JMenuItem amr = new JMenuItem(bundle.getString("response_no"));
          amr.addActionListener(event -> {
            // sendResponse(false) reads hoverPoint, so it has to run before clearHover sets it to
            // null.
            this.sendResponse(false);
            this.clearHover();
          });
          menu.add(amr);
        }

        menu.addSeparator();

        final JMenuItem can = new JMenuItem(bundle.getString("cancel"));
        can.addActionListener(event -> {
          // Cancel only closes the menu; the results are left as they are.
          this.clearHover();
        });
        menu.add(can);

        menu.addPopupMenuListener(new PopupVisibilityListener(this));
        add(menu);

        menu.show(this, (int) (hoverReference.first * this.stepX + this.leftX), (int) (hoverReference.second * this.stepY + this.topY));
      }

      // A separate LevelPair with the same coordinates, compared with sameAs on release.
      this.dragStart = new LevelPair(this.hoverPoint.first, this.hoverPoint.second);

      this.repaint();
    }
  }

  /**
   * Fills one polygon in the shadow color between the limit line and the frame edges; an empty
   * array draws nothing.
   */
  private void drawFill(Graphics2D g, float startLft, float startTop, float pixStepX, float pixStepY, int[] data, boolean reverseX) {
    g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
    if (data.length > 0) {
      int startI = 0;
      // Stays at the last index when no entry above index 0 is nonzero, since the scan stops
      // before index 0.
      int limitCut = data.length - 1;
      // last non-zero limit entry
      for (int i = limitCut; i > 0; --i) {
        if (data[i] != 0) {
          limitCut = i;
          break;
        }
      }
      final Polygon poly = new Polygon();

      if (reverseX) {
        // Row mode, one limit per row: the outline runs from top-right through each nonzero
        // limit's column to bottom-right, shading the side right of the line.
        poly.addPoint((int) (startLft + (this.xValues.length - 1) * pixStepX), (int) startTop);
        for (int i = 0; i < data.length; ++i) {
          if (data[i] != 0) {
            poly.addPoint((int) (startLft + AudiogramUtil.findInterpolationIndex(this.xValues, data[i], true) * pixStepX), (int) (startTop + i * pixStepY));
          }
        }
      } else {
        // Column mode, one limit per column. For data [0, 40, 50, 0], limitCut is 2 and the points
        // are bottom-left, top of columns 0 and 1, limits of columns 1 and 2, top of columns 2 and
        // 3, then bottom-right, so everything below the limit line is shaded.
        poly.addPoint((int) startLft, (int) (startTop + (this.yValues.length - 1) * pixStepY));

        for (int i = 0; i < data.length; ++i) {
          // Until the first nonzero limit, each column adds a top-edge point, so leading zero
          // columns are shaded full height.
          if (startI == 0) {
            poly.addPoint((int) (startLft + i * pixStepX), (int) startTop);
          }

          if (data[i] != 0) {
            startI = 1;
            poly.addPoint((int) (startLft + i * pixStepX), (int) (startTop + AudiogramUtil.findInterpolationIndex(this.yValues, data[i], true) * pixStepY));
          }
          // From the last nonzero column on, the outline stays on the top edge, so trailing
          // columns are shaded full height too.
          if (i >= limitCut) {
            poly.addPoint((int) (startLft + i * pixStepX), (int) startTop);
          }
        }
      }

      // Both modes end at the bottom-right corner, and Polygon closes back to the first point.
      poly.addPoint((int) (startLft + (this.xValues.length - 1) * pixStepX), (int) (startTop + (this.yValues.length - 1) * pixStepY));
      g.setColor(UiConstants.shadowColor);
      g.fillPolygon(poly);
    }
  }

  private void removeSelected(boolean byFrequency) {
    // byFrequency is true for the remove-curve item and false for remove-point.
    final int xIndex = AudiogramUtil.interpolateValue(this.hoverPoint.first, this.xValues);
    final int yIndex = AudiogramUtil.interpolateValue(this.hoverPoint.second, this.yValues);

    this.listener.onRegionChanged(xIndex, yIndex, this.responseType, this.channel, byFrequency);
    this.clearHover();
  }

  @Override
  public void mouseReleased(MouseEvent event) {

    // A release on the press position counts as a click. A left click on the selected point sends
    // an automated response; on any other point it asks the listener first and only then selects.
    if (this.dragStart != null && this.dragStart.sameAs(this.hoverPoint)) {
      if (this.hoverPoint != null && SwingUtilities.isLeftMouseButton(event)) {
        if (this.hoverPoint.sameAs(this.selectedCurve)) {
          this.sendResponse(true);
        } else if (this.listener != null) {
          // Called before selectedCurve changes, so the second argument tells whether nothing was
          // selected before.
          this.listener.onItemStateChanged(this, this.selectedCurve == null, this.hoverPoint);
          this.selectedCurve = this.hoverPoint;
          // determine high intensity setting
          final int smoothCurveY = AudiogramUtil.interpolateValue(this.selectedCurve.second, this.yValues);
          this.renderer.highIntensity = smoothCurveY > 100;
        }

        this.repaint();
      }
    } else if (this.hovering) {
      this.moveHover(event.getX(), event.getY());

    } else {
      this.hovering = true;
    }
    this.dragStart = null;
  }

  final void clearHover() {
    // Does nothing without a hover point, so repeated calls send no extra null notifications.
    if (this.hoverPoint != null) {
      this.hoverPoint = null;
      if (this.listener != null) {
        this.listener.onItemIndexChanged(null, this.responseType);
      }
      this.repaint();
    }
  }

  public final void sendResponse(boolean automatedResponse) {
    final int[] data = new int[2];

    // true takes the selected point and false the hovered one, and the one used must be non-null.
    // The Measurement gets type 2 when usePointDetails is set and 1 otherwise.
    if (automatedResponse) {
      data[0] = AudiogramUtil.interpolateValue(this.selectedCurve.first, this.xValues);
      data[1] = AudiogramUtil.interpolateValue(this.selectedCurve.second, this.yValues);
    } else {
      data[0] = AudiogramUtil.interpolateValue(this.hoverPoint.first, this.xValues);
      data[1] = AudiogramUtil.interpolateValue(this.hoverPoint.second, this.yValues);
    }

    // point is in index coordinates now
    this.fireResponse(new Measurement(data, this.usePointDetails ? 2 : 1, automatedResponse));
  }

  public final void fireResponse(Measurement point) {
    // Without a listener the point is dropped.
    if (this.listener != null) {
      this.listener.onPositionChanged(point, this.responseType, this.channel);

      if (this.responseType == 3) {
        this.listener.onItemChanged(this);
      }
    }
  }

  // whether a grid index falls on a valid x position
  private boolean isValidX(int x) {
    // Even indices are always valid. An odd index x maps to validX[(x - 1) / 2], so 5 checks
    // validX[2], and odd indices past the array count as valid.
    final float validIndex = x / 2f;
    final int intIndex = (int) validIndex;
    if (intIndex != validIndex && x - intIndex - 1 < this.validX.length && !this.validX[x - intIndex - 1]) {
      return false;
    }
    return true;
  }

  @Override
  public void mouseClicked(MouseEvent event) {
  }

  /**
   * Clamps the pixel to the frame, snaps or converts each axis, clips against the limits, then
   * stores and notifies only if the result differs from the current hover point. Nothing happens
   * while locked or when editing is off.
   */
  private void moveHover(int x, int y) {

    if (!this.locked) {
      if (this.editable) {
        final LevelPair test = new LevelPair();
        if (x < this.leftX) {
          x = (int) (this.leftX);
        } else if (x > this.rightX) {
          x = (int) (this.rightX);
        }

        if (this.snapX) {
          // With leftX 50 and stepX 75, x 430 gives 5.07 and column 5. If column 5 is invalid,
          // column 4 lies 80 pixels away and column 6 only 70, so 6 is chosen; ties go right.
          final float poorCoord = (x - this.leftX) / this.stepX;
          final int minX = Math.round(poorCoord);
          // on an invalid index, snap to the nearer neighbour
          test.first = this.isValidX(minX) ? minX : x - (int) (this.leftX + (minX - 1) * this.stepX) < (int) (this.leftX + (minX + 1) * this.stepX) - x ? minX - 1 : minX + 1;
        } else {
          final float pixelFloat = (x - this.leftX) / this.stepX;
          // Without snapping, the fractional column goes through interpolateValue and then
          // findInterpolationIndex on xValues instead of being rounded.
          final int firstXIndex = AudiogramUtil.interpolateValue(pixelFloat, this.xValues);
          test.first = AudiogramUtil.findInterpolationIndex(this.xValues, firstXIndex, true);
        }

        if (y < this.topY) {
          y = (int) (this.topY);
        } else if (y > this.bottomY) {
          y = (int) (this.bottomY);
        }

        if (this.snapY) {
          final float snapOffset = (y - this.topY) / this.stepY;
          // Rows are rounded to the nearest index with no validity check.
          test.second = Math.round(snapOffset);
        } else {
          final float pixelFloat = ((y - this.topY) / this.stepY);
          final int firstYIndex = AudiogramUtil.interpolateValue(pixelFloat, this.yValues);
          test.second = AudiogramUtil.findInterpolationIndex(this.yValues, firstYIndex, this.snapYToGrid);
        }

        if (this.snapX) {
          if (this.useLimits) {
            // Row mode: a column whose value exceeds that row's limit is pulled back to the
            // limit's column.
            if (AudiogramUtil.interpolateValue(test.first, this.xValues) > this.limits[(int) test.second]) {
              test.first = AudiogramUtil.findInterpolationIndex(this.xValues, this.limits[(int) test.second], true);
            }
          } else {
            // Column mode: limits needs an entry for every column the hover can reach.
            final int smoothAmplitude = AudiogramUtil.interpolateValue(test.second, this.yValues);
            // Channel 3 confines the hover to columns 2 through 11 before the limit lookup.
            if (this.channel == 3) {
              if (test.first < 2) {
                test.first = 2;
              } else if (test.first > 11) {
                test.first = 11;
              }
            }

            if (smoothAmplitude > this.limits[(int) test.first]) {
              test.second = AudiogramUtil.findInterpolationIndex(this.yValues, this.limits[(int) test.first], true);
            }
          }
        }

        // The sameAs check keeps the listener from being called on every pixel of movement inside
        // one cell.
        if (!test.sameAs(this.hoverPoint)) {
          this.hoverPoint = test;
          if (this.listener != null) {
            this.listener.onItemIndexChanged(test, this.responseType);
          }
          this.repaint();
        }
      }
    }
  }
}
