/*
 * Renders combo box entries with the basic look. The text shown in the closed box is shifted 26
 * pixels right, while rows in the popup list stay unindented.
 */
package unnamed;

import java.awt.Component;

import javax.swing.JList;
import javax.swing.border.EmptyBorder;
import javax.swing.plaf.basic.BasicComboBoxRenderer;

final class IndentedComboRenderer extends BasicComboBoxRenderer {
    /**
     * Both borders are built once and reused on every render call.
     */
    private EmptyBorder indentedBorder = new EmptyBorder(0, 26, 0, 0);
    private EmptyBorder defaultBorder = new EmptyBorder(0, 0, 0, 0);

    @Override
    public final Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        // index -1 is the closed combo box display, which gets the indent
        setBorder(index == -1 ? indentedBorder : defaultBorder);
        return this;
    }
}
