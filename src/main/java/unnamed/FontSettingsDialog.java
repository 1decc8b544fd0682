/*
 * Opens an ownerless window holding a FontPanel seeded from the report panel's font name and
 * colour, with save and close buttons beneath it. Only save copies the panel's chosen font back
 * into the report panel; close and the window's close box just dispose.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

public final class FontSettingsDialog extends JDialog {

    private FontPanel fontPanel;
    private ReportSettingsPanel settings;

    @SuppressWarnings("OverridableMethodCallInConstructor")
    public FontSettingsDialog(final ReportSettingsPanel settings) {
        super((JDialog) null);

        this.setIconImages(AudiogramUtil.getIcons());
        final JPanel panel;
        this.settings = settings;
        this.setBounds(50, 100, 300, 200);
        this.getContentPane().setLayout(new BorderLayout());

        this.addWindowListener(new FontDialogCloseListener(this));
        // The colour only tints the preview; this dialog never writes a colour back.
        this.fontPanel = new FontPanel(settings.fontName, settings.color);
        this.getContentPane().add(fontPanel, BorderLayout.CENTER);

        panel = new JPanel();
        panel.setLayout(new FlowLayout(FlowLayout.RIGHT));
        this.getContentPane().add(panel, BorderLayout.SOUTH);

        final ResourceBundle bundle = AppConfig.getInstance().messages;
        final JButton save = new JButton(bundle.getString("save"));
        save.addActionListener((event) -> {
            // Copied before dispose, so the report panel holds the new name once the window is
            // gone.
            this.settings.fontName = this.fontPanel.fontName;
            dispose();
        });
        panel.add(save);

        final JButton close = new JButton(bundle.getString("close"));
        close.addActionListener((event) -> dispose());
        panel.add(close);
    }
}
