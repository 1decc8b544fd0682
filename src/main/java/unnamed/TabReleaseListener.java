/*
 * Mouse release handler that ends a tab drag: it frees the drag image, stops painting it and
 * clears dragIgnored so the next press can start a new drag.
 */
package unnamed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class TabReleaseListener extends MouseAdapter
{
	private ClosableTabPane tabPane;
	
	TabReleaseListener(ClosableTabPane pane)
	{
		this.tabPane = pane;
	}
	
	@Override
	public final void mouseReleased(MouseEvent event)
	{
		// clear all drag variables
		if (tabPane.dragging)
		{
			tabPane.dragging = false;
			
			tabPane.dragImage.flush();
			tabPane.dragImage = null;
			
			tabPane.dragPoint = null;
			tabPane.drawingDragImage = false;
			
			// repaint without the drag image
			tabPane.repaint();
		}
		
		if (tabPane.dragIgnored)
			tabPane.dragIgnored = false;
	}
}
