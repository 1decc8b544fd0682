/*
 * Disposes the font dialog when its window is closed, discarding any font picked, because the save
 * button was not used.
 */
package unnamed;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class FontDialogCloseListener extends WindowAdapter {
    private FontSettingsDialog dialog;

    FontDialogCloseListener(FontSettingsDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void windowClosing(WindowEvent event) {
        dialog.dispose();
    }
}
