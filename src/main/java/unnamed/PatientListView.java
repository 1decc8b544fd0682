/*
 * Shows a given list of patients as name lines in a JList that allows multiple selections, and
 * keeps that list in patients, which ExportPanel reads when exporting. It does not query the
 * database; setPatients replaces both the stored list and the JList model.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Color;
import java.util.ArrayList;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListSelectionModel;

public final class PatientListView extends JPanel {
   final PatientBrowserDialog owner;
   private JList patientList;
   private DefaultListModel listModel;
   /**
    * Null until setPatients is first called; it holds the caller's list itself, not a copy.
    */
   ArrayList patients;
   
   public PatientListView(PatientBrowserDialog owner) {
      Color red = Color.red;
      this.owner = owner;
      this.setLayout(new BorderLayout());
      this.setBackground(Color.white);
      this.patientList = new JList();
      this.patientList.setAlignmentX(2.0f);
      this.patientList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
      this.add(this.patientList);
   }
  
   /**
    * With b true each entry reads "Smith Ann", otherwise "Ann Smith"; entries keep the order of
    * the given list.
    */
   public final void setPatients(ArrayList patients, boolean b) {
      this.patients = patients;
      this.listModel = new DefaultListModel();
      for (Object object : patients)
         this.listModel.addElement(b ? ((Patient3)object).lastName + " " + ((Patient3)object).firstName 
                                     : ((Patient3)object).firstName + " " + ((Patient3)object).lastName);
      this.patientList.setModel(this.listModel);
   }
}
