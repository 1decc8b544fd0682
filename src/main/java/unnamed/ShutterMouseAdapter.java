package unnamed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

/**
 * Mouse handler for the shutter button - handles press/release for shutter action.
 */
final class ShutterMouseAdapter extends MouseAdapter {
  private ShutterPanel owner;

  /**
   * Creates a mouse adapter to handle shutter button interactions.
   *
   * @param panel the shutter panel
   */
  ShutterMouseAdapter(ShutterPanel panel) {
    super();
    this.owner = panel;
  }

  @Override
  public final void mousePressed(MouseEvent e) {
    if (SwingUtilities.isLeftMouseButton(e))
      owner.pressed = true;
  }

  @Override
  public final void mouseReleased(MouseEvent e) {
    // Fires only when the press started on this panel and the pointer has not left it since.
    if (SwingUtilities.isLeftMouseButton(e) && owner.pressed) {
      owner.pressed = false;
      owner.repaint();
      owner.shutterListener.onAction();
    }
  }

  @Override
  public final void mouseExited(MouseEvent e) {
    // Leaving with the left button down cancels the press, so dragging off the button does not
    // trigger the action.
    if (SwingUtilities.isLeftMouseButton(e))
      owner.pressed = false;
  }
}
