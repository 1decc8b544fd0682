/*
 * Base for the test screens: a fixed 1230x860 panel whose subclasses run a test and react to
 * numeric action codes. The constructor builds one KeyEventDispatcher that maps unmodified keys to
 * sendCommand(action, mirrored). The dispatcher takes effect only between registerKeys and
 * unregisterKeys, and because it is attached to the keyboard focus manager it sees keys no matter
 * which component has focus. Two flags stop keyboard auto-repeat from resending a command until
 * the key is released. The remaining abstract methods are lifecycle hooks that the owning tab
 * container calls, for example to pause and resume when tabs change.
 */
package unnamed;

import java.awt.Dimension;
import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.event.KeyEvent;

import javax.swing.JPanel;

public abstract class TestPanel extends JPanel {

    private final KeyEventDispatcher keyDispatcher;
    /**
     * Shared by Space, C, V and X: while one of them is held, presses of the others are swallowed
     * without a command.
     */
    private boolean spaceHeld;
    /**
     * Shared by the arrow, page, S and M keys, and cleared by the release of any key.
     */
    private boolean arrowHeld;

    private PanelBorderLayout contentLayout;

    public TestPanel() {

        super();

        setPreferredSize(new Dimension(1230, 860));
        setMinimumSize(new Dimension(1230, 860));
        contentLayout = new PanelBorderLayout((byte) 0);
        setLayout(contentLayout);

        spaceHeld = false;
        arrowHeld = false;

        // Keys are mapped to numeric action codes that the subclass handles in sendCommand
        keyDispatcher = e -> {
            // Only react when no Ctrl/Alt/Shift/Meta pressed
            if (e.getModifiersEx() != 0) return false;

            // The modifier check above uses extended modifiers, which also cover mouse buttons, so
            // keys are ignored while a mouse button is held as well.
            if (e.getID() == KeyEvent.KEY_PRESSED) {

                switch (e.getKeyCode()) {
                    case KeyEvent.VK_SPACE:
                        if (!spaceHeld) {
                            spaceHeld = true;
                            // Sent once per physical press; repeats are consumed until the release
                            // sends 9.
                            sendCommand(8, false);
                        }
                        return true;

                    case KeyEvent.VK_PAGE_UP:
                        if (!arrowHeld) {
                            // With dbArrowUpUp true, Page Up sends (3, true) and Page Down sends
                            // (3, false), and Up and Down do the same with code 2. Turning the
                            // setting off swaps both pairs.
                            sendCommand(3, AppState.settings.dbArrowUpUp);
                            arrowHeld = true;

                        }
                        return true;

                    case KeyEvent.VK_PAGE_DOWN:
                        if (!arrowHeld) {
                            sendCommand(3, !AppState.settings.dbArrowUpUp);
                            arrowHeld = true;
                        }
                        return true;

                    case KeyEvent.VK_DOWN:
                        if (!arrowHeld) {
                            sendCommand(2, !AppState.settings.dbArrowUpUp);
                            arrowHeld = true;
                        }
                        return true;

                    case KeyEvent.VK_UP:
                        if (!arrowHeld) {
                            sendCommand(2, AppState.settings.dbArrowUpUp);
                            arrowHeld = true;
                        }
                        return true;

                    case KeyEvent.VK_LEFT:
                        if (!arrowHeld) {
                            // Left and Right share code 1 and differ only in mirrored.
                            sendCommand(1, false);
                            arrowHeld = true;
                        }
                        return true;

                    case KeyEvent.VK_RIGHT:
                        if (!arrowHeld) {
                            sendCommand(1, true);
                            arrowHeld = true;
                        }
                        return true;

                    case KeyEvent.VK_S:
                        if (!arrowHeld) {
                            arrowHeld = true;
                            sendCommand(7, false);
                        }
                        return true;

                    case KeyEvent.VK_R:
                        // R and L are not debounced, so each auto-repeat event sends 6 or 5 again.
                        sendCommand(6, false);
                        return true;

                    case KeyEvent.VK_L:
                        sendCommand(5, false);
                        return true;

                    // C, V and X send codes 11, 12 and 10 on press, and releasing any of them
                    // sends 13.
                    case KeyEvent.VK_C:
                        if (!spaceHeld) {
                            spaceHeld = true;
                            sendCommand(11, false);
                        }
                        return true;

                    case KeyEvent.VK_V:
                        if (!spaceHeld) {
                            spaceHeld = true;
                            sendCommand(12, false);
                        }
                        return true;

                    case KeyEvent.VK_X:
                        if (!spaceHeld) {
                            spaceHeld = true;
                            sendCommand(10, false);
                        }
                        return true;

                    case KeyEvent.VK_M:
                        if (!arrowHeld) {
                            arrowHeld = true;
                            sendCommand(4, false);
                        }
                        return true;
                }

            } else if (e.getID() == KeyEvent.KEY_RELEASED) {

                // Reset before the switch, so releasing an unhandled key also re-arms the arrow
                // group.
                arrowHeld = false;
                switch (e.getKeyCode()) {
                    case KeyEvent.VK_SPACE:
                        spaceHeld = false;
                        sendCommand(9, false);
                        return true;

                    case KeyEvent.VK_C:
                    case KeyEvent.VK_V:
                    case KeyEvent.VK_X:
                        spaceHeld = false;
                        sendCommand(13, false);
                        return true;
                }
            }
            // Returning false lets the event continue to the focused component; this includes
            // KEY_TYPED events for the handled keys.
            return false;
        };
    }

    public final void registerKeys() {

        KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(keyDispatcher);
    }

    public final void unregisterKeys() {

        KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(keyDispatcher);
    }

    /**
     * Receives codes 1 to 13 from the dispatcher; mirrored carries the direction for codes 1 to 3
     * and is false otherwise.
     */
    protected abstract void sendCommand(int action, boolean mirrored);

    protected abstract void startTest();

    protected abstract void resumeTest();

    protected abstract void pauseTest();

    protected abstract void setRunning(boolean state);

    public abstract int getState();

    public abstract void stopTest();

    public abstract int getLevel();

    public abstract void refreshTest();

    public abstract void setStep(int step);

    public abstract void finishTest();

    public abstract void setMuted(boolean muted);

    public abstract void onShow();

    public abstract void onHide();


}
