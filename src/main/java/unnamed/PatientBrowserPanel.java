package unnamed;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

/*
Panel that contains the patient list{PatientListPanel3} and import button panel{ImportButtonPanel}
*/

public final class PatientBrowserPanel extends JPanel {

   final PatientListPanel3 patientList ;//Panel that displays the list of patients
   private ImportButtonPanel importButtonPanel;//panel contain import button
    /**
     * The same dialog is handed to both children; the import button reaches this list's patients
     * through it.
     */
    public PatientBrowserPanel(PatientManagerDialog patientManagerDialog) {
        this.setLayout(new BorderLayout());

        patientList =new PatientListPanel3(patientManagerDialog);//Create the patient list
        // Wrapped in a scroll pane so a long list scrolls instead of growing the panel.
        add(new JScrollPane(patientList), BorderLayout.CENTER);

        importButtonPanel = new ImportButtonPanel(patientManagerDialog); // Create the import button panel
        this.add(importButtonPanel, BorderLayout.EAST);//Add the import button panel to the right side of the panel
    }
}
