/*
 * Stacks the export file chooser above the patient list container in a vertical BoxLayout, in the
 * order they are added, and keeps both in fields so other panels can reach the chosen file and the
 * listed patients.
 */
package unnamed;

import java.awt.Color;
import java.awt.Dimension;

import javax.swing.BoxLayout;
import javax.swing.JPanel;

public final class SidePanel extends JPanel {
   final FileChooserPanel filePanel;
   final PatientListContainer listPanel;
  
   public SidePanel(PatientBrowserDialog patientBrowserDialog) {
      this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
      this.filePanel = new FileChooserPanel();
      this.filePanel.setPreferredSize(new Dimension(250, 400));
      this.add(this.filePanel, "North");
      this.listPanel = new PatientListContainer(patientBrowserDialog);
      this.listPanel.setBackground(Color.red);
      this.add(this.listPanel, "Center");
   }
}
