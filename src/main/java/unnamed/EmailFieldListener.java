package unnamed;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * DocumentListener which marks the settings as changed when users update the email settings text fields.
 *
 * @see EmailSettingsPanel
 */
final class EmailFieldListener implements DocumentListener {
    private EmailSettingsPanel p;

    EmailFieldListener(EmailSettingsPanel p) {
        this.p = p;
    }

    /**
     * Reaches the dialog through the panel's settings field. Every kind of document change,
     * programmatic ones included, sets settingsChanged.
     */
    @Override
    public final void changedUpdate(DocumentEvent de) {
        this.p.settings.settingsChanged = true;
    }

    @Override
    public final void removeUpdate(DocumentEvent de) {
        this.p.settings.settingsChanged = true;
    }

    @Override
    public final void insertUpdate(DocumentEvent de) {
        this.p.settings.settingsChanged = true;
    }
}
