/*
 * Shows a file chooser inside an ownerless dialog titled from the message bundle; the chooser
 * starts in the process's working directory and is filtered to jpg, gif and png files. Its cancel
 * button is hidden, and LogoChooserListener turns an approve into a new logo path on the report
 * panel before closing the dialog.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.filechooser.FileNameExtensionFilter;

public final class LogoFileDialog extends JDialog {

    @SuppressWarnings("OverridableMethodCallInConstructor")
    public LogoFileDialog(final ReportSettingsPanel settings) {
        super((JDialog) null);

        this.setIconImages(AudiogramUtil.getIcons());
        final JFileChooser chooser;
        final String currentDir;

        this.setBounds(50, 100, 400, 400);
        this.getContentPane().setLayout(new BorderLayout());

        this.addWindowListener(new LogoDialogCloseListener(this));
        // An empty panel at the top; the chooser added below goes to the content pane's centre.
        final JPanel panel = new JPanel();
        this.getContentPane().add(panel, BorderLayout.NORTH);

        setTitle(AppConfig.getInstance().messages.getString("sett_report_logo_file"));
        currentDir = System.getProperty("user.dir");

        /* Display dialog */
        chooser = new JFileChooser(currentDir);
        chooser.setBackground(Color.blue);
        // Finds the button by its text, so this depends on the chooser's cancel label matching the
        // bundle's "cancel" text, ignoring case.
        hideCancelButtons(chooser);
        chooser.addActionListener(new LogoChooserListener(this, settings, chooser));

        this.add(chooser);
        chooser.setFileFilter(
                new FileNameExtensionFilter("JPG & GIF & PNG Images",
                        "jpg", "gif", "png"));
    }

    /**
     * Walks the component tree depth first: a JButton is tested and not descended into, and any
     * other container is searched, so buttons in the chooser's nested panels are also reached.
     */
    private static void hideCancelButtons(Container parent) {
        // Recursively search the container's components for the button
        // showing the cancel text and hide it.
        final int size = parent.getComponentCount();
        for (int i = 0; i < size; ++i) {
            final Component child = parent.getComponent(i);
            if (child instanceof JButton) {
                final JButton button = (JButton) child;
                if (button.getText() != null && button.getText().equalsIgnoreCase(
                        AppConfig.getInstance().messages.getString("cancel"))) {
                    button.setVisible(false);
                }
            } else if (child instanceof Container) {
                // Recursively if it is a container
                hideCancelButtons((Container) child);
            }
        }
    }
}
