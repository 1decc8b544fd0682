/*
 * Draws the entries of the options panel's output combo box, setting the one currently selected
 * there in the bold font and every other entry in the plain one.
 */
package unnamed;

import java.awt.Component;
import java.awt.Font;

import javax.swing.JList;
import javax.swing.plaf.basic.BasicComboBoxRenderer;

/**
 * A ComboBox renderer which highlights the currently selected outputDevice device in bold font.
 */
final class FontRenderer extends BasicComboBoxRenderer
{
	private Font selectedFont;
	private Font plainFont;

	private OptionsPanel2 optionsPanel;


	FontRenderer(OptionsPanel2 optionsPanel, Font selectedFont, Font plainFont)
	{
		this.optionsPanel = optionsPanel;
		this.selectedFont = selectedFont;
		this.plainFont	  = plainFont;
	}


	@Override
	public final Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
	{
		super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
		// The test compares by reference, so only the very object the combo holds as its selection
		// is bold; the font is chosen again on every render call.
		this.setFont((this.optionsPanel.outputCombo.getSelectedItem() == value) ? this.selectedFont : this.plainFont);
		return this;
	}
}
