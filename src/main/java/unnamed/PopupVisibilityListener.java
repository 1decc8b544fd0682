/*
 * While the owner's popup menu is visible, it sets the owner's locked flag, and it clears the flag
 * when the menu hides.
 */
package unnamed;

import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

final class PopupVisibilityListener implements PopupMenuListener {

    private CurveEditorPanel owner;

    PopupVisibilityListener(CurveEditorPanel owner) {
        this.owner = owner;
    }

    @Override
    public final void popupMenuWillBecomeVisible(final PopupMenuEvent event) {
        owner.locked = true;
    }

    @Override
    public final void popupMenuWillBecomeInvisible(final PopupMenuEvent event) {
        owner.locked = false;
    }

    @Override
    public final void popupMenuCanceled(final PopupMenuEvent event) {
        // Cancelling only clears the hover state; locked is reset by the invisible callback.
        owner.clearHover();
    }
}
