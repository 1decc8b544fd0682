/*
 * Reruns the owner's search with the current query when the last-name option fires, passing that
 * option's selected state as the last-name order flag.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class LastNameSortListener implements ActionListener { 
   private PatientSearchPanel2  owner;
    
    LastNameSortListener(PatientSearchPanel2 source) {
        owner=source;
    }
 
    @Override
    public final void actionPerformed(ActionEvent e){
	owner.search(owner.searchField.getText(), owner.lastNameButton.isSelected());
    } 
}
