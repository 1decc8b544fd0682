/*
 * Renders output combo rows, drawing the entry selected in AudiometerPanel's output combo bold and
 * the rest plain; the base renderer supplies text and colours.
 */
package unnamed;

import java.awt.Component;
import java.awt.Font;

import javax.swing.JList;
import javax.swing.plaf.basic.BasicComboBoxRenderer;

final class OutputComboRenderer extends BasicComboBoxRenderer
{
	private Font selectedFont;
	private Font plainFont;
	private AudiometerPanel panel;
	
	OutputComboRenderer(AudiometerPanel audiometerPanel, Font selectedFont, Font plainFont)
	{
		this.panel = audiometerPanel;
		this.selectedFont = selectedFont;
		this.plainFont = plainFont;
	}
	
	@Override
	public final Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
	{
		super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
		// == compares references, so only the very object held as the selection gets the bold
		// font.
		this.setFont(this.panel.outputCombo.getSelectedItem() == value ? this.selectedFont : this.plainFont);
		return this;
	}
}
