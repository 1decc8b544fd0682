/*
 * Reruns the owner's search on each text insert, removal or attribute change, with the whole field
 * text and the last-name option's state, so the list follows every keystroke.
 */
package unnamed;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

final class SearchFieldListener2 implements DocumentListener {
    private PatientSearchPanel2 owner2;

    SearchFieldListener2(PatientSearchPanel2 source) {
        owner2=source;
    }

    @Override
    public final void changedUpdate(DocumentEvent e) {
	owner2.search(owner2.searchField.getText(), owner2.lastNameButton.isSelected());
    }

    @Override
    public final void removeUpdate(DocumentEvent e) { 
	owner2.search(owner2.searchField.getText(), owner2.lastNameButton.isSelected());
    }

    @Override
    public final void insertUpdate(DocumentEvent e) {
	owner2.search(owner2.searchField.getText(), owner2.lastNameButton.isSelected());
    }
}
