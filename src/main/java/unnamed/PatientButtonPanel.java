/*
 * Lists patients as a vertical column of borderless buttons in the patient selection dialog and
 * keeps the shared AppState.session in step with the button clicked. reload fetches every patient
 * from PatientDatabase, filters them by a name prefix, sorts them and rebuilds the buttons.
 * Clicking a button highlights it, stores that patient in AppState.session and passes it to the
 * dialog's centre panel, header and session list through selectPatient and updateListSelection.
 * highlight tracks one selected index so the previous button can be restored to its normal
 * colours. When a reload leaves exactly one patient, that patient is selected automatically.
 */
package unnamed;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

public final class PatientButtonPanel extends JPanel {
   /**
    * Parallel to patients, so button i shows patient i; the whole array is replaced on every
    * reload.
    */
   private JButton[] patientButtons;
   /**
    * The filtered and sorted patients currently shown, in button order.
    */
   ArrayList patients;
   final PatientSelectDialog dialog;
   /**
    * Index of the highlighted button, or -1 when no button is highlighted.
    */
   private int selectedIndex = -1;

   public PatientButtonPanel(PatientSelectDialog patientSelectDialog) {
      this.dialog = patientSelectDialog;
      this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
      // Starts with no filter and in surname-first order.
      this.reload("", true);
   }
   
   // Builds the label of a patient button in the chosen name order
   private static String formatLabel(Patient3 patient, boolean b) {
      // With b true the label puts the surname first, for example "Smith, Ann", or just "Smith"
      // when the first name is empty. With b false it reads "Ann Smith", or just "Smith".
      return (b ? patient.lastName + ((patient.firstName.isEmpty()) ? "" : (", " + patient.firstName))
                : ((patient.firstName.isEmpty()) ? "" : patient.firstName + " ") + patient.lastName);
   }
  
   /**
    * Matches on first and last name, ignoring case, not on id. It returns the first matching
    * index, so of two patients with the same name only the earlier one is found, and it returns -1
    * when none matches.
    */
   final int indexOf(Patient3 patient2) {
      for (int i = 0; i < patients.size(); ++i) {
         if (((Patient3) patients.get(i)).firstName.equalsIgnoreCase(patient2.firstName)
            && ((Patient3) patients.get(i)).lastName.equalsIgnoreCase(patient2.lastName)) { return i; }
      }
      return -1;
   }
  
   // Changes the colour of the indicated patient button
   final void highlight(int index) {
      // Restores the old button's colours first; this needs selectedIndex to refer to the current
      // button array, which is why reload resets it.
      if(this.selectedIndex != -1) {
         this.patientButtons[this.selectedIndex].setForeground(UiConstants.indigoColor);
         this.patientButtons[this.selectedIndex].setBackground(Color.white);
      }
      this.selectedIndex = index;
      // Passing -1 only clears the highlight.
      if(index != -1) {
         this.patientButtons[index].setForeground(Color.white);
         this.patientButtons[index].setBackground(UiConstants.indigoColor);
      }
   }
  
   // shows the patient and enables the edit and delete buttons when a patient is selected
   public final void selectPatient(Patient3 patient) {
      // PatientSelectDialog assigns contentPanel only after BrowserPanel2's constructor returns,
      // so calls made before then find it null and change nothing.
      if(this.dialog.contentPanel != null) {
         this.dialog.contentPanel.centerPanel.setPatient(patient);
         // A null patient disables both the header's new action and the dialog's delete button.
         this.dialog.contentPanel.rightPanel.header.setNewEnabled((patient != null));
         this.dialog.setDeleteEnabled((patient != null));
      }
   }
  
   // lists the sessions of the patient with this id (-1: none)
   public final void updateListSelection(int index) {
      if(this.dialog.contentPanel != null) {
         this.dialog.contentPanel.rightPanel.sessionList.loadSessions(index);
      }
   }
  
   final void reload(String searchString, boolean sortSurnameFirst) {   // rebuilds the patient buttons, filtered by the search text
      this.removeAll();
      this.revalidate();
      this.repaint();
      // The old selectedIndex would point into the button array that buildButtons replaces, so it
      // is cleared before the new buttons exist.
      this.selectedIndex = -1;
      try {
         this.patients = filterPatients(searchString, PatientDatabase.getAllPatients());   // loads a list of patients from the database
         this.patients = sortPatients(this.patients, sortSurnameFirst);
         this.buildButtons(this.patients, sortSurnameFirst);
      } catch (Exception ex) {
         // A failure in loading, filtering, sorting or building shows a fixed English message and
         // leaves the panel empty after removeAll.
         JOptionPane.showMessageDialog(null, "Error loading patient list", AppConfig.getInstance().messages
                       .getString("error"), JOptionPane.ERROR_MESSAGE);
      }
   }
   
   /**
    * A null or empty search returns the given list itself, not a copy. Otherwise a patient is kept
    * when the last name, or failing that the first name, starts with the search text, ignoring
    * case; "sm" keeps both Smith and Smyth. The else-if adds each patient at most once.
    */
   private static ArrayList filterPatients(String searchString, ArrayList sortedPatients) {
      ArrayList patients = new ArrayList();
      if(searchString == null || searchString.isEmpty()) {
         return sortedPatients;
      } else {
         Iterator iterator = sortedPatients.iterator();
         while(iterator.hasNext()) {
            Patient3 patient;
            if((patient = (Patient3)iterator.next()).lastName.toUpperCase().startsWith(searchString.toUpperCase())) {
               patients.add(patient);
            } else if(patient.firstName.toUpperCase().startsWith(searchString.toUpperCase())) {
               patients.add(patient);
            }
         }
         return patients;
      }
   }
  
   /**
    * Sorts the list in place and returns it. Surname-first order compares upper-cased last names
    * and then first names, and the other order does the reverse, so "adams" and "Adams" tie.
    */
   private static ArrayList sortPatients(ArrayList patients, boolean sortSurnameFirst) {
      if(sortSurnameFirst) {
         patients.sort((Comparator<Patient3>)(p, q) -> p.lastName.toUpperCase().compareTo(q.lastName.toUpperCase()) 
            == 0 ? p.firstName.toUpperCase().compareTo(q.firstName.toUpperCase()) 
            : p.lastName.toUpperCase().compareTo(q.lastName.toUpperCase()));
      } else {
         patients.sort((Comparator<Patient3>)(p, q) 
            -> p.firstName.toUpperCase().compareTo(q.firstName.toUpperCase()) 
            == 0 ? p.lastName.toUpperCase().compareTo(q.lastName.toUpperCase()) 
            : p.firstName.toUpperCase().compareTo(q.firstName.toUpperCase()));
      }
      return patients;
  }
  
  // builds one button per patient in the given list
  private void buildButtons(ArrayList patients, boolean sortSurnameFirst) {
    patientButtons = new  JButton[patients.size()];   // creates a button for each of the entries
    
    for (int i = 0; i < patients.size(); i++) {   // initialise all the values for each
      JPanel panel;
      panel = new JPanel();
      // The row panel and its button share the same 285 by 30 size; the maximum size keeps
      // BoxLayout from stretching the row.
      Dimension dim = new Dimension(285, 30);
      panel.setMaximumSize(dim);
      panel.setPreferredSize(dim);
      panel.setAlignmentX(Component.LEFT_ALIGNMENT);
      // The 30-pixel left inset indents each name in the column.
      panel.setBorder(new EmptyBorder(0, 30, 0, 0 ));
      patientButtons[i] =new JButton(formatLabel((Patient3) patients.get(i), sortSurnameFirst));
      patientButtons[i].putClientProperty("JButton.buttonType", "borderless");   
      patientButtons[i].setHorizontalAlignment(SwingConstants.LEFT);
      patientButtons[i].setFocusable(false);
      patientButtons[i].setPreferredSize(dim);
      patientButtons[i].setBorder(new EmptyBorder(0, 5, 5, 0 ));
      patientButtons[i].setBackground(Color.WHITE);
      patientButtons[i].setOpaque(true);
      patientButtons[i].setForeground(UiConstants.indigoColor);
      patientButtons[i].addActionListener((ActionEvent e) -> {   // when selected, the button shows who is selected in the output
        JButton button = (JButton) e.getSource();   // gets the specific button
        // Finds the clicked button by identity rather than by label, because two patients can
        // share a label; index stays 0 if no button matches.
        int index = 0;
        for (int j = 0; j < (PatientButtonPanel.this.patients).size(); j++) {
          if (PatientButtonPanel.this.patientButtons[j] == button) {
            index = j;
            break;
          }
        } 
        PatientButtonPanel.this.highlight(index);
        // AppState.session is the shared current patient, and PatientSelectDialog also reads it.
        AppState.session = (Patient3)patients.get(index);
        PatientButtonPanel.this.selectPatient(AppState.session);
        PatientButtonPanel.this.updateListSelection(AppState.session.id);
      });
      patientButtons[i].setFont(new Font("Tahoma", Font.BOLD, 14));
      panel.add(patientButtons[i]);
      this.add(panel);
    } 
    // A search that narrows the list to one patient selects that patient without a click. Any
    // other count, zero included, clears the selection and the session list but leaves
    // AppState.session as it was.
    if (patients.size() == 1) {
      AppState.session = (Patient3)patients.get(0);
      selectPatient(AppState.session);
      updateListSelection(AppState.session.id);
      highlight(0);
    } else {
      selectPatient(null);
      updateListSelection(-1);
    }
  }
  
}
