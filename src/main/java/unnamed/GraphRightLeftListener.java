/*
 * Stores 2 in the dialog's rollOffset and sets settingsChanged when fired; GraphSettingsPanel
 * attaches it to its right-left button and preselects that button for 2.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class GraphRightLeftListener implements ActionListener {

  private SettingsDialog settings;

  GraphRightLeftListener(SettingsDialog dialog) {
    this.settings = dialog;
  }

  @Override
  public final void actionPerformed(ActionEvent event) {
    this.settings.rollOffset = 2;
    this.settings.settingsChanged = true;
  }
}
