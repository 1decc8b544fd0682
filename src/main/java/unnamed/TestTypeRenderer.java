/*
 * Renders each test-type entry of the owner panel, bolding the one that is its current selection
 * and drawing the rest in the plain font. Selection is read from owner.testTypeBox at paint time.
 * The comparison is by reference, so only the exact object held as the selection is bolded.
 */
package unnamed;

import java.awt.Component;
import java.awt.Font;

import javax.swing.JList;
import javax.swing.plaf.basic.BasicComboBoxRenderer;

/**
 * Utility class for the combo boxes.
 */
final class TestTypeRenderer
extends BasicComboBoxRenderer {
  // Fields.
  private Font selectedFont;
  private Font plainFont;
  private TestPanel2 owner;
  
  // Constructor.
  TestTypeRenderer(TestPanel2 owner, Font selectedFont, Font plainFont) {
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
    setFont(owner.testTypeBox.getSelectedItem() == value
      ? this.selectedFont
      : this.plainFont);
    // Returns itself, so one label is reconfigured and reused for every cell.
    return this;
  }
}
