/*
 * Renders each entry of the owner panel's sub-type box, bolding the currently selected name. The
 * selection is read from owner.subTypeBox at paint time, so the rendering follows model swaps done
 * by updateSubTypes without any extra wiring.
 */
package unnamed;

import java.awt.Component;
import java.awt.Font;

import javax.swing.JList;
import javax.swing.plaf.basic.BasicComboBoxRenderer;

final class SubTypeRenderer
extends BasicComboBoxRenderer {
  // Fields.
  private Font selectedFont;
  private Font plainFont;
  private TestPanel2 owner;
  
  // Constructor.
  SubTypeRenderer(TestPanel2 owner, Font selectedFont, Font plainFont) {
    this.owner = owner;
    this.selectedFont = selectedFont;
    this.plainFont = plainFont;
  }
  
  @Override
  public final Component getListCellRendererComponent(
    JList list,
    Object value,
    int index,
    boolean selected,
    boolean hasFocus) {
    // Invoke the super component.
    super.getListCellRendererComponent(list, value, index, selected, hasFocus);

    // Change font face.
    setFont(owner.subTypeBox.getSelectedItem() == value
      ? this.selectedFont
      : this.plainFont);
    // Returns itself, so this one label is reconfigured and reused for every cell of the list.
    return this;
  }
}
