/*
 * Window listener that disposes its LabelDialog when the user closes it, because that dialog
 * ignores the close button by itself.
 */
package unnamed;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class LabelDialogCloser extends WindowAdapter {

    private LabelDialog dialog;

    LabelDialogCloser(LabelDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void windowClosing(final WindowEvent event) {
        dialog.dispose();
    }
}
