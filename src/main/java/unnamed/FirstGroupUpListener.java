/*
 * Handles the first row's up button by setting the dialog's upDirection flag, resyncing both
 * button rows to it, and marking the settings as changed so closing will offer to save.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class FirstGroupUpListener implements ActionListener {
    private SettingsDialog settings;

    private DirectionPanel directionPanel;

    FirstGroupUpListener(DirectionPanel directionPanel, SettingsDialog settings) {
        this.directionPanel = directionPanel;
        this.settings = settings;
    }

    @Override
    public final void actionPerformed(ActionEvent event) {
        settings.upDirection = true;
        directionPanel.syncSelection();
        settings.settingsChanged = true;
    }
}
