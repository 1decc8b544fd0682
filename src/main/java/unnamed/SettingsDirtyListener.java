package unnamed;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * DocumentListener which marks the settings as changed when users update the password field.
 *
 * @see SettingsDialog
 */
final class SettingsDirtyListener implements DocumentListener {
    private SettingsDialog d;

    SettingsDirtyListener(SettingsDialog d) {
        this.d = d;
    }

    /**
     * All three callbacks set the flag, so any insertion, removal or attribute change, including
     * one made programmatically, counts as an edit.
     */
    @Override
    public final void changedUpdate(DocumentEvent de) {
        this.d.settingsChanged = true;
    }

    @Override
    public final void removeUpdate(DocumentEvent de) {
        this.d.settingsChanged = true;
    }

    @Override
    public final void insertUpdate(DocumentEvent de) {
        this.d.settingsChanged = true;
    }
}
