/*
 * Turns the filled-in NewPatientForm into a Patient3 when Add is pressed. The patient is checked:
 * every field in kiosk mode, otherwise only the last name. It is then stored through
 * PatientDatabase and made AppState.session, and the dialog is disposed before the main window is
 * reinitialised. Any failed check or storage error is raised as an Exception whose message appears
 * in an error box, and the dialog stays open. The frame's close button and the Close button both
 * go through confirmClose, which asks first only when the form has content. Because the dialog is
 * made modal before setVisible(true), the constructor's caller is blocked until the dialog is
 * disposed.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.ResourceBundle;
import java.util.regex.Pattern;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Modal dialog that builds a Patient3 from the form, stores it and makes it the session patient.
 * Both the Add button and closing without saving dispose the dialog.
 */
public final class NewPatientDialog extends JDialog
{
    /**
     * Reinitialised after a successful add, and handed to StartupDialog when a close returns to
     * the menu.
     */
    private final MainWindow parent;
    private final NewPatientForm form;
    /**
     * Read only by confirmClose; a successful add never reopens the startup dialog.
     */
    private final boolean returnToMenuOnClose;

    /**
     * Opens a dialog for adding a new patient.
     * @param frame The parent frame.
     * @param returnToMenuOnClose If true, closing the dialog returns to the
     * start up dialog.
     */
    public NewPatientDialog(MainWindow frame, boolean returnToMenuOnClose)
    {
        super();
        this.returnToMenuOnClose = returnToMenuOnClose;
        setIconImages(AudiogramUtil.getIcons());
        ResourceBundle bundle = AppConfig.getInstance().messages;
        parent = frame;
        // The listener only takes effect as the sole close handler because DO_NOTHING_ON_CLOSE is
        // set below; otherwise the frame would dispose before confirmation.
        addWindowListener(new DialogWindowListener(this, bundle));
        setResizable(false);
        setSize(680, 500);
        setTitle(bundle.getString("auris_title") + " - " +
            bundle.getString("patient_new"));
        form = new NewPatientForm();
        getContentPane().add(form);

        // Add buttons at bottom of dialog.
        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
        getContentPane().add(buttonPanel, BorderLayout.SOUTH);
        JButton addButton = new RoundButton("patient_add", 90, 25);
        buttonPanel.add(addButton);
        // Fields are copied into the patient before validation, but a thrown check skips the
        // insert, so nothing is stored unless every check passes.
        addButton.addActionListener((ActionEvent e) ->
        {
            Patient3 patient;
            try
            {
                patient = new Patient3();
                patient.firstName = form.firstNameField.getText().trim();
                patient.lastName = form.lastNameField.getText().trim();
                patient.dateOfBirth = form.dobField.getText().trim();
                // Gender encoding is 0 for none, 1 for female and 2 for male, the same codes
                // PatientEditPanel reads back.
                int gender = 0;
                if (form.maleButton.isSelected())
                    gender = 2;
                else if (form.femaleButton.isSelected())
                    gender = 1;
                patient.gender = gender;
                patient.telephone = form.phoneField.getText().trim();
                patient.email = form.emailField.getText().trim();
                patient.addressLine1 = form.addressField.getText().trim();
                patient.addressLine2 = form.extraField.getText().trim();
                patient.suburb = form.suburbField.getText().trim();
                patient.state = form.stateField.getText().trim();
                patient.postcode = form.postcodeField.getText().trim();
                // Tinnitus is true only when Yes is selected; the form starts on No.
                patient.tinnitus = form.yesButton.isSelected();

                if (AppConfig.getInstance().kiosk)
                {
                    // Kiosk mode requires this channel selection.
                    if (!Arrays.equals(AppState.channelEnabled, new boolean[]
                        {false, false, false, true, false, false}))
                    {
                        throw new Exception(bundle.getString("kiosk_error"));
                    }

                    // Check all fields in kiosk mode.
                    boolean invalid = false;
                    // Each failing check below appends its form label on a new line, so the user
                    // sees every bad field in one message rather than only the first.
                    String invalidString = bundle
                        .getString("patient_info_missing");
                    // The length is taken after trimming, so "A" or " A " fails and "Al" passes.
                    if (form.firstNameField.getText().trim().length() < 2)
                    {
                        invalidString += "\n" + form.firstNameLabel;
                        invalid = true;
                    }
                    if (form.lastNameField.getText().trim().length() < 2)
                    {
                        invalidString += "\n" + form.lastNameLabel + "\n";
                        invalid = true;
                    }
                    DateFormat df = new SimpleDateFormat("dd/MM/yyyy");
                    // Non-lenient parsing rejects out-of-range values such as 32/01/2000 or
                    // 29/02/2001 instead of rolling them into a later date.
                    df.setLenient(false);
                    try
                    {
                        df.parse(form.dobField.getText().trim());
                    }
                    catch (ParseException exc)
                    {
                        invalidString += "\n" + form.dobLabel;
                        invalid = true;
                    }
                    if (!form.maleButton.isSelected() &&
                        !form.femaleButton.isSelected())
                    {
                        invalidString += "\n" + form.genderLabel;
                        invalid = true;
                    }
                    String phoneNumberRegEx = "^(?:\\+?(61))? ?(?:\\((?=.*\\" +
                        ")))?(0?[2-57-8])\\)? ?(\\d\\d(?:[- ](?=\\d{3})|(?!\\" +
                        "d\\d[- ]?\\d[- ]))\\d\\d[- ]?\\d[- ]?\\d{3})$";
                    // Spaces are stripped only for this test, so "02 9876 5432" is matched as
                    // "0298765432": area code "02", then "98", "76", "5", "432" fill the digit
                    // groups. The stored telephone keeps its spaces.
                    if (!Pattern.matches(phoneNumberRegEx,
                        form.phoneField.getText().replaceAll(" ", "")))
                    {
                        invalidString += "\n" + form.phoneLabel;
                        invalid = true;
                    }
                    String emailRegEx = "^(?=.{1,64}@)[A-Za-z0-9_-]+(\\." +
                        "[A-Za-z0-9_-]+)*@[^-][A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)" +
                        "*(\\.[A-Za-z]{2,})$";
                    if (!Pattern.matches(emailRegEx, form.emailField.getText()
                        .trim()))
                    {
                        invalidString += "\n" + form.emailLabel;
                        invalid = true;
                    }
                    if (form.addressField.getText().trim().length() < 2)
                    {
                        invalidString += "\n" + form.addressLabel;
                        invalid = true;
                    }
                    if (form.suburbField.getText().trim().length() < 2)
                    {
                        invalidString += "\n" + form.suburbLabel;
                        invalid = true;
                    }
                    if (form.stateField.getText().trim().length() < 2)
                    {
                        invalidString += "\n" + form.stateLabel;
                        invalid = true;
                    }
                    // Exactly four digits: "2000" passes, "200" and "20000" fail.
                    String postcodeRegEx = "^\\d{4}$";
                    if (!Pattern.matches(postcodeRegEx, form.postcodeField
                        .getText().trim()))
                    {
                        invalidString += "\n" + form.postcodeLabel;
                        invalid = true;
                    }
                    if (invalid)
                        throw new Exception(invalidString);
                }
                else if (form.lastNameField.getText().trim().isEmpty())
                    throw new Exception(bundle
                        .getString("patient_last_name_missing"));

                // Inserting before touching AppState means a failing insert leaves the previous
                // session and test registry in place.
                PatientDatabase.insertPatient(patient);
                AppState.session = patient;
                // The previous session's registry is replaced by a freshly constructed Patient2.
                AppState.testRegistry = new Patient2();
                dispose();
                parent.initWindow();
                // This repeats the kiosk channel check: with only the fourth of six channels
                // enabled an AutoTestFrame opens, otherwise the audiometry tab is shown and the
                // menu refreshed.
                if (Arrays.equals(AppState.channelEnabled, new boolean[]
                    {false, false, false, true, false, false}))
                    new AutoTestFrame(parent);
                else
                {
                    parent.controller.openTab("test_audiometry");
                    parent.menuBar.refresh();
                }
                parent.setTitle(AudiogramHelper.windowTitle());
            }
            catch (Exception exc)
            {
                // For kiosk validation the message is the header string followed by one label per
                // line.
                JOptionPane.showMessageDialog(null, exc.getMessage(), bundle
                    .getString("error"), JOptionPane.ERROR_MESSAGE);
            }
        });
        JButton resetButton = new RoundButton("reset", 90, 25);
        resetButton.setBackground(UiConstants.indigoColor);
        buttonPanel.add(resetButton);
        resetButton.addActionListener((ActionEvent e) ->
        {
            // An empty form is left alone; a form with content is cleared only after Yes.
            if (form.hasContent())
                if (JOptionPane.showConfirmDialog(null, AppConfig.getInstance()
                    .messages.getString("patient_new_reset"), AppConfig
                    .getInstance().messages.getString("patient_add_title"),
                    JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION)
                {
                    form.firstNameField.setText("");
                    form.lastNameField.setText("");
                    form.dobField.setText("");
                    form.phoneField.setText("");
                    form.emailField.setText("");
                    form.addressField.setText("");
                    form.extraField.setText("");
                    form.suburbField.setText("");
                    form.stateField.setText("");
                    form.postcodeField.setText("");
                    form.genderGroup.clearSelection();
                    // Clearing the gender group leaves no gender, while tinnitus goes back to the
                    // form's starting No instead of having nothing selected.
                    form.noButton.setSelected(true);
                }
        });
        JButton closeButton = new RoundButton("close", 90, 25);
        closeButton.setBackground(UiConstants.indigoColor);
        buttonPanel.add(closeButton);
        closeButton.addActionListener((ActionEvent e) -> confirmClose(bundle));
        // Setting modality before setVisible makes setVisible block until dispose.
        setModal(true);
        setResizable(false);
        // This lets DialogWindowListener decide whether the frame's close button actually closes.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        setLocationRelativeTo(null);
        setVisible(true);
    }

    /**
     * Closes at once when the form is empty; with content it closes only on Yes, reusing the reset
     * prompt text. When the dialog was opened from the menu, a StartupDialog follows the dispose.
     */
    public final void confirmClose(ResourceBundle bundle)
    {
        // Starting at NO_OPTION means the test below depends only on open when no prompt is shown.
        int confirm = JOptionPane.NO_OPTION;
        boolean open;
        // The assignment inside the condition stores hasContent in open for the later test.
        if (open = form.hasContent())
            confirm = JOptionPane.showConfirmDialog(null, bundle
                .getString("patient_new_reset"), bundle.getString
                ("patient_add_title"), JOptionPane.YES_NO_OPTION);
        if (confirm == JOptionPane.YES_OPTION || !open)
        {
            dispose();
            if (returnToMenuOnClose)
                new StartupDialog(parent);
        }
    }
}
