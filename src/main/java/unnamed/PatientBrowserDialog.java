/*
 * Builds and shows the modal patient browser window, with the browser panel on the left, the
 * detail panel in the centre and a close button below. Construction ends by making the dialog
 * visible, and because the dialog is modal the constructor does not return until the dialog
 * closes.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

public final class PatientBrowserDialog extends JDialog {

    private final JPanel contentPanel = new JPanel();
    BrowserPanel browser;
    SidePanel detailPanel;

    public PatientBrowserDialog() {
        this.addWindowListener(new WindowCloseAdapter(this));
        setBounds(100, 100, 870, 600);
        this.getContentPane().setLayout(new BorderLayout());
        contentPanel.setLayout(new BorderLayout());
        this.getContentPane().add(contentPanel, BorderLayout.CENTER);
        // detailPanel is assigned only after this line, so the selection listener inside the
        // browser must not run before that field is set.
        browser = new BrowserPanel(this);
        browser.setPreferredSize(new Dimension(270,600));
        contentPanel.add(browser, BorderLayout.WEST);

        detailPanel = new SidePanel(this);
        contentPanel.add(detailPanel, BorderLayout.CENTER);

        
        {
            JPanel buttonPane = new JPanel();
            buttonPane.setLayout(new FlowLayout(FlowLayout.RIGHT));
            this.getContentPane().add(buttonPane, BorderLayout.SOUTH);
            {
                JButton cancelButton = new JButton(AppConfig.getInstance().messages.getString("close"));
                cancelButton.setMnemonic(KeyEvent.VK_C);
                buttonPane.add(cancelButton);
                cancelButton.addActionListener(e -> dispose());
            }
        }
            setModal(true);
            setResizable(false);
            // Closing through the window frame is left to WindowCloseAdapter, which disposes the
            // dialog, instead of to the default close behaviour.
            setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
            setLocationRelativeTo(null);
            setVisible(true);
    }
}
