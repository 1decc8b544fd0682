/*
 * Routes the dialog's close request to confirmClose with the bundle captured at construction,
 * sharing the Close button's confirmation path.
 */
package unnamed;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ResourceBundle;

final class DialogWindowListener extends WindowAdapter
{
    private NewPatientDialog dialog;
    private ResourceBundle bundle;

    DialogWindowListener(NewPatientDialog dialog, ResourceBundle bundle)
    {
        this.dialog = dialog;
        this.bundle = bundle;
    }

    @Override
    public final void windowClosing(WindowEvent e)
    {
        dialog.confirmClose(bundle);
    }
}
