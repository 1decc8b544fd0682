/*
 * Passes the patients selected in the list to the detail panel's list view. It reads them from the
 * list panel's patients field by row index and uses the current last-name radio button to choose
 * the name order.
 */
package unnamed;

import java.util.ArrayList;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

final class PatientSelectionListener implements ListSelectionListener
{
	private PatientListPanel panel;
	
	PatientSelectionListener(PatientListPanel panel)
	{
		this.panel = panel;
	}

	@Override public final void valueChanged(ListSelectionEvent event)
	{
		final int[] indexes = panel.patientList.getSelectedIndices();
		final ArrayList<Patient3> selection = new ArrayList();
		
		for (final int i : indexes)
			selection.add((Patient3) panel.patients.get(i));

		final PatientListView owner = panel.dialog.detailPanel.listPanel.patientListView;
		owner.setPatients(selection, owner.owner.browser.searchPanel.lastNameButton.isSelected());
	}
}
