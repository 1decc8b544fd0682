/*
 * Icon button with a boolean active flag that swaps both its icon and its tooltip; it starts
 * inactive. A click does not change the flag, so listeners call setActive themselves. The active
 * tooltip comes from the second constructor argument's key and the inactive one from the fourth,
 * and all four resources are loaded once in the constructor.
 */
package unnamed;

import java.util.ResourceBundle;

import javax.swing.ImageIcon;
import javax.swing.JButton;

public final class ToggleIconButton2 extends JButton {
    boolean active;
    private final ImageIcon onIcon;
    private final ImageIcon offIcon;
    private final String onTooltip;
    private final String offTooltip;

    public ToggleIconButton2(String onIconName, String offTooltipKey,
                             String offIconName, String onTooltipKey) {
        this.onIcon = new ImageIcon(AudiogramHelper.loadIcon(onIconName));
        this.offIcon = new ImageIcon(AudiogramHelper.loadIcon(offIconName));
        ResourceBundle messages = AppConfig.getInstance().messages;
        this.onTooltip = messages.getString(offTooltipKey);
        this.offTooltip = messages.getString(onTooltipKey);
        setIcon(this.offIcon);
        setToolTipText(this.offTooltip);
        setFocusable(false);
        setRequestFocusEnabled(false);
    }

    public final void setActive(boolean active) {
        this.active = active;
        setIcon(this.active ? this.onIcon : this.offIcon);
        setToolTipText(this.active ? this.onTooltip : this.offTooltip);
    }
}
