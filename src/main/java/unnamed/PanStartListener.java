/*
 * Records where the mouse was pressed on the view panel, giving PanDragListener the starting point
 * for its first drag step.
 */
package unnamed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class PanStartListener extends MouseAdapter {
    private OtoscopePanel2 panel;

    PanStartListener(OtoscopePanel2 panel) {
        this.panel = panel;
    }

    @Override
    public final void mousePressed(MouseEvent event) {
        panel.dragOrigin = event.getPoint();
    }
}
