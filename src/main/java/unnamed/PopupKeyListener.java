/*
 * Hides the owning popup's dialog on Escape by setting it invisible directly, rather than by
 * calling the popup's hide().
 */
package unnamed;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

final class PopupKeyListener extends KeyAdapter {

    private ContentPopup popup;

    PopupKeyListener(ContentPopup popup) {

        this.popup = popup;
    }

    @Override
    public void keyPressed(KeyEvent e) {

        if (e.getKeyCode() == KeyEvent.VK_ESCAPE) popup.dialog.setVisible(false);
    }
}
