/*
 * Runs restoreCalibration on its own thread, off the event thread. Anything that escapes it
 * re-enables the dialog's close button and shows the error message.
 */
package unnamed;

import javax.swing.JOptionPane;

final class RestoreThread extends Thread {
    @Override
    public final void run() {
        try {
            RestoreDialog.restoreCalibration();
        }
        catch (Exception ex) {
            RestoreDialog.closeButton.setEnabled(true);
            JOptionPane.showMessageDialog(null, ex.getMessage(), AppConfig.getInstance().messages.getString("error"), JOptionPane.ERROR_MESSAGE);
        }
    }
}
