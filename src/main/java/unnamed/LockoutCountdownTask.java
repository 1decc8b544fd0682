/*
 * Counts a log-in lock-out down on a java.util.Timer thread and posts every change to the button
 * and the dialog to the Swing event thread. The remaining count is only touched on the timer
 * thread; the dialog's fields are only touched inside the posted updates.
 */
package unnamed;

import java.util.ResourceBundle;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.JButton;
import javax.swing.SwingUtilities;

/**
 * Runs every second after the fifth failed log-in: the log-in button stays disabled and shows the
 * seconds left; at zero the button is enabled again, the failure count starts over and the timer
 * ends.
 */
final class LockoutCountdownTask extends TimerTask {

    /**
     * Length of the lock-out in seconds.
     */
    static final int LOCKOUT_SECONDS = 30;

    private final LoginDialog dialog;
    private final ResourceBundle messages;
    private final Timer timer;
    private final JButton button;
    private int remaining = LOCKOUT_SECONDS;

    LockoutCountdownTask(LoginDialog dialog, ResourceBundle messages, Timer timer, JButton button) {
        this.dialog = dialog;
        this.messages = messages;
        this.timer = timer;
        this.button = button;
    }

    @Override
    public final void run() {
        // Reads the count and then lowers it, so runs show 30 down to 1 and the 31st run, with
        // left at 0, unlocks.
        final int left = remaining--;
        // also ends when the dialog has been closed meanwhile
        if (left <= 0 || !dialog.isDisplayable()) {
            // Cancelling from inside run lets this run finish, so its last update is still posted.
            timer.cancel();
        }
        SwingUtilities.invokeLater(() -> {
            if (left > 0) {
                button.setEnabled(false);
                button.setText(messages.getString("login") + " (" + left + ")");
            } else {
                dialog.failedAttempts = 0;
                dialog.statusLabel.setText(" ");
                button.setText(messages.getString("login"));
                button.setEnabled(true);
            }
        });
    }
}
