package unnamed;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.image.BufferedImage;

/**
 * On the first drag after a press, this decides whether to start a tab drag and snapshots the tab.
 * On later drags it moves the snapshot and reorders tabs. The math assumes every tab is 130 pixels
 * wide after a 10-pixel left inset.
 */
final class TabDragListener extends MouseMotionAdapter
{
	private int margin;
	private ClosableTabPane tabPane;
	
	TabDragListener(ClosableTabPane pane, int margin)
	{
		this.tabPane = pane;
		this.margin = margin;
	}
	
	@Override
	public final void mouseDragged(MouseEvent event)
	{
		if (tabPane.dragging)
		{
			tabPane.dragPoint = event.getPoint();
			
			if (!tabPane.drawingDragImage)
				tabPane.drawingDragImage = true;
			
			// logic for snapping drag image if it extends beyond UI boundary
			int snapEnd = event.getX() + tabPane.dragSnap - 10;
			
			if (snapEnd < 65 || event.getX() < 20)
			{
				// This pins the image's left edge at x 10: the new left is x - dragOffsetX, which
				// works out to exactly 10.
				tabPane.dragOffsetX -= 65 - snapEnd;
			}
			
			else
			{
				// snapOverflow is the image's right edge plus 65 minus dragLimit. The adjustment
				// below pins the right edge at dragLimit.
				int snapOverflow = event.getX() + tabPane.dragSnap + 130 - tabPane.dragLimit;
				if (snapOverflow > 65 || event.getX() > tabPane.dragLimit - 10)
					tabPane.dragOffsetX += snapOverflow - 65;
			}
			
			// Recomputed so the next event uses the adjusted offset.
			tabPane.dragSnap = 65 - tabPane.dragOffsetX;
			
			// For example, 300 / 130 = 2.3, which truncates to tab 2. An index past the last tab
			// clamps to the last one.
			float nextIndex = (float) snapEnd / 130f;
			int nextTabIndex;
			
			if (nextIndex >= tabPane.getTabCount())
			{
				nextTabIndex = tabPane.getTabCount() - 1;
			}
			
			else nextTabIndex = Math.max(0, (int) nextIndex);
			
			// if the source tab was dragged into new position, rebuild order but leave dragged tab selected
			if (nextTabIndex != tabPane.dragTabIndex)
			{
				// Only the title and component are carried to the new position; the icon and
				// tooltip are inserted as null.
				Component component = tabPane.getComponentAt(tabPane.dragTabIndex);
				
				String title = tabPane.getTitleAt(tabPane.dragTabIndex);
				
				tabPane.removeTabAt(tabPane.dragTabIndex);
				
				tabPane.insertTab(title, null, component, null, nextTabIndex);
				
				tabPane.setSelectedIndex(nextTabIndex);
				
				tabPane.dragTabIndex = nextTabIndex;
			}
			
			tabPane.repaint();
		}
		else
		{
			if (!tabPane.dragIgnored)
				// starting a tab drag is only possible once per press
			{
				// A value of 0 or less means the press was in the left inset; at or past the tab
				// count means it was right of the last tab.
				float nextIndex = (float) (event.getX() - 10) / 130f;
				
				// make sure the drag started within the bounds of the tabs
				if (nextIndex <= 0f || nextIndex >= tabPane.getTabCount())
				{
					tabPane.dragIgnored = true;
					return;
				}
				
				tabPane.dragTabIndex = (int) nextIndex;
				
				Rectangle tabBounds = tabPane.getUI().getTabBounds(tabPane, tabPane.dragTabIndex);

				// check if mouse press was on the 'close' button area
				Rectangle closeButtonBounds = tabPane.ui.getTabCloseHitArea(tabPane.dragTabIndex);

				// A press on the tab's bottom row, below it, or on its close button ignores drags
				// until release.
				if (event.getY() + 1 >= tabBounds.height || closeButtonBounds.contains(event.getPoint()))
				{
					tabPane.dragIgnored = true;
					return;
				}

				if (tabPane.getSelectedIndex() != tabPane.dragTabIndex)
				{
					tabPane.setSelectedIndex(tabPane.dragTabIndex);
				}
				
				// create screenshot of actual tab component
				tabBounds.height += 1;
				
				// cursor offset from the left edge of the tab
				tabPane.dragOffsetX = event.getX() - tabBounds.x;
				tabPane.dragSnap = 65 - tabPane.dragOffsetX;
				
				// right boundary for the drag snap
				tabPane.dragLimit = tabPane.getSize().width - margin
												- 10;
				
				// grab full ui screenshot to capture selected tab in dragging state
				Image image = new BufferedImage(tabPane.getWidth(), tabPane.getHeight() + 1, BufferedImage.TYPE_INT_ARGB);
				Graphics bufferGraphics = image.getGraphics();
				bufferGraphics.setClip(tabBounds);
				
				// Double buffering is switched off to paint into the off-screen image, and it is
				// not turned back on here.
				tabPane.setDoubleBuffered(false);
				tabPane.paintComponent(bufferGraphics);
				
				// reduce the dimensions for the dragged tab from full tab pane to just tab
				tabPane.dragImage = new BufferedImage(tabBounds.width, tabBounds.height, BufferedImage.TYPE_INT_ARGB);
				
				Graphics dragImageGraphics = tabPane.dragImage.getGraphics();
				dragImageGraphics.drawImage(image, 0, 0, tabBounds.width, tabBounds.height,
						tabBounds.x, tabBounds.y, tabBounds.x + tabBounds.width, tabBounds.y + tabBounds.height, null);
				
				image.flush();
				tabPane.dragging = true;
				return;
			}
		}
	}
}
