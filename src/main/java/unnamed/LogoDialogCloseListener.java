/*
 * Disposes the logo dialog when its window is closed, leaving the report panel's logo path
 * unchanged.
 */
package unnamed;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class LogoDialogCloseListener extends WindowAdapter {
    private LogoFileDialog dialog;

    LogoDialogCloseListener(LogoFileDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void windowClosing(WindowEvent event) {
        dialog.dispose();
    }
}
