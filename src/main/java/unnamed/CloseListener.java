/*
 * Disposes the given restore dialog when its window is being closed, which the dialog pairs with
 * DO_NOTHING_ON_CLOSE.
 */
package unnamed;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class CloseListener extends WindowAdapter
{
    private RestoreDialog dialog;
    
    CloseListener(final RestoreDialog dialog) {
        super();
        this.dialog = dialog;
    }
    
    @Override
    public final void windowClosing(final WindowEvent e) {
        this.dialog.dispose();
    }
}
