/*
 * On every selection change, copies the patients selected in PatientListPanel2's list into the
 * manager dialog's patient list panel. Selected row indices map straight into listPanel.patients,
 * because fillList adds rows in that list's order. The search panel's last-name toggle, read
 * through the target panel's context, chooses the name order.
 */
package unnamed;

import java.util.ArrayList;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

final class PatientSelectionListener2 implements ListSelectionListener {
	private PatientListPanel2 listPanel;
	
	PatientSelectionListener2(PatientListPanel2 patientListPanel2) {
	   this.listPanel = patientListPanel2;
	}
	
	@Override
	public final void valueChanged(ListSelectionEvent event) {
      PatientListPanel2 listPanel;
	   // getSelectedIndices returns indices in increasing order, so the selected patients keep
	   // their list order.
	   int[] selectedIndices = (listPanel = this.listPanel).patientList.getSelectedIndices();
	   ArrayList selectedPatients = new ArrayList();
		for (int index : selectedIndices) {
		   selectedPatients.add((Patient3)listPanel.patients.get(index));
		}
		PatientListPanel3 patientListPanel3 = listPanel.owner.detailPanel.patientPanel.patientList;
		patientListPanel3.setPatients(selectedPatients, 
		      patientListPanel3.context.leftPanel.searchPanel.lastNameButton.isSelected());
	}
}
