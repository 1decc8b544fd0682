package unnamed;

import com.formdev.flatlaf.ui.FlatLineBorder;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Insets;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Container class that is embedded in the {@link PatientSelectDialog} to hold a list of patients to select from.
 *
 * @see PatientButtonPanel
 * @see PatientSortPanel
 */
public final class PatientListPanel4 extends JPanel {
    private JScrollPane scrollPane;

    final PatientSortPanel header;

    /**
     * Package-visible so that the sort panel can reload it as owner.contentPanel.leftPanel.list.
     */
    final PatientButtonPanel list;

    /**
     * Creates a new PatientListPanel, encompassing the PatientSortPanel and the scroll pane containing the
     * PatientButtonPanel.
     *
     * @param owner The dialog that should own this PatientListPanel.
     */
    public PatientListPanel4(PatientSelectDialog owner) {

        this.setBackground(Color.white);
        this.setLayout(new BorderLayout());
        this.header = new PatientSortPanel(owner);
        this.add(this.header, "North");
        this.list = new PatientButtonPanel(owner);
        this.scrollPane = new JScrollPane(this.list);
        // Scrolls 16 pixels per wheel or arrow step.
        this.scrollPane.getVerticalScrollBar().setUnitIncrement(16);
        // Draws a light grey line with a right inset of 5 pixels around the scrolled list.
        this.scrollPane.setBorder(new FlatLineBorder(new Insets(0, 0, 0, 5), new Color(242, 242, 242), 5.0F, 0));
        this.add(this.scrollPane, "Center");
    }
}
