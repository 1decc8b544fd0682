package unnamed;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.util.ResourceBundle;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

/**
 * Contains the filters/options for the patient button list.
 * Namely; sorting by the patients' first names or surnames, and filtering by the name field.
 *
 * @see PatientListPanel4
 * @see PatientButtonPanel
 */
public final class PatientSortPanel extends JPanel {
    private String firstNameKey;

    private String lastNameKey;

    private String sortKey;

    private Dimension fieldSize = new Dimension(270, 30);

    private Dimension labelSize = new Dimension(50, 20);

    HintTextField nameField;

    private JRadioButton firstNameRadio;

    JRadioButton lastNameRadio;

    private ButtonGroup sortGroup;

    private PatientSelectDialog owner;

    /**
     * Creates a new PatientSortPanel for the given owner.
     *
     * @param owner The owner of this PatientSortPanel.
     */
    public PatientSortPanel(PatientSelectDialog owner) {
        this.owner = owner;
        // Rows stack in the order they are added, and createRow adds itself, so the order is
        // title, sort row, then filter row.
        this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        AppConfig c = AppConfig.getInstance();
        ResourceBundle m = c.messages;
        this.firstNameKey = m.getString("patient_first_name");
        this.lastNameKey = m.getString("patient_last_name");
        this.sortKey = m.getString("patient_sort_by");
        this.sortGroup = new ButtonGroup();
        this.add(new ContentPanel(m.getString("patient_browser").toUpperCase(c.locale), null));
        JPanel sort = this.createRow();
        JLabel sortLabel = new JLabel(this.sortKey);
        sortLabel.setPreferredSize(this.labelSize);
        sort.add(sortLabel);
        sort.setBorder(new EmptyBorder(0, 0, 0, 15));
        this.firstNameRadio = createRadio(this.firstNameKey, this.sortGroup);
        // Re-runs the filter with the current text. The boolean means "sort by last name". The
        // lambda reads nameField and lastNameRadio only when clicked, after both exist.
        this.firstNameRadio.addActionListener((ae) -> this.applyFilter(textOf(this.nameField), this.lastNameRadio.isSelected()));
        this.firstNameRadio.setFocusable(false);
        sort.add(this.firstNameRadio);
        this.lastNameRadio = createRadio(this.lastNameKey, this.sortGroup);
        this.lastNameRadio.addActionListener((ae) -> this.applyFilter(textOf(this.nameField), this.lastNameRadio.isSelected()));
        this.lastNameRadio.setFocusable(false);
        sort.add(this.lastNameRadio);
        JPanel filter = this.createRow();
        filter.setBorder(new EmptyBorder(10, 10, 10, 10));
        String nameKey = m.getString("name");
        this.nameField = new HintTextField();
        this.nameField.setHint(nameKey);
        this.nameField.setPreferredSize(this.fieldSize);
        this.nameField.getDocument().addDocumentListener(new NameFieldListener(this));
        filter.add(this.nameField);
        // setSelected fires no ActionEvent, so no filter runs while the panel is being built.
        this.lastNameRadio.setSelected(true);
    }

    private JPanel createRow() {
        JPanel panel = new JPanel();
        // No gaps; the 15-pixel rigid area indents each row.
        panel.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
        panel.add(Box.createRigidArea(new Dimension(15, 1)));
        this.add(panel);
        return panel;
    }

    private static JRadioButton createRadio(String label, ButtonGroup group) {
        JRadioButton b = new JRadioButton(label);
        group.add(b);
        return b;
    }

    public static String textOf(JTextField field) {
        return field.getText();
    }

    /**
     * Leading and trailing spaces are trimmed before filtering. The call reaches the list through
     * owner.contentPanel, which must exist by the time the user types or clicks.
     */
    final void applyFilter(String name, boolean last) {
        this.owner.contentPanel.leftPanel.list.reload(name.trim(), last);
    }
}
