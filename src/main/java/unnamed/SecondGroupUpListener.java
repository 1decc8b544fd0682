/*
 * Attached to the second row's down button: it sets upDirection, resyncs both rows so that button
 * and the first row's up button show as selected, and marks the settings as changed.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class SecondGroupUpListener implements ActionListener {
    private SettingsDialog settings;

    private DirectionPanel directionPanel;

    SecondGroupUpListener(DirectionPanel directionPanel, SettingsDialog settings) {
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
