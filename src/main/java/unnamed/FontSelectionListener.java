/*
 * Updates the font panel when the combo box changes. Only the SELECTED event is used, because a
 * change also fires DESELECTED for the previous item.
 */
package unnamed;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

final class FontSelectionListener implements ItemListener {

    private FontPanel fontPanel;

    FontSelectionListener(FontPanel fontPanel) {
        this.fontPanel = fontPanel;
    }

    @Override
    public final void itemStateChanged(ItemEvent event) {
        if (event.getStateChange() == ItemEvent.SELECTED) {
            fontPanel.fontName = (String) event.getItem();
            fontPanel.previewLabel.setFont(fontPanel.createFont(fontPanel.fontName));
        }
    }
}
