/*
 * Paints card-style tabs on top of FlatLaf's tabbed pane UI. Every tab gets a fixed width, a
 * rounded outline and a rounded fill, and unselected tabs are filled smaller than the selected
 * one. The pane must be a ClosableTabPane, because each paint method casts to it and reads its
 * drawingDragImage and dragging flags. While drawingDragImage is set, the selected tab's outline,
 * fill, text and close button are skipped, and only a line along its bottom edge is painted.
 */
package unnamed;

import com.formdev.flatlaf.ui.FlatTabbedPaneUI;
import com.formdev.flatlaf.ui.FlatUIUtils;
import com.formdev.flatlaf.util.UIScale;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Path2D;

public final class CardTabbedPaneUI extends FlatTabbedPaneUI {

    /**
     * Scaled once, when the class loads, using the UI scale factor in effect at that moment.
     */
    private static float ARC = UIScale.scale(10);

    @Override
	protected int calculateTabWidth(final int tabPlacement,final int tabIndex,final FontMetrics metrics) {

        // Every tab is 130 pixels wide whatever its title, font or placement.
        return 130;
    }

    @Override
    protected void paintCardTabBorder(final Graphics g, final int tabPlacement,final int tabIndex,final int x,final int y,final int w,final int h) {

        // Throws ClassCastException if this UI is installed on any other tabbed pane type.
        final var tp = (ClosableTabPane) tabPane;
        final var isSelected = tabPane.getSelectedIndex() == tabIndex;
        final var drawBorder = !isSelected || !tp.drawingDragImage;

        if (drawBorder) {

            final float thickness = UIScale.scale(1.0f);
            // Even-odd filling of two nested shapes paints only the band between them. With x=0,
            // w=130 and thickness 1, the outer shape spans 0..130 and the inner 1..129, which
            // leaves a one-pixel outline at the sides and top. Both shapes end at y+h+thickness,
            // so the bottom stays open. Only the top corners are rounded, and the inner arc is
            // reduced by the thickness so the band stays even.
            final var border = new Path2D.Float(Path2D.WIND_EVEN_ODD);

            border.append(FlatUIUtils.createRoundRectanglePath(x + thickness, y + thickness,
                    w - thickness * 2, h, ARC - thickness, ARC - thickness, 0, 0), false);
            border.append(FlatUIUtils.createRoundRectanglePath(x, y, w, h + thickness, ARC, ARC, 0, 0), false);

            g.setColor(contentAreaColor);
            final var g2 = (Graphics2D) g;
            g2.fill(border);

        } else {

            // When the selected tab is drawn into a drag image, only its bottom edge is drawn, in
            // the separator color when one is set.
            g.setColor(tabSeparatorColor != null ? tabSeparatorColor : contentAreaColor);
            g.drawLine(x, y + h, x + w, y + h);
        }
    }

    @Override
    protected void paintTabBackground(final Graphics g, final int tabPlacement,
   		final int tabIndex,int x,int y,int w,int h, final boolean isSelected) {

        var tp = (ClosableTabPane) tabPane;
        final var drawBg = !isSelected || !tp.drawingDragImage;

        if (drawBg) {
            final var bg = new Path2D.Float();
            if (isSelected) {

                // The selected fill is one scaled pixel taller than the tab and is rounded on all
                // four corners.
                int height = h + (int) UIScale.scale(1.0f);
                g.setColor(selectedBackground);
                bg.append(FlatUIUtils.createRoundRectanglePath(x, y, w, height, ARC, ARC, ARC, ARC), false);

            }else if (!tp.dragging) {

                // Unselected tabs that are not being dragged shrink by 3 pixels on each side, so a
                // 130x30 tab is filled as 124x24 at (x+3, y+3). While dragging they get no fill at
                // all.
                x += 3; y += 3; w -= 6; h -= 6;

                g.setColor(getTabBackground(tabPlacement, tabIndex, false));
                bg.append(FlatUIUtils.createRoundRectanglePath(x, y, w, h, ARC, ARC, ARC, ARC), false);
            }

            final var g2 = (Graphics2D) g;
            // If neither branch added a shape, the path is empty and nothing is painted.
            g2.fill(bg);
        }
    }

    @Override
    protected void paintText(Graphics g, int tabPlacement, Font font, FontMetrics metrics, int tabIndex, String title, Rectangle textRect, boolean isSelected) {

        var tp = (ClosableTabPane) tabPane;
        var drawText = !isSelected || !tp.drawingDragImage;
        if (drawText) super.paintText(g, tabPlacement, font, metrics, tabIndex, title, textRect, isSelected);

    }

    @Override
    protected void paintTabCloseButton(Graphics g, int index, int x, int y, int w, int h) {

        var tp = (ClosableTabPane) tabPane;
        var drawButton = !(tp.getSelectedIndex() == index && tp.drawingDragImage);
        if (drawButton) super.paintTabCloseButton(g, index, x, y, w, h);
    }

    @Override
    public Rectangle getTabCloseHitArea(int tabIndex) {

        return super.getTabCloseHitArea(tabIndex);
    }
}
