/*
 * Builds a patient details panel whose fields stack vertically, one left-aligned row per field or
 * group, with localized labels as field hints. Every input starts disabled. PatientEditPanel
 * enables the inputs through setFieldsEnabled when a patient is loaded, fills them from a Patient3
 * and reads them back on save. Both button groups are exposed so that caller can clear the
 * tinnitus choice as well as gender. No tinnitus button is selected by default.
 */
package unnamed;

import java.awt.Color;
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

public final class PatientEditForm extends JPanel
{
    private String firstNameLabel;
    private String lastNameLabel;
    private String phoneLabel;
    private String emailLabel;
    private String dobLabel;
    private String genderLabel;
    private String tinnitusLabel;
    private String addressLabel;
    private String suburbLabel;
    private String stateLabel;
    private String postcodeLabel;
    /**
     * Fixed preferred sizes: 260-pixel fields for single-value rows, 80-pixel fields for the
     * suburb, state and postcode row, and a 50-pixel gender label beside a 70-pixel tinnitus
     * label.
     */
    private Dimension compactFieldSize = new Dimension(80, 30);
    private Dimension fieldSize = new Dimension(260, 30);
    private Dimension labelSize = new Dimension(70, 20);
    private Dimension genderLabelSize = new Dimension(50, 20);
    /**
     * Package-visible and final so PatientEditPanel can read, fill and clear them directly.
     */
    final JTextField firstNameField;
    final JTextField lastNameField;
    final JTextField dobField;
    final JRadioButton femaleButton;
    final JRadioButton maleButton;
    final JTextField phoneField;
    final JTextField emailField;
    final JTextField addressField;
    final JTextField extraField;
    final JTextField suburbField;
    final JTextField stateField;
    final JTextField postcodeField;
    final JRadioButton yesButton;
    final JRadioButton noButton;
    final ButtonGroup genderGroup;
    /**
     * Kept as a field so setPatient can clear the tinnitus choice when no patient is shown.
     */
    final ButtonGroup tinnitusGroup;

    public PatientEditForm()
    {
        ResourceBundle bundle = AppConfig.getInstance().messages;
        firstNameLabel = bundle.getString("patient_first_name");
        lastNameLabel = bundle.getString("patient_last_name");
        phoneLabel = bundle.getString("patient_telephone");
        emailLabel = bundle.getString("patient_email");
        dobLabel = bundle.getString("patient_dob") + " DD/MM/YYYY";
        genderLabel = bundle.getString("patient_gender");
        tinnitusLabel = bundle.getString("patient_tinnitus");
        addressLabel = bundle.getString("patient_address");
        suburbLabel = bundle.getString("patient_suburb");
        stateLabel = bundle.getString("patient_state");
        postcodeLabel = bundle.getString("patient_postcode");
        setBackground(Color.white);
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        genderGroup = new ButtonGroup();
        tinnitusGroup = new ButtonGroup();
        // The header is upper-cased with the JVM default locale, not the configured locale used in
        // NewPatientForm.
        ContentPanel contentPanel = new ContentPanel(bundle.getString
            ("patient_details").toUpperCase(), getBackground());
        add(contentPanel);
        // createRow adds each row to this panel as it is made, so rows appear top to bottom in
        // creation order; moving a createRow call reorders the form.
        JPanel firstNameRow = createRow();
        firstNameField = createTextField(firstNameLabel, fieldSize);
        firstNameRow.add(firstNameField);
        JPanel lastNameRow = createRow();
        lastNameField = createTextField(lastNameLabel, fieldSize);
        lastNameRow.add(lastNameField);
        JPanel dobRow = createRow();
        dobField = createTextField(dobLabel, fieldSize);
        dobRow.add(dobField);
        JPanel genderRow = createRow();
        genderRow.add(createLabel(genderLabel, genderLabelSize));
        femaleButton = createRadioButton(bundle.getString("patient_female"),
            genderGroup);
        // Fixed gaps of 10 and 20 pixels separate the gender label, the female button and the male
        // button.
        genderRow.add(Box.createRigidArea(new Dimension(10, 1)));
        genderRow.add(femaleButton);
        maleButton = createRadioButton(bundle.getString("patient_male"),
            genderGroup);
        genderRow.add(Box.createRigidArea(new Dimension(20, 1)));
        genderRow.add(maleButton);
        JPanel phoneRow = createRow();
        phoneField = createTextField(phoneLabel, fieldSize);
        phoneRow.add(phoneField);
        JPanel emailRow = createRow();
        emailField = createTextField(emailLabel, fieldSize);
        emailRow.add(emailField);
        JPanel tinnitusRow = createRow();
        tinnitusRow.add(createLabel(tinnitusLabel, labelSize));
        yesButton = createRadioButton(bundle.getString("patient_yes"),
            tinnitusGroup);
        tinnitusRow.add(yesButton);
        tinnitusRow.add(Box.createRigidArea(new Dimension(10, 1)));
        noButton = createRadioButton(bundle.getString("patient_no"),
            tinnitusGroup);
        tinnitusRow.add(noButton);
        JPanel addressRow = createRow();
        addressField = createTextField(addressLabel, fieldSize);
        addressRow.add(addressField);
        JPanel extraRow = createRow();
        // The second address line has an empty hint, so it shows nothing when blank.
        extraField = createTextField("", fieldSize);
        extraRow.add(extraField);
        JPanel suburbRow = createRow();
        // Suburb, state and postcode share one row as compact fields with 10-pixel gaps between
        // them.
        suburbField = createTextField(suburbLabel, compactFieldSize);
        suburbRow.add(suburbField);
        suburbRow.add(Box.createRigidArea(new Dimension(10, 1)));
        stateField = createTextField(stateLabel, compactFieldSize);
        suburbRow.add(stateField);
        suburbRow.add(Box.createRigidArea(new Dimension(10, 1)));
        postcodeField = createTextField(postcodeLabel, compactFieldSize);
        suburbRow.add(postcodeField);
        // Inputs stay disabled until a patient is loaded; PatientEditPanel disables its Save
        // button the same way.
        setFieldsEnabled(false);
    }

    /**
     * Creates a new JPanel row.
     * @return Returns JPanel.
     */
    private JPanel createRow()
    {
        JPanel row = new JPanel();
        row.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        row.add(Box.createRigidArea(new Dimension(10, 1)));
        row.setBackground(Color.white);
        add(row);
        return row;
    }

    /**
     * Constructs a JLabel with a predefined label and size.
     * @param text The text to be displayed in the label.
     * @param preferredSize The preffered/minimum size of the label.
     * @return Returns a JLabel.
     */
    private static JLabel createLabel(String text, Dimension preferredSize)
    {
        JLabel label = new JLabel(text);
        label.setPreferredSize(preferredSize);
        return label;
    }

    /**
     * Constructs a JRadioButton with a predefined label and a white
     * background.
     * @param text The text to be displayed in the radio button.
     * @param buttonGroup The buttongroup that the radio button will belong to.
     * @return Returns a JRadioButton.
     */
    private static JRadioButton createRadioButton(String text,
        ButtonGroup buttonGroup)
    {
        JRadioButton radioButton = new JRadioButton(text);
        radioButton.setBackground(Color.white);
        buttonGroup.add(radioButton);
        return radioButton;
    }

    /**
     * Constructs a JTextField with a predefined label and size.
     * @param hint The text to be displayed as hint in the text field.
     * @param preferredSize The preffered/minimum size of the text field.
     * @return Returns a JTextField.
     */
    private static JTextField createTextField(String hint, Dimension
        preferredSize)
    {
        JTextField textField = new HintTextField();
        ((HintTextField)textField).setHint(hint);
        textField.setPreferredSize(preferredSize);
        return textField;
    }

    /**
     * Enables or disables all fields in the form.
     * @param enabled Boolean value.
     */
    public final void setFieldsEnabled(boolean enabled)
    {
        firstNameField.setEnabled(enabled);
        lastNameField.setEnabled(enabled);
        dobField.setEnabled(enabled);
        femaleButton.setEnabled(enabled);
        maleButton.setEnabled(enabled);
        phoneField.setEnabled(enabled);
        emailField.setEnabled(enabled);
        addressField.setEnabled(enabled);
        extraField.setEnabled(enabled);
        suburbField.setEnabled(enabled);
        stateField.setEnabled(enabled);
        postcodeField.setEnabled(enabled);
        yesButton.setEnabled(enabled);
        noButton.setEnabled(enabled);
    }
}
