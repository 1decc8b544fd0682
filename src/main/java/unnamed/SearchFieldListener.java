/*
 * Reruns the owner's search with the whole current field text and the last-name toggle after each
 * insertion, removal or attribute change in the search field's document, so the list follows each
 * keystroke.
 */
package unnamed;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

final class SearchFieldListener implements DocumentListener {
   private SearchPanel owner;
   
   SearchFieldListener(SearchPanel owner) {
      this.owner = owner;
   }
  
   @Override
   public final void changedUpdate(DocumentEvent event) {
      this.owner.search(this.owner.searchField.getText(), this.owner.lastNameButton.isSelected());
   }
  
   @Override
   public final void removeUpdate(DocumentEvent event) {
      this.owner.search(this.owner.searchField.getText(), this.owner.lastNameButton.isSelected());
   }
  
   @Override
   public final void insertUpdate(DocumentEvent event) {
      this.owner.search(this.owner.searchField.getText(), this.owner.lastNameButton.isSelected());
   }
}
