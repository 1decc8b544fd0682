/*
 * Imports every patient in the browser's loaded list, not only the selected ones, into the
 * database when the import button fires. A patient that PatientDatabase.findPatient matches brings
 * up a yes/no prompt; any other is inserted as new. Tests are stored through
 * ImportButtonPanel.saveTests, and any exception shows its message in an error dialog.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.ResourceBundle;

import javax.swing.JOptionPane;

final class ImportButtonListener implements ActionListener {
    
    private ResourceBundle bundle;
    private ImportButtonPanel owner ; 
    
    ImportButtonListener(ImportButtonPanel owner,ResourceBundle bundle) {
        this.owner=owner;
        this.bundle=bundle;
    }

    @Override
    public final void actionPerformed(ActionEvent e){
        ResourceBundle bundle=this.bundle;
        ImportButtonPanel owner=this.owner;
        try {
                ArrayList patients=owner.context.detailPanel.patientPanel.patientList.patients;
		// A null or empty list is reported through the catch block with the localized message.
		if (patients == null || patients.isEmpty()){
                    throw new Exception(bundle.getString("patients_not_selected"));
		}else{			
			Iterator iterator = patients.iterator();
			while (iterator.hasNext()) { 
                            Patient3 newPatient3 =(Patient3) iterator.next();
                            Patient3 existingPatient= PatientDatabase.findPatient(newPatient3);
                            if(existingPatient!=null) { 
                                Patient3 p=newPatient3;
				int s = JOptionPane.showOptionDialog(
                                        null, 
                                        MessageFormat.format(bundle.getString("import_patient_tests"), newPatient3.lastName, newPatient3.firstName, newPatient3.dateOfBirth),
                                        bundle.getString("import_patient"), 
                                        JOptionPane.YES_NO_OPTION, 
                                        JOptionPane.QUESTION_MESSAGE, null, null, null);
                                // Yes is 0: the imported patient takes the existing id so its
                                // tests are stored under that record. No, or closing the dialog,
                                // skips the patient entirely.
                                if (s == 0) {//user choose to add test to an existing patient rather than create a new one
					p.id= existingPatient.id;
					ImportButtonPanel.saveTests(newPatient3);// Save the patient tests to the database
				}
                            }else{
                                // An exception here or in any earlier step ends the loop and skips
                                // the success message.
                                PatientDatabase.insertPatient(newPatient3); 
                                ImportButtonPanel.saveTests(newPatient3);
                            }
                        }
                        JOptionPane.showMessageDialog(owner.context, bundle.getString("import_patients_success"));
                    }
		} catch(Exception ex) {
			JOptionPane.showMessageDialog(null, ex.getMessage(), bundle.getString("error"), JOptionPane.ERROR_MESSAGE);
		} 
    } 
}
