/*
 * Stacks a search panel above a scrollable PatientListPanel2 for the patient manager dialog. Any
 * exception thrown while building them is shown in an error dialog instead of failing the
 * construction.
 */
package unnamed;

import java.awt.BorderLayout;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public final class PatientSearchPanel extends JPanel {
   PatientSearchPanel2 searchPanel;
	PatientListPanel2 patientListPanel;
	private JScrollPane scrollPane;
	
	public PatientSearchPanel(PatientManagerDialog owner) {
	   try {
	      this.setLayout(new BorderLayout());
         // The search panel receives this container, while the list panel receives the dialog and
         // reaches the search panel back through the dialog's leftPanel.
         this.searchPanel = new PatientSearchPanel2(this);
         this.add(this.searchPanel, "North");
         this.patientListPanel = new PatientListPanel2(owner);
         this.scrollPane = new JScrollPane(this.patientListPanel);
         this.add(this.scrollPane, "Center");
      } catch (Exception ex) {
         JOptionPane.showMessageDialog(null, ex.getMessage(), 
             AppConfig.getInstance().messages
                 .getString("error"), JOptionPane.ERROR_MESSAGE);
		}
	}
}
