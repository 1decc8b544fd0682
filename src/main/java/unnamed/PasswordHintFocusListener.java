/*
 * Calls AudiogramHelper.openOnScreenKeyboard on focus gain. Each focus loss resets the flag, so
 * the keyboard opens once per gain.
 */
package unnamed;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

final class PasswordHintFocusListener implements FocusListener {

    private boolean firstFocus = true;

    @Override
    public void focusLost(FocusEvent fe) {
        firstFocus = true;
    }

    @Override
    public void focusGained(FocusEvent fe) {
        if (firstFocus) {
            AudiogramHelper.openOnScreenKeyboard();
            firstFocus = false;
        }
    }

}
