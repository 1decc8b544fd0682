package unnamed;

import javax.swing.JComponent;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;

/**
 * Gives a component focus as soon as it is added to a window, then removes itself.
 */
public final class FocusOnAddListener implements AncestorListener {

    @Override
    public final void ancestorAdded(final AncestorEvent e) {
        final JComponent component = e.getComponent();
        // Focus is requested on the first add only; removing the listener keeps later re-adds from
        // taking focus again.
        component.requestFocusInWindow();
        component.removeAncestorListener(this);
    }

    @Override
    public final void ancestorMoved(final AncestorEvent event) {

    }

    @Override
    public final void ancestorRemoved(final AncestorEvent event) {

    }
}
