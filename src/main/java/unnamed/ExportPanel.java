/*
 * Offers one large button that writes the patients currently listed in the browser dialog's list
 * view, with each patient's tests, to the .imp file chosen in the file panel. The button handler
 * reads both inputs through the owning PatientBrowserDialog, stops with a localised message if
 * either is missing, and otherwise calls writeRecords. Each record is a fixed header line, then a
 * patient line, then one line per stored test, with fields separated by "$&%". formatField turns
 * null and empty strings into placeholders. Success and failure are both reported in message
 * dialogs.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public final class ExportPanel extends JPanel {
   private PatientBrowserDialog owner;
  
   public ExportPanel(PatientBrowserDialog patientBrowserDialog) {
      this.owner = patientBrowserDialog;
      this.setLayout(new BorderLayout());
      this.setBackground(Color.white);
      ResourceBundle msg = AppConfig.getInstance().messages;
      JButton buttonPanel;
      (buttonPanel = new JButton(msg.getString("menu_export"))).setFont(new Font("Tahoma", Font.BOLD, 18));
      buttonPanel.setMnemonic('C');
      this.add(buttonPanel, "Center");
      buttonPanel.addActionListener((ActionEvent event) -> {
            try {
               // The list is whatever PatientListView.setPatients last received, and it is null
               // until setPatients first runs, hence the null check below.
               ArrayList patients = owner.detailPanel.listPanel.patientListView.patients;
               if(patients == null || patients.isEmpty()) {
                  throw new Exception(msg.getString("patients_not_selected"));
               }
               File file;
               // selectedFile stays null until the user approves a file in FileChooserPanel.
               if((file = owner.detailPanel.filePanel.selectedFile) == null) {
                  throw new Exception(msg.getString("export_no_file"));
               }
               // Any IOException or SQLException from writing reaches the catch below, and its
               // message is shown instead of the success note.
               writeRecords(file, patients);
               JOptionPane.showMessageDialog(owner, 
                  msg.getString("export_patients_success"));
            } catch (Exception ex) {
               JOptionPane.showMessageDialog(null, ex.getMessage(), 
                   msg.getString("error"), JOptionPane.ERROR_MESSAGE);
            }
      });
   }
  
   // writes each patient and their tests to the export file, one record per line
   private static void writeRecords(File file, ArrayList patients) throws IOException, SQLException {
      // FileWriter(File) replaces any existing content, so an export overwrites the chosen file
      // rather than appending to it.
      FileWriter fileWriter = new FileWriter(file);
      BufferedWriter writer = new BufferedWriter(fileWriter);
      Iterator iterator = patients.iterator();
      while(iterator.hasNext()) {
         writer.write("AURIS PATIENT RECORD");
         writer.newLine();
         Patient3 patient3;
         // Ten fields in order: id, last name, first name, date of birth, gender, address, suburb,
         // telephone, email and tinnitus, each followed by the separator, the last included. The
         // id, gender and tinnitus flag are written as they are; the other fields go through
         // formatField.
         writer.write("" + (patient3 = (Patient3)iterator.next()).id + "$&%" 
                  + formatField(patient3.lastName) + "$&%" 
                  + formatField(patient3.firstName) + "$&%" 
                  + formatField(patient3.dateOfBirth) + "$&%"
                  + patient3.gender + "$&%" 
                  + formatField(patient3.addressLine1) + "$&%"
                  + formatField(patient3.suburb) + "$&%"
                  + formatField(patient3.telephone) + "$&%"
                  + formatField(patient3.email) + "$&%"
                  + (patient3.tinnitus ? "true" : "false") + "$&%");
         writer.newLine();
         // Tests are fetched from the database once per patient, so a patient with no tests yields
         // only the header and patient lines.
         Iterator iterator2 = PatientDatabase.getPatientTests(patient3.id).iterator();
         while(iterator2.hasNext()) {
            Patient2 patient2;
            // Sixteen fields per test line, each followed by the separator: the sort key, then six
            // audiometry, six speech, two high-frequency and two auto series, each serialised by
            // AudiogramUtil.
            writer.write("" + 
               formatField((patient2 = (Patient2)iterator2.next()).sortKey) 
                  + "$&%" 
               + formatField(AudiogramUtil.serializeSeries(patient2.audiometryTests[0])) 
                  + "$&%" 
               + formatField(AudiogramUtil.serializeSeries(patient2.audiometryTests[1])) 
                  + "$&%" 
               + formatField(AudiogramUtil.serializeSeries(patient2.audiometryTests[2])) 
                  + "$&%" 
               + formatField(AudiogramUtil.serializeSeries(patient2.audiometryTests[3])) 
                  + "$&%" 
               + formatField(AudiogramUtil.serializeSeries(patient2.audiometryTests[4])) 
                  + "$&%" 
               + formatField(AudiogramUtil.serializeSeries(patient2.audiometryTests[5])) 
                  + "$&%" 
               + formatField(AudiogramUtil.serializeSeries(patient2.speechTests[0])) 
                  + "$&%" 
               + formatField(AudiogramUtil.serializeSeries(patient2.speechTests[1])) 
                  + "$&%" 
               + formatField(AudiogramUtil.serializeSeries(patient2.speechTests[2])) 
                  + "$&%" 
               + formatField(AudiogramUtil.serializeSeries(patient2.speechTests[3])) 
                  + "$&%" 
               + formatField(AudiogramUtil.serializeSeries(patient2.speechTests[4])) 
                  + "$&%" 
               + formatField(AudiogramUtil.serializeSeries(patient2.speechTests[5])) 
                  + "$&%" 
               + formatField(AudiogramUtil.serializeSeries(patient2.highFrequencyTests[0])) 
                  + "$&%" 
               + formatField(AudiogramUtil.serializeSeries(patient2.highFrequencyTests[1])) 
                  + "$&%" 
               + formatField(AudiogramUtil.serializeSeries(patient2.autoTests[0])) 
                  + "$&%" 
               + formatField(
               AudiogramUtil.serializeSeries(patient2.autoTests[1])
               ) + "$&%");
            writer.newLine();
         }
      }
      // Closing the BufferedWriter flushes the buffered text and also closes the FileWriter
      // beneath it, so the later close finds that writer already closed.
      writer.close();
      fileWriter.close();
   }
   
   /**
    * Maps null to the text "null" and "" to a single space, leaving other strings unchanged. For
    * example, a missing email is written as null and an empty suburb as one space, so no formatted
    * field is empty.
    */
   private static String formatField(String s) {
      return (s == null) ? "null" : s.isEmpty() ? " " : s;
   }
}
