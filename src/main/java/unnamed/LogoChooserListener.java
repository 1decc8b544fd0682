/*
 * Reacts to the logo chooser's approve action by storing the selected file's absolute path in the
 * report panel's logoPath and closing the dialog. Any other chooser action, such as cancel, is
 * ignored and the dialog stays open.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JFileChooser;

final class LogoChooserListener implements ActionListener {
    private ReportSettingsPanel settings;
    private JFileChooser chooser;
    private LogoFileDialog dialog;

    LogoChooserListener(LogoFileDialog dialog, ReportSettingsPanel settings, JFileChooser chooser) {
        this.dialog = dialog;
        this.settings = settings;
        this.chooser = chooser;
    }

    @Override
    public final void actionPerformed(ActionEvent event) {
        if (event.getActionCommand().equals(JFileChooser.APPROVE_SELECTION)) {
            settings.logoPath = chooser.getSelectedFile().getAbsolutePath();
            dialog.dispose();
        }
    }
}
