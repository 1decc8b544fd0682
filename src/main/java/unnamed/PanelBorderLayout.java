/*
 * Lays out a TestPanel with a full-width header (North) on top and one or two chart cells (West,
 * optional East) side by side, with an optional Center column between them. An optional footer
 * (South) goes below, with a Filler behind it. Components register under string names, and
 * layoutContainer reads a width-to-height ratio from TestPanel.getState to size the cells within
 * the space left by header and footer. Gaps are 10 pixels, 1214 pixels serve as minimum width, and
 * North and West must be set before sizes or layout are computed.
 */
package unnamed;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager2;

public final class PanelBorderLayout implements LayoutManager2 {

  private Component north;
  private Component west;
  private Component farWest;
  private Component east;
  private Component farEast;
  private Component south;
  private Component center;
  private Component filler;

  public PanelBorderLayout(byte unused) {
    this();
  }

  private PanelBorderLayout() {
  }

  @Override
  public final void addLayoutComponent(Component component, Object constraints) {
    synchronized (component.getTreeLock()) {
      if (constraints != null && !(constraints instanceof String)) {
        throw new IllegalArgumentException("cannot add to layout: constraint must be a string (or null)");
      } else {
        this.addLayoutComponent((String) constraints, component);
      }
    }
  }

  @Override
  public final Dimension maximumLayoutSize(Container target) {
    return new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);
  }

  @Override
  public final float getLayoutAlignmentX(Container target) {
    return 0.5F;
  }

  @Override
  public final float getLayoutAlignmentY(Container target) {
    return 0.5F;
  }

  @Override
  public final void invalidateLayout(Container target) {
  }

  @Override
  public final void addLayoutComponent(String name, Component component) {
    synchronized (component.getTreeLock()) {
      // Null means Center. A second component under the same name replaces the first in its slot
      // without touching the container, and unknown names throw.
      if (name == null) {
        name = "Center";
      }

      switch (name) {
        case "Center":
          this.center = component;
          break;
        case "North":
          this.north = component;
          break;
        case "South":
          this.south = component;
          break;
        case "East":
          this.east = component;
          break;
        case "FarEast":
          this.farEast = component;
          break;
        case "West":
          this.west = component;
          break;
        case "FarWest":
          this.farWest = component;
          break;
        case "Filler":
          this.filler = component;
          break;
        default:
          throw new IllegalArgumentException("cannot add to layout: unknown constraint: " + name);
      }

    }
  }

  @Override
  public final void removeLayoutComponent(Component component) {
    synchronized (component.getTreeLock()) {
      // Clears only the first slot holding the component; a component in no slot is ignored.
      if (component == this.center) {
        this.center = null;
      } else if (component == this.north) {
        this.north = null;
      } else if (component == this.south) {
        this.south = null;
      } else if (component == this.east) {
        this.east = null;
      } else if (component == this.farEast) {
        this.farEast = null;
      } else if (component == this.west) {
        this.west = null;
      } else if (component == this.farWest) {
        this.farWest = null;
      } else if (component == this.filler) {
        this.filler = null;
      }

    }
  }

  @Override
  public final Dimension preferredLayoutSize(Container container) {
    synchronized (container.getTreeLock()) {
        // Width is North's plus insets, raised to at least 1214. Height stacks North, then Center
        // and South with a 10-pixel gap each; West and East add nothing here.
        Insets insets = container.getInsets();
        int i = (int) this.north.getPreferredSize().getWidth();
        int prefWidth = i + insets.left + insets.right;

        int prefHeight = (int) this.north.getPreferredSize().getHeight();
        prefHeight += insets.top + insets.bottom;
        if (this.center != null) {
          prefHeight += (int) (10.0 + this.center.getPreferredSize().getHeight());
        }

        if (this.south != null) {
          prefHeight += (int) (10.0 + this.south.getPreferredSize().getHeight());
        }

        return new Dimension(Math.max(1214, prefWidth), prefHeight);
    }
  }

  @Override
  public final Dimension minimumLayoutSize(Container container) {
    synchronized (container.getTreeLock()) {
      Insets insets = container.getInsets();
      int minHeight = (int) this.north.getMinimumSize().getHeight();
      minHeight += insets.top + insets.bottom;
      if (this.center != null) {
        minHeight += (int) (10.0 + this.center.getMinimumSize().getHeight());
      }

      if (this.south != null) {
        minHeight += (int) (10.0 + this.south.getMinimumSize().getHeight());
      }

      return new Dimension(1214, minHeight);
    }
  }

  @Override
  public final void layoutContainer(Container container) {
    synchronized (container.getTreeLock()) {

      float ratio = ((TestPanel) container).getState();
      Insets insets = container.getInsets();
      int top = insets.top;
      int bottom = insets.bottom;
      int left = insets.left;
      int right = insets.right;
      int width = container.getWidth();
      int height = container.getHeight();
      // EXTRA_GAP is 10 pixels per horizontal gap: 20 with both Center and East, 10 with one of
      // them, 0 with neither.
      int hDivs = this.east != null ? 2 : 1;
      int EXTRA_GAP = 10 * (this.center != null ? hDivs : hDivs - 1);
      // Vertical gap reserve: 20 pixels with South, 10 without.
      int southExtra = this.south != null ? 20 : 10;
      int Hn = (int) this.north.getPreferredSize().getHeight();
      int Hs = this.south != null ? (int) this.south.getPreferredSize().getHeight() : 0;
      int Wc = (this.center != null && this.center.isVisible()) ? (int) this.center.getPreferredSize().getWidth() : 0;
      float effW = (float) ((width - left - right - Wc - EXTRA_GAP)) / hDivs;
      float vAvail = (float) (height - top - bottom - Hn - Hs - southExtra);
      int wMinus = 0;

      // a single cell wider than the ratio allows gives up at most the center gap
      if (hDivs == 1 && effW > vAvail * ratio) {
        // The excess goes into wMinus, capped at Center's width plus gaps; it shifts startX right
        // and is added back into totalW.
        wMinus = (int) (effW - vAvail * ratio);
        if (wMinus > Wc + EXTRA_GAP) {
          wMinus = Wc + EXTRA_GAP;
        }
        effW -= (float) wMinus;
      }

      float cellW, cellH;

      // Cells keep the ratio, width-bound or height-bound, whichever is tighter. With width 1400,
      // Center 200 wide, East present and ratio 1: effW = (1400 - 200 - 20) / 2 = 590. Height 800,
      // North 100 and no South give vAvail 690, so cells are 590 by 590.
      if (effW < vAvail * ratio) {
        cellW = effW;
        cellH = effW / ratio + 0.0F;
      } else {
        cellW = vAvail * ratio;
        cellH = vAvail + 0.0F;
      }

      float totalW = cellW * hDivs + Wc + wMinus + EXTRA_GAP;
      int panelH = Math.round(cellH);
      float startX = (width - totalW) / 2.0F + wMinus;
      int wide = Math.round(Math.max(1214 - left - right, totalW));
      int northX = Math.round((width - wide - left - right) / 2.0F);
      // Centers the block vertically: (800 - 100 - 590 - 10) / 2 = 50 in the example.
      int yShift = Math.round((height - Hn - panelH - Hs - top - bottom - southExtra) / 2.0F);

      this.north.setBounds(northX + left, top, wide, Hn);

      // 10 pixels below North plus the centering shift, 160 in the example.
      int curveY = yShift + Hn + top + 10;
      this.west.setBounds(Math.round(startX), curveY, Math.round(cellW), Math.round(cellH));

      int centerX = Math.round(startX + cellW) + (this.center != null ? 10 : 0);
      if (this.center != null) {
        // Center spans the cell height plus both shifts, from 110 to 800 in the example.
        this.center.setBounds(centerX, curveY - yShift, Wc, panelH + (yShift << 1));
      }

      if (this.east != null) {
        // East follows Center after another 10-pixel gap, at x = 600 + 200 + 10 = 810 in the
        // example.
        this.east.setBounds(centerX + Wc + 10, curveY, Math.round(cellW), Math.round(cellH));
      }

      if (this.south != null) {
        int southY = yShift + curveY + panelH;
        this.south.setBounds(northX + left, southY + 10, wide, Hs);
        // Filler, placed only with South, is 20 pixels taller and starts 10 pixels above it.
        if (this.filler != null) {
          this.filler.setBounds(northX + left, southY, wide, Hs + 20);
        }
      }

    }
  }

  @Override
  public final String toString() {
    return this.getClass().getName() + "[minWidth=" + 1214 + ", hGap=" + 10 + ", vGap=" + 10 + "]";
  }
}
