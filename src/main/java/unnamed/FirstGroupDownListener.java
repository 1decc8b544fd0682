/*
 * Handles the first row's down button: it clears the shared upDirection flag, makes the panel
 * redraw both rows from it, then flags the dialog as having unsaved changes.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class FirstGroupDownListener implements ActionListener {
    private SettingsDialog settings;
    private DirectionPanel directionPanel;

    FirstGroupDownListener(DirectionPanel directionPanel, SettingsDialog settings) {
        this.directionPanel = directionPanel;
        this.settings = settings;
    }

    @Override
    public final void actionPerformed(ActionEvent event) {
        settings.upDirection = false;
        directionPanel.syncSelection();
        settings.settingsChanged = true;
    }
}
