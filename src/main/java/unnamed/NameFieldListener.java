/*
 * Re-filters the patient list on every edit of the name field, passing the current text and
 * whether last-name sorting is selected; applyFilter trims the text and reloads the button list.
 * All three document events do the same thing.
 */
package unnamed;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * DocumentListener used to filter the patient list immediately as the user enters text.
 *
 * @see PatientButtonPanel
 */
final class NameFieldListener implements DocumentListener {
    private PatientSortPanel p;

    NameFieldListener(PatientSortPanel p) {
        this.p = p;
    }

    @Override
    public final void changedUpdate(DocumentEvent de) {
        this.p.applyFilter(PatientSortPanel.textOf(this.p.nameField), this.p.lastNameRadio.isSelected());
    }

    @Override
    public final void removeUpdate(DocumentEvent de) {
        this.p.applyFilter(PatientSortPanel.textOf(this.p.nameField), this.p.lastNameRadio.isSelected());
    }

    @Override
    public final void insertUpdate(DocumentEvent de) {
        this.p.applyFilter(PatientSortPanel.textOf(this.p.nameField), this.p.lastNameRadio.isSelected());
    }
}
