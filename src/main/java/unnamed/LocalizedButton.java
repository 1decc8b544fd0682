/*
 * Button whose label is the message-bundle text for the given key; it starts with
 * setIconState(false) and never takes keyboard focus, and setIconState swaps in a new DotIcon2 on
 * each call.
 */
package unnamed;

import java.awt.Insets;

import javax.swing.JButton;

public final class LocalizedButton extends JButton {
    public LocalizedButton(String key) {
        this.setText(AppConfig.getInstance().messages.getString(key));
        setIconState(false);
        setFocusable(false);
        setRequestFocusEnabled(false);
        setMargin(new Insets(5, 5, 5, 10));
    }

    public final void setIconState(boolean active) {
        setIcon(new DotIcon2(active));
    }
}
