package unnamed;

import java.awt.BorderLayout;
import java.awt.Color;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.ListSelectionModel;

/**
 * Multi-selection list of patients. Row i of the model always corresponds to patients.get(i),
 * which PatientSelectionListener2 relies on.
 */
public final class PatientListPanel2 extends JPanel {
	ArrayList patients = new ArrayList();
   // Every patient handed to setPatients; patients holds those the search text keeps.
   private ArrayList allPatients = new ArrayList();
   final PatientManagerDialog owner;
   final JList patientList;
   private DefaultListModel listModel;
	
   public PatientListPanel2(PatientManagerDialog patientManagerDialog) {
      Color red = Color.red;
      this.owner = patientManagerDialog;
      this.setLayout(new BorderLayout());
      this.setBackground(Color.white);
      this.patientList = new JList();
      this.patientList.setAlignmentX(2.0f);
      // Several patients can be picked at once.
      this.patientList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
      this.patientList.addListSelectionListener(new PatientSelectionListener2(this));
      this.add(this.patientList);
      this.refresh("", true);
   }
  
   private static String formatLabel(Patient3 patient, boolean b) {
      return (b ? (patient.lastName + " " + patient.firstName) : (patient.firstName + " " + patient.lastName));
   }
	
   /**
    * Replaces the stored list and shows the patients the current search text keeps, sorted by the
    * current last-name toggle.
    */
   public final void setPatients(ArrayList patients) {
      this.allPatients = patients;
      this.refresh(this.owner.leftPanel.searchPanel.searchField.getText().trim(), this.owner.leftPanel.searchPanel.lastNameButton.isSelected());
   }
  
   final void refresh(String query, boolean b) {
      try {
         if(this.allPatients != null) {
            // An empty query keeps the stored list itself, which is then sorted in place, so the
            // list passed to setPatients is reordered as well.
            patients = sortPatients(PatientListPanel.filterPatients(query, allPatients, b), b);
            this.fillList(patients, b);
         } else {
            this.listModel = new DefaultListModel();
            this.patientList.setModel(this.listModel);
         }
      } catch (Exception ex) {
         JOptionPane.showMessageDialog(null, ex.getMessage(), 
             AppConfig.getInstance().messages
                 .getString("error"), JOptionPane.ERROR_MESSAGE);
      }
   }
   
   private static ArrayList sortPatients(ArrayList patients, boolean b) {
      if(b) {
         Collections.sort(patients, new SurnameFirstComparator());
      } else {
         Collections.sort(patients, new GivenNameFirstComparator());
      }
      return patients;
   }
  
   private void fillList(ArrayList patients, boolean b) {
      // A fresh model clears the old rows and any selection.
      this.listModel = new DefaultListModel();
      Iterator iterator = patients.iterator();
      while(iterator.hasNext()) {
         this.listModel.addElement(formatLabel((Patient3)iterator.next(), b));
      }
      this.patientList.setModel(this.listModel);
   }
}
