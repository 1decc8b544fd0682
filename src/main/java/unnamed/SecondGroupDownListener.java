/*
 * Attached to the second row's up button: it clears the shared upDirection flag, resyncs both rows
 * (which selects that button), and marks the settings as changed.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class SecondGroupDownListener implements ActionListener {
    private SettingsDialog settings;
    private DirectionPanel directionPanel;

    SecondGroupDownListener(DirectionPanel directionPanel, SettingsDialog settings) {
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
