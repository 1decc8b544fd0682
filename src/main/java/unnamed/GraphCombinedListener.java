/*
 * Stores 3 in the dialog's rollOffset and sets settingsChanged when fired; GraphSettingsPanel
 * attaches it to its combined button and preselects that button for 3.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class GraphCombinedListener implements ActionListener {

  private SettingsDialog settings;

  GraphCombinedListener(SettingsDialog dialog) {
    this.settings = dialog;
  }

  @Override
  public final void actionPerformed(ActionEvent event) {
    this.settings.rollOffset = 3;
    this.settings.settingsChanged = true;
  }
}
