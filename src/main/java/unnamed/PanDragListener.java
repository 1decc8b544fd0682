/*
 * Turns mouse drags on the view panel into pan requests. It sends the negated movement since the
 * last event, so the crop moves against the drag and the image follows the pointer.
 */
package unnamed;

import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

final class PanDragListener extends MouseMotionAdapter {
    private OtoscopePanel2 panel;

    PanDragListener(OtoscopePanel2 panel) {
        this.panel = panel;
    }

    @Override
    public final void mouseDragged(MouseEvent event) {
        if (panel.dragOrigin != null) {
            int deltaX = event.getX() - panel.dragOrigin.x;
            int deltaY = event.getY() - panel.dragOrigin.y;

            if (panel.zoomPanListener != null) panel.zoomPanListener.panZoom(-deltaX, -deltaY, 0);

            // Resetting the origin makes each call send only the step since the previous event.
            panel.dragOrigin = event.getPoint();
        }
    }
}
