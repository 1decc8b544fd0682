/*
 * Disposes the given dialog when closing is requested, because the dialog itself does nothing on
 * close.
 */
package unnamed;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class DialogCloseListener extends WindowAdapter
{
    private UserGuideDialog dialog;

    DialogCloseListener(UserGuideDialog dialog)
    {
        this.dialog = dialog;
    }

    @Override
    public final void windowClosing(WindowEvent event)
    {
        dialog.dispose();
    }

}
