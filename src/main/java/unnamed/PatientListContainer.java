/*
 * Places a scrollable PatientListView in the centre and the ExportPanel to its right, both tied to
 * the same PatientBrowserDialog, so the export button reads the patients this view holds.
 */
package unnamed;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

public final class PatientListContainer extends JPanel {
   final PatientListView patientListView;
   private ExportPanel exportPanel;
   
   public PatientListContainer(PatientBrowserDialog owner) {
      this.setLayout(new BorderLayout());
      this.patientListView = new PatientListView(owner);
      this.add(new JScrollPane(this.patientListView), "Center");
      this.exportPanel = new ExportPanel(owner);
      this.add(this.exportPanel, "East");
   }
}
