/*
 * Hosts a PatientEditForm and a Save button inside PatientSelectDialog. setPatient loads a
 * Patient3 into the form, or clears and disables it for null, and enables Save to match. Save
 * builds a new Patient3 from the fields and gives it the session patient's id. It writes the
 * patient with updatePatient, makes it the session, copies the changes into the matching entry of
 * the dialog's list and reloads that list with the current search. The id comes from
 * AppState.session rather than from setPatient's argument, so Save relies on the session being the
 * patient on show.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public final class PatientEditPanel extends JPanel
{
    private PatientEditForm form;
    private PatientSelectDialog owner;
    /**
     * Starts disabled and is toggled only by setPatient.
     */
    private JButton saveButton;

    public PatientEditPanel(PatientSelectDialog owner)
    {
        super();
        this.owner = owner;
        setBackground(Color.white);
        setLayout(new BorderLayout());
        form = new PatientEditForm();
        add(form, BorderLayout.CENTER);

        // Add buttons at bottom of dialog.
        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
        add(buttonPanel, BorderLayout.SOUTH);
        buttonPanel.setBackground(Color.white);
        saveButton = new RoundButton("save", 90, 25);
        buttonPanel.add(saveButton);
        saveButton.addActionListener((ActionEvent e) ->
        {
            ResourceBundle bundle = AppConfig.getInstance().messages;
            try
            {
                Patient3 patient = new Patient3();
                patient.firstName = form.firstNameField.getText().trim();
                patient.lastName = form.lastNameField.getText().trim();
                patient.dateOfBirth = form.dobField.getText().trim();
                // Same codes as the new-patient dialog: 2 male, 1 female, 0 when neither is
                // selected.
                patient.gender = form.maleButton.isSelected() ? 2 :
                    form.femaleButton.isSelected() ? 1 : 0;
                patient.telephone = form.phoneField.getText().trim();
                patient.email = form.emailField.getText().trim();
                patient.addressLine1 = form.addressField.getText().trim();
                patient.addressLine2 = form.extraField.getText().trim();
                patient.suburb = form.suburbField.getText().trim();
                patient.state = form.stateField.getText().trim();
                patient.postcode = form.postcodeField.getText().trim();
                patient.tinnitus = form.yesButton.isSelected();
                // A blank last name gets an information box, not an error, and nothing is written.
                if (patient.lastName.trim().isEmpty())
                    JOptionPane.showMessageDialog(null, bundle.getString
                        ("patient_save_fail"), bundle.getString("information"),
                        JOptionPane.INFORMATION_MESSAGE);
                else
                {
                    // If AppState.session is null this throws, and the catch below reports it
                    // without saving.
                    patient.id = AppState.session.id;
                    PatientDatabase.updatePatient(patient);
                    AppState.session = patient;
                    // This is the same object just assigned to the session.
                    Patient3 changedPatient = AppState.session;
                    PatientButtonPanel buttonPanel1 = this.owner
                        .contentPanel.leftPanel.list;
                    // The list keeps its own Patient3 objects, so the entry with the same id is
                    // updated in place.
                    for (Patient3 p : (ArrayList<Patient3>) buttonPanel1.patients)
                        if (p.id == changedPatient.id)
                        {
                            p.firstName = changedPatient.firstName;
                            p.lastName = changedPatient.lastName;
                            p.dateOfBirth = changedPatient.dateOfBirth;
                            p.email = changedPatient.email;
                            p.telephone = changedPatient.telephone;
                            p.addressLine1 = changedPatient.addressLine1;
                            p.addressLine2 = changedPatient.addressLine2;
                            p.tinnitus = changedPatient.tinnitus;
                            p.gender = changedPatient.gender;
                            break;
                        }
                    // Reloading with the header's current name text and last-name mode keeps the
                    // user's filter while showing the edited values.
                    buttonPanel1.reload(buttonPanel1.dialog.contentPanel
                        .leftPanel.header.nameField.getText(),
                        buttonPanel1.dialog.contentPanel.leftPanel.header
                        .lastNameRadio.isSelected());
                }
            }
            catch (Exception exc)
            {
                // Update failures reach the user here with the exception's own message.
                JOptionPane.showMessageDialog(null, exc.getMessage(), bundle
                    .getString("error"), JOptionPane.ERROR_MESSAGE);
            }
        });
        saveButton.setEnabled(false);
    }

    /**
     * Sets the current patient to be edited in the details form.
     * @param patient The patient to be edited.
     */
    public final void setPatient(Patient3 patient)
    {
        // Save is enabled exactly when a patient is loaded.
        saveButton.setEnabled(patient != null);
        PatientEditForm form = this.form;
        Patient3 p = patient;
        // A null patient empties every field, clears both radio groups and disables the inputs.
        if (p == null)
        {
            form.setFieldsEnabled(false);
            form.firstNameField.setText("");
            form.lastNameField.setText("");
            form.dobField.setText("");
            form.genderGroup.clearSelection();
            form.phoneField.setText("");
            form.emailField.setText("");
            form.addressField.setText("");
            form.extraField.setText("");
            form.suburbField.setText("");
            form.stateField.setText("");
            form.postcodeField.setText("");
            form.tinnitusGroup.clearSelection();
        }
        else
        {
            form.setFieldsEnabled(true);
            form.firstNameField.setText(p.firstName);
            form.lastNameField.setText(p.lastName);
            form.dobField.setText(p.dateOfBirth);
            // Any gender code other than 1 or 2 leaves neither button selected.
            if (p.gender == 1)
                form.femaleButton.setSelected(true);
            else if (p.gender == 2)
                form.maleButton.setSelected(true);
            else
                form.genderGroup.clearSelection();
            form.phoneField.setText(p.telephone);
            form.emailField.setText(p.email);
            form.addressField.setText(p.addressLine1);
            form.extraField.setText(p.addressLine2);
            form.suburbField.setText(p.suburb);
            form.stateField.setText(p.state);
            form.postcodeField.setText(p.postcode);
            // In a ButtonGroup a call with false is ignored and only the call with true takes
            // effect, so setting both always ends with exactly one tinnitus button selected.
            form.yesButton.setSelected(p.tinnitus);
            form.noButton.setSelected(!p.tinnitus);
        }
    }
}
