/*
 * Reruns the owner's search with the current query when the first-name option fires; last-name
 * order is asked for only while that option is unselected.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class FirstNameSortListener implements ActionListener { 
   private PatientSearchPanel2  owner;
    
    FirstNameSortListener(PatientSearchPanel2 source) {
        owner=source;
    }

    @Override
    public final void actionPerformed(ActionEvent e){
	owner.search(owner.searchField.getText(), !owner.firstNameButton.isSelected());
    } 
}
