/*
 * Builds the settings page for the shared upDirection flag on SettingsDialog, using two rows of
 * radio buttons that both edit that one boolean. Each button's listener writes
 * SettingsDialog.upDirection, calls syncSelection to redraw both rows from it, and marks the
 * dialog's settings as changed. The second row is inverted: its first button stands for
 * upDirection false and its second for true, so the two rows show opposite positions after every
 * sync.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.util.ResourceBundle;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public final class DirectionPanel extends JPanel {

    private JRadioButton upRadio;
    private JRadioButton downRadio;
    private JRadioButton upRadio2;
    private JRadioButton downRadio2;
    /**
     * The dialog whose working fields these buttons edit; each listener gets the same reference.
     */
    final SettingsDialog settings;

    @SuppressWarnings("OverridableMethodCallInConstructor")
    DirectionPanel(final SettingsDialog settings) {
        final Box box;
        final JPanel panel;
        final JPanel panel2;
        final ButtonGroup bg;
        final ButtonGroup bg2;

        this.setLayout(new BorderLayout());
        this.setBackground(Color.white);
        this.settings = settings;

        box = Box.createVerticalBox();
        this.add(box, BorderLayout.NORTH);
        box.setBackground(Color.white);
        box.add(Box.createRigidArea(new Dimension(1, 50)));
        panel = new JPanel();
        panel.setBackground(Color.white);
        panel.setLayout(new FlowLayout(FlowLayout.LEFT));
        final ResourceBundle bundle;
        bundle = AppConfig.getInstance().messages;

        // Each row has its own ButtonGroup, so each row keeps exactly one selection while
        // syncSelection sets the two rows independently.
        bg = new ButtonGroup();
        upRadio = new JRadioButton(bundle.getString("sett_db_up"));
        upRadio.setBackground(Color.WHITE);
        panel.add(upRadio);
        bg.add(upRadio);
        upRadio.addActionListener(new FirstGroupUpListener(this, settings));

        downRadio = new JRadioButton(bundle.getString("sett_db_down"));
        downRadio.setBackground(Color.WHITE);
        panel.add(downRadio);
        bg.add(downRadio);
        downRadio.addActionListener(new FirstGroupDownListener(this, settings));

        panel2 = new JPanel();
        panel2.setBackground(Color.white);
        panel2.setLayout(new FlowLayout(FlowLayout.LEFT));

        bg2 = new ButtonGroup();
        upRadio2 = new JRadioButton(bundle.getString("sett_db_up"));
        upRadio2.setBackground(Color.WHITE);
        panel2.add(upRadio2);
        bg2.add(upRadio2);
        // In this row the first button is wired to the listener that sets upDirection false, and
        // the second to the one that sets it true, which is the mapping syncSelection uses for
        // this row.
        upRadio2.addActionListener(new SecondGroupDownListener(this, settings));

        downRadio2 = new JRadioButton(bundle.getString("sett_db_down"));
        downRadio2.setBackground(Color.WHITE);
        panel2.add(downRadio2);
        bg2.add(downRadio2);
        downRadio2.addActionListener(new SecondGroupUpListener(this, settings));
        // Called once all four buttons exist, so the first display comes from the dialog's stored
        // value; setSelected fires no action events, so this does not mark the settings as
        // changed.
        syncSelection();
        box.add(panel);
        box.add(panel2);
    }

    /**
     * Derives all four selections from the one flag: upDirection true selects upRadio and
     * downRadio2, and false selects downRadio and upRadio2.
     */
    public final void syncSelection() {
        upRadio.setSelected(settings.upDirection);
        downRadio.setSelected(!settings.upDirection);
        upRadio2.setSelected(!settings.upDirection);
        downRadio2.setSelected(settings.upDirection);
    }
}
