/*
 * Routes the settings window's close box to closeDialog, which may offer to save unsaved changes
 * before disposing.
 */
package unnamed;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class SettingsCloseListener extends WindowAdapter {
    private SettingsDialog dialog;
    
    SettingsCloseListener(SettingsDialog dialog) {
        this.dialog = dialog;
    }
    
    @Override
    public final void windowClosing(WindowEvent event) {
        dialog.closeDialog();
    }
}
