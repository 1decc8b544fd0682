/*
 * Shows a panel as a popup inside its own undecorated dialog, sized once to the panel's preferred
 * size. The popup closes when that dialog loses window focus or when Escape is pressed in it. The
 * focus listener is attached on each show and detached on hide.
 */
package unnamed;

import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;

import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.Popup;

public final class ContentPopup extends Popup implements WindowFocusListener {

	final JDialog dialog = new JDialog();

    public ContentPopup(JPanel panel) {
        dialog.setUndecorated(true);
        dialog.setContentPane(panel);
        // Borrows the border that the current look and feel gives a popup menu.
        panel.setBorder(new JPopupMenu().getBorder());
        dialog.setSize(panel.getPreferredSize());
        dialog.addKeyListener(new PopupKeyListener(this));
    }

    @Override
    public void show() {
        dialog.addWindowFocusListener(this);
        dialog.setVisible(true);
    }

    public void showAt(int x, int y) {
        dialog.setLocation(x, y);
        dialog.addWindowFocusListener(this);
        dialog.setVisible(true);
    }

    @Override
    public void hide() {
        dialog.setVisible(false);
        dialog.removeWindowFocusListener(this);
    }

    @Override
    public void windowGainedFocus(WindowEvent e) {}

    @Override
    public void windowLostFocus(WindowEvent e) {
        hide();
    }
}
