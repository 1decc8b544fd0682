/*
 * Lays out the new-patient inputs on a six-column GridBagLayout in which each text field shows its
 * localized label as a hint instead of a separate label. Fields and most label strings are
 * package-visible: NewPatientDialog reads the fields to build a Patient3 and appends the label
 * strings to its kiosk validation message. hasContent reports whether anything has been entered,
 * and the dialog uses it to decide whether reset or close needs confirmation. Tinnitus starts on
 * No, and that default does not count as content.
 */
package unnamed;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ResourceBundle;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

public final class NewPatientForm extends JPanel
{
    final String firstNameLabel;
    final String lastNameLabel;
    final String phoneLabel;
    final String emailLabel;
    final String dobLabel;
    final String genderLabel;
    /**
     * Private because it is only shown on the form; the dialog's validation never lists the
     * tinnitus label.
     */
    private String tinnitusLabel;
    final String addressLabel;
    final String suburbLabel;
    final String stateLabel;
    final String postcodeLabel;
    /**
     * Every component gets this 1x1 preferred size, so column widths come from the grid weights
     * and fill rather than from text or hint length.
     */
    private final Dimension labelSize = new Dimension(1, 1);
    JTextField firstNameField;
    JTextField lastNameField;
    JTextField dobField;
    JRadioButton femaleButton;
    JRadioButton maleButton;
    JTextField phoneField;
    JTextField emailField;
    JTextField addressField;
    JTextField extraField;
    JTextField suburbField;
    JTextField stateField;
    JTextField postcodeField;
    JRadioButton yesButton;
    JRadioButton noButton;
    /**
     * Exposed so the dialog's reset can clear gender; the tinnitus group stays local because reset
     * selects noButton directly.
     */
    final ButtonGroup genderGroup;

    public NewPatientForm()
    {
        AppConfig config = AppConfig.getInstance();
        ResourceBundle bundle = config.messages;
        firstNameLabel = bundle.getString("patient_first_name");
        lastNameLabel = bundle.getString("patient_last_name");
        phoneLabel = bundle.getString("patient_telephone");
        emailLabel = bundle.getString("patient_email");
        // The appended format is the one the dialog's kiosk check parses with dd/MM/yyyy, and it
        // also appears in that check's error text.
        dobLabel = bundle.getString("patient_dob") + " DD/MM/YYYY";
        genderLabel = bundle.getString("patient_gender");
        tinnitusLabel = bundle.getString("patient_tinnitus");
        addressLabel = bundle.getString("patient_address");
        suburbLabel = bundle.getString("patient_suburb");
        stateLabel = bundle.getString("patient_state");
        postcodeLabel = bundle.getString("patient_postcode");
        setLayout(new GridBagLayout());
        setBorder(new EmptyBorder(0, 10, 10, 0));
        genderGroup = new ButtonGroup();
        ButtonGroup tinnitusGroup = new ButtonGroup();
        // GridBagLayout copies the constraints on each add, so this one object is reused and only
        // the values that differ are changed before each component.
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.fill = GridBagConstraints.BOTH;
        constraints.gridx = 0;
        constraints.gridy = 0;
        // The title spans all six columns and is added before insets are set, so it gets no
        // padding.
        constraints.gridwidth = 6;
        constraints.weightx = 1;
        constraints.weighty = 1;
        final JLabel titleLabel = new JLabel(bundle.getString("patient_new")
            .toUpperCase(config.locale));
        titleLabel.setFont(new Font("Segoe", Font.BOLD, 24));
        titleLabel.setHorizontalAlignment(SwingConstants.CENTER);
        add(titleLabel, constraints);
        constraints.insets = new Insets(10, 10, 10, 10);
        constraints.gridy = 1;
        // Rows 1 to 3 are split into two halves of three columns, each with weight 0.5.
        constraints.gridwidth = 3;
        constraints.weightx = 0.5;
        firstNameField = createTextField(firstNameLabel);
        add(firstNameField, constraints);
        constraints.gridx = 3;
        lastNameField = createTextField(lastNameLabel);
        add(lastNameField, constraints);
        constraints.gridx = 0;
        constraints.gridy = 2;
        dobField = createTextField(dobLabel);
        add(dobField, constraints);
        constraints.gridx = 3;
        // The gender label and both buttons take one column each in columns 3 to 5, with weight
        // 0.1667, about one sixth.
        constraints.gridwidth = 1;
        constraints.weightx = 0.1667;
        add(createLabel(genderLabel), constraints);
        constraints.gridx = 4;
        femaleButton = createRadioButton(bundle.getString("patient_female"),
            genderGroup);
        add(femaleButton, constraints);
        constraints.gridx = 5;
        maleButton = createRadioButton(bundle.getString("patient_male"),
            genderGroup);
        add(maleButton, constraints);
        constraints.gridx = 0;
        constraints.gridy = 3;
        constraints.gridwidth = 3;
        constraints.weightx = 0.5;
        phoneField = createTextField(phoneLabel);
        add(phoneField, constraints);
        constraints.gridx = 3;
        emailField = createTextField(emailLabel);
        add(emailField, constraints);
        constraints.gridx = 0;
        constraints.gridy = 4;
        constraints.gridwidth = 1;
        constraints.weightx = 0.1667;
        // The tinnitus label and buttons use columns 0 to 2; columns 3 to 5 of this row stay
        // empty.
        add(createLabel(tinnitusLabel), constraints);
        constraints.gridx = 1;
        yesButton = createRadioButton(bundle.getString("patient_yes"),
            tinnitusGroup);
        add(yesButton, constraints);
        constraints.gridx = 2;
        noButton = createRadioButton(bundle.getString("patient_no"),
            tinnitusGroup);
        add(noButton, constraints);
        constraints.gridx = 0;
        constraints.gridy = 5;
        constraints.gridwidth = 6;
        constraints.weightx = 1;
        addressField = createTextField(addressLabel);
        add(addressField, constraints);
        constraints.gridy = 6;
        // The second address line gets an empty hint, so it shows nothing when blank.
        extraField = createTextField("");
        add(extraField, constraints);
        constraints.gridy = 7;
        // Suburb, state and postcode each span two columns, starting at columns 0, 2 and 4, with a
        // third of the weight each.
        constraints.gridwidth = 2;
        constraints.weightx = 0.3333;
        suburbField = createTextField(suburbLabel);
        add(suburbField, constraints);
        constraints.gridx = 2;
        stateField = createTextField(stateLabel);
        add(stateField, constraints);
        constraints.gridx = 4;
        postcodeField = createTextField(postcodeLabel);
        add(postcodeField, constraints);
        // The selection is made after both tinnitus buttons are in their group; hasContent ignores
        // noButton, so this default still reads as an empty form.
        noButton.setSelected(true);
    }

    /**
     * Constructs a JLabel with a predefined size.
     * @param text The text to be displayed by the label.
     * @return Returns a JLabel with the predefined size.
     */
    private JLabel createLabel(String text)
    {
        JLabel label = new JLabel(text);
        label.setPreferredSize(labelSize);
        return label;
    }

    /**
     * Constructs a JTextField with a predefined size.
     * @param hint The hint that is displayed when the field is empty.
     * @return Returns a JTextField with the predefined size.
     */
    private JTextField createTextField(String hint)
    {
        JTextField textField = new HintTextField();
        ((HintTextField)textField).setHint(hint);
        textField.setPreferredSize(labelSize);
        return textField;
    }

    /**
     * Constructs a JRadioButton with a predefined label and size.
     * @param text The text to be displayed by the radio button.
     * @param buttonGroup The buttonGroup that the radio button belongs to.
     * @return Returns a JRadioButton with the predefined size.
     */
    private JRadioButton createRadioButton(String text, ButtonGroup buttonGroup)
    {
        JRadioButton radioButton = new JRadioButton(text);
        radioButton.setPreferredSize(labelSize);
        buttonGroup.add(radioButton);
        return radioButton;
    }

    /**
     * Checks if the form has any content.
     * @return Returns true if any field has been filled in or selected.
     */
    public final boolean hasContent()
    {
        // isBlank treats whitespace-only text as empty, so "   " is not content. Any typed text,
        // any gender choice or a Yes for tinnitus makes the result true.
        boolean content = true;
        if (firstNameField.getText().isBlank() &&
            firstNameField.getText().isBlank() &&
            lastNameField.getText().isBlank() && dobField.getText().isBlank() &&
            !maleButton.isSelected() && !femaleButton.isSelected() &&
            phoneField.getText().isBlank() && emailField.getText().isBlank() &&
            !yesButton.isSelected() && addressField.getText().isBlank() &&
            extraField.getText().isBlank() && suburbField.getText().isBlank() &&
            stateField.getText().isBlank() && postcodeField.getText().isBlank())
            content = false;
        return content;
    }
}
