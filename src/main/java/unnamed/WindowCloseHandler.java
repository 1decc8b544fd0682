/*
 * Sends every window-closing event of the registered window to the owner MainWindow's confirmExit
 * method.
 */
package unnamed;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class WindowCloseHandler extends WindowAdapter {

  private MainWindow owner;

  WindowCloseHandler(MainWindow owner) {
    super();
    this.owner = owner;
  }

  @Override
  public final void windowClosing(WindowEvent event) {
    this.owner.confirmExit();
  }
}
