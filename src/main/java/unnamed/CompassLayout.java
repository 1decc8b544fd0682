/*
 * Arranges up to six components in two rows, each row having a left, center and right slot chosen
 * by a string constraint. The six slot fields are the only state, and they hold one component
 * each, so adding to a taken slot replaces the earlier reference. The preferred and minimum size
 * methods use the same arithmetic on different component sizes. layoutContainer gives each center
 * component its preferred width and splits the rest of the width evenly between the side slots.
 * The bottom row always sits a fixed vertical gap below the top row.
 */
package unnamed;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager2;

/**
 * A layout manager that arranges components according to a compass-like set of constraints.
 */
public final class CompassLayout implements LayoutManager2 {

    /**
     * The gaps in pixels between the left and right components.
     */
    private static final int XGAP = 0;

    /**
     * The gaps in pixels between the top and the bottom components.
     */
    private static final int YGAP = 5;

    /**
     * Slot for the "TopLeft" constraint; null when empty, and every sizing and layout step skips
     * null slots.
     */
    private Component topLeft;

    private Component topCenter;

    private Component topRight;

    private Component bottomLeft;

    private Component bottomCenter;

    private Component bottomRight;

    /**
     * Accepts only a String or null as the constraint and passes it to the String overload; any
     * other constraint type is rejected with IllegalArgumentException.
     */
    @Override
    public final void addLayoutComponent(Component comp, Object constraints) {
        // Synchronizing on the tree lock follows the AWT rule for layout state; the lock is
        // reentrant, so the nested lock in the String overload does not deadlock.
        synchronized (comp.getTreeLock()) {
            if ((constraints == null) || (constraints instanceof String)) {
                addLayoutComponent((String) constraints, comp);
            } else {
                throw new IllegalArgumentException(
                        "cannot add to layout: constraint must be a " + "string (or null)");
            }
        }
    }

    /**
     * The size is unbounded, so a parent layout may stretch this container freely; layoutContainer
     * then widens only the side cells.
     */
    @Override
    public final Dimension maximumLayoutSize(Container target) {
        return new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);
    }

    @Override
    public final float getLayoutAlignmentX(Container target) {
        return Component.CENTER_ALIGNMENT;
    }

    @Override
    public final float getLayoutAlignmentY(Container target) {
        return Component.CENTER_ALIGNMENT;
    }

    /**
     * Nothing is cached: every size and layout call reads the components' sizes again, so there is
     * nothing to discard here.
     */
    @Override
    public final void invalidateLayout(Container target) {
    }

    /**
     * Adds a layout component with the specified constraints.
     *
     * @param constraints the predefined component constraints
     * @param comp        the component that will be laid out
     */
    @Override
    public final void addLayoutComponent(String constraints, Component comp) {
        synchronized (comp.getTreeLock()) {
            if (constraints == null) {
                // A null constraint places the component in the top center slot.
                constraints = "TopCenter";
            }
            // The match is exact and case-sensitive, so "topleft" falls to the default branch and
            // throws. A component already in the chosen slot is not removed from the container; it
            // simply stops being positioned by this layout.
            switch (constraints) {
                case "TopLeft":
                    this.topLeft = comp;
                    break;
                case "TopCenter":
                    this.topCenter = comp;
                    break;
                case "TopRight":
                    this.topRight = comp;
                    break;
                case "BottomLeft":
                    this.bottomLeft = comp;
                    break;
                case "BottomCenter":
                    this.bottomCenter = comp;
                    break;
                case "BottomRight":
                    this.bottomRight = comp;
                    break;
                default:
                    throw new IllegalArgumentException("cannot add to layout: unknown constraint: " + constraints);
            }
        }
    }

    /**
     * Removes a layout component with the specified constraints.
     *
     * @param comp the component to be removed.
     */
    @Override
    public final void removeLayoutComponent(Component comp) {
        // Compares references in a fixed order and clears only the first slot that matches. A
        // component that is in no slot leaves the layout unchanged.
        synchronized (comp.getTreeLock()) {
            if (comp == this.topLeft) {
                this.topLeft = null;
            } else if (comp == this.topCenter) {
                this.topCenter = null;
            } else if (comp == this.topRight) {
                this.topRight = null;
            } else if (comp == this.bottomLeft) {
                this.bottomLeft = null;
            } else if (comp == this.bottomCenter) {
                this.bottomCenter = null;
            } else if (comp == this.bottomRight) {
                this.bottomRight = null;
            }
        }
    }

    /**
     * Gets the preferred dimensions for a container.
     *
     * @param target the container for which to obtain the dimensions.
     * @return the preferred dimensions for the specified container.
     */
    @Override
    public final Dimension preferredLayoutSize(Container target) {
        // Example: top center 100x20, top left 40x30 and top right 60x25 give a side width of 60
        // and a top width of 2*60+100 = 220 with height 30. A lone bottom center of 80x15 gives
        // width 80. The result is max(220, 80) = 220 wide and 30+15+5 = 50 high, plus the insets.
        synchronized (target.getTreeLock()) {
            // tc and bc count the occupied slots in each row; they matter only for deciding
            // whether the vertical gap is added.
            int tw = 0, th = 0, tc = 0, bc = 0;

            // Calculate size of top row
            int usw = 0;
            int tmw = 0;
            int utw = 0;

            if (this.topCenter != null) {
                Dimension size = this.topCenter.getPreferredSize();
                tmw = size.width;
                utw = size.height;
                tc++;
            }

            // Plain assignment is correct here because usw is still 0 at this point; the right
            // slot later takes the maximum, so the wider side sets both side widths.
            if (this.topLeft != null) {
                Dimension size = this.topLeft.getPreferredSize();
                utw = Math.max(size.height, utw);
                usw = size.width;
                tc++;
            }

            if (this.topRight != null) {
                Dimension size = this.topRight.getPreferredSize();
                utw = Math.max(size.height, utw);
                usw = Math.max(size.width, usw);
                tc++;
            }

            // The side width is doubled because both sides get equal cells in layoutContainer,
            // which keeps the center centered.
            tw = (usw << 1) + tmw;
            th += utw;

            // Calculate size of bottom row
            int bsw = 0;
            int bmw = 0;
            int dtw = 0;

            if (this.bottomCenter != null) {
                Dimension size = this.bottomCenter.getPreferredSize();
                bmw = size.width;
                dtw = size.height;
                bc++;
            }

            if (this.bottomLeft != null) {
                Dimension size = this.bottomLeft.getPreferredSize();
                dtw = Math.max(size.height, dtw);
                bsw = size.width;
                bc++;
            }

            if (this.bottomRight != null) {
                Dimension size = this.bottomRight.getPreferredSize();
                dtw = Math.max(size.height, dtw);
                bsw = Math.max(size.width, bsw);
                bc++;
            }

            tw = Math.max(tw, (bsw << 1) + bmw);
            th += dtw;

            Insets insets = target.getInsets();
            // The gap is counted only when both rows have a component, so a single-row layout
            // reports no extra 5 pixels.
            return new Dimension(tw + insets.left + insets.right, th + insets.top + insets.bottom + (((tc > 0) && (bc > 0))
                    ? CompassLayout.YGAP
                    : 0));
        }
    }

    /**
     * Gets the minimum dimensions for a container.
     *
     * @param target the container for which to obtain the dimensions
     * @return the minimum dimensions for the specified container
     */
    @Override
    public final Dimension minimumLayoutSize(Container target) {
        // Same arithmetic as preferredLayoutSize, but it uses each component's minimum size.
        synchronized (target.getTreeLock()) {
            int tw = 0, th = 0, tc = 0, bc = 0;

            // Calculate size of top row
            int usw = 0;
            int tmw = 0;
            int utw = 0;

            if (this.topCenter != null) {
                Dimension size = this.topCenter.getMinimumSize();
                tmw = size.width;
                utw = size.height;
                tc++;
            }

            if (this.topLeft != null) {
                Dimension size = this.topLeft.getMinimumSize();
                utw = Math.max(size.height, utw);
                usw = size.width;
                tc++;
            }

            if (this.topRight != null) {
                Dimension size = this.topRight.getMinimumSize();
                utw = Math.max(size.height, utw);
                usw = Math.max(size.width, usw);
                tc++;
            }

            tw = (usw << 1) + tmw;
            th += utw;

            // Calculate size of bottom row
            int bsw = 0;
            int bmw = 0;
            int dtw = 0;

            if (this.bottomCenter != null) {
                Dimension size = this.bottomCenter.getMinimumSize();
                bmw = size.width;
                dtw = size.height;
                bc++;
            }

            if (this.bottomLeft != null) {
                Dimension size = this.bottomLeft.getMinimumSize();
                dtw = Math.max(size.height, dtw);
                bsw = size.width;
                bc++;
            }

            if (this.bottomRight != null) {
                Dimension size = this.bottomRight.getMinimumSize();
                dtw = Math.max(size.height, dtw);
                bsw = Math.max(size.width, bsw);
                bc++;
            }

            tw = Math.max(tw, (bsw << 1) + bmw);
            th += dtw;

            Insets insets = target.getInsets();
            return new Dimension(tw + insets.left + insets.right, th + insets.top + insets.bottom + (((tc > 0) && (bc > 0))
                    ? CompassLayout.YGAP
                    : 0));
        }
    }

    /**
     * Lays out the specified container.
     *
     * @param target the container to be laid out.
     */
    @Override
    public final void layoutContainer(Container target) {
        // Heights come from preferred sizes and are never shrunk to fit the container; only the
        // widths of the side cells adapt.
        synchronized (target.getTreeLock()) {
            Insets insets = target.getInsets();
            int leftBound = insets.left;
            int topBound = insets.top;
            // This can become negative in a container narrower than its insets; the cell width
            // then goes negative as well.
            int totalWidth = target.getWidth() - insets.left - insets.right;

            // Dimension for the top center
            int centerWidth = 0;
            int topRowHeight = 0;

            if (this.topCenter != null) {
                Dimension size = this.topCenter.getPreferredSize();
                centerWidth = size.width;
                topRowHeight = size.height;
            }

            // Every cell in the row gets the tallest preferred height among its occupied slots, so
            // shorter components are stretched vertically.
            if (this.topLeft != null) {
                topRowHeight = Math.max(this.topLeft.getPreferredSize().height, topRowHeight);
            }

            if (this.topRight != null) {
                topRowHeight = Math.max(this.topRight.getPreferredSize().height, topRowHeight);
            }

            // Example: totalWidth 300 and a center of 100 give cells of 100, so left spans 0..100,
            // center 100..200 and right 200..300. With totalWidth 301 the cell is 100 and the
            // right cell starts at 201, leaving one unused pixel.
            int cellWidth = (int) ((totalWidth - centerWidth) / 2.0f);

            // Layout top row

            if (this.topLeft != null) {
                this.topLeft.setBounds(leftBound, topBound, cellWidth, topRowHeight);
            }

            if (this.topCenter != null) {
                this.topCenter.setBounds(leftBound + cellWidth, topBound, centerWidth, topRowHeight);
            }

            if (this.topRight != null) {
                // The right cell is placed from the right edge, so any odd leftover pixel ends up
                // between the center and the right cell, not after the right cell.
                this.topRight.setBounds(leftBound + totalWidth - cellWidth, topBound, cellWidth, topRowHeight);
            }

            // Dimension for the bottom center
            centerWidth = 0;
            int bottomRowHeight = 0;

            if (this.bottomCenter != null) {
                Dimension size = this.bottomCenter.getPreferredSize();
                centerWidth = size.width;
                bottomRowHeight = size.height;
            }

            if (this.bottomLeft != null) {
                bottomRowHeight = Math.max(this.bottomLeft.getPreferredSize().height, bottomRowHeight);
            }

            if (this.bottomRight != null) {
                bottomRowHeight = Math.max(this.bottomRight.getPreferredSize().height, bottomRowHeight);
            }

            cellWidth = (totalWidth - centerWidth) / 2;

            // Layout bottom row
            if (this.bottomLeft != null) {
                // The offset includes YGAP even when the top row is empty, so the bottom row then
                // starts 5 pixels below the top inset. This differs from the size methods, which
                // drop the gap in that case.
                this.bottomLeft.setBounds(leftBound, topBound + topRowHeight + CompassLayout.YGAP, cellWidth,
                        bottomRowHeight);
            }

            if (this.bottomCenter != null) {
                this.bottomCenter.setBounds(leftBound + cellWidth, topBound + topRowHeight + CompassLayout.YGAP,
                        centerWidth, bottomRowHeight);
            }

            if (this.bottomRight != null) {
                this.bottomRight.setBounds(leftBound + totalWidth - cellWidth, topBound + topRowHeight + CompassLayout.YGAP,
                        cellWidth, bottomRowHeight);
            }
        }
    }

    @Override
    public final String toString() {
        // Reports both gap constants; the horizontal one does not take part in the size or
        // position arithmetic above.
        return getClass().getName() + "[hGap=" + CompassLayout.XGAP + ", vGap=" + CompassLayout.YGAP + "]";
    }
}
