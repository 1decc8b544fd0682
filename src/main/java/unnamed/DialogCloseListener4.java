package unnamed;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Routes the close box to finish(). The dialog is set to DO_NOTHING_ON_CLOSE, so it would
 * otherwise stay open with the audiometer suspended.
 */
final class DialogCloseListener4 extends WindowAdapter {

    /**
     * @param dialog Parent CalibrationDialog
     */
    DialogCloseListener4(CalibrationDialog dialog) {
        this.dialog = dialog;
    }

    /**
     * Handles window closing event
     *
     * @param event Triggered event
     */
    @Override
    public final void windowClosing(WindowEvent event) {
        dialog.finish();
    }

    /**
     * Parent CalibrationDialog
     */
    private CalibrationDialog dialog;
}
