/*
 * Gives a JButton hover feedback: entering turns its background translucent red, and leaving
 * restores the translucent black that ChannelWindow also sets as the close button's starting
 * colour.
 */
package unnamed;

import java.awt.Color;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JButton;

final class ButtonHoverListener extends MouseAdapter {
    private JButton button;

    ButtonHoverListener(JButton button) {
        this.button = button;
    }


    @Override
    public final void mouseExited(MouseEvent e) {
        this.button.setBackground(new Color(0x66000000, true));
    }

    @Override
    public final void mouseEntered(MouseEvent e) {
        this.button.setBackground(new Color(0x66FF0000, true));
    }
}
