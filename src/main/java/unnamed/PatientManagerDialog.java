/*
 * Builds a modal dialog of fixed size with the patient search panel on the left, the import
 * sidebar in the centre and a close button at the bottom. The close button and the close box both
 * dispose the dialog, the close box through ManagerWindowListener. Because the dialog is modal and
 * shown at the end of the constructor, the constructor does not return until the dialog is closed.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

public final class PatientManagerDialog extends JDialog {
   PatientSearchPanel leftPanel;
   ImportSidebarPanel detailPanel;
   private final JPanel contentPanel = new JPanel();
  
   public PatientManagerDialog() {
      this.addWindowListener(new ManagerWindowListener(this));
      this.setBounds(100, 100, 870, 600);
      this.getContentPane().setLayout(new BorderLayout());
      this.contentPanel.setLayout(new BorderLayout());
      this.getContentPane().add(this.contentPanel, "Center");
      this.leftPanel = new PatientSearchPanel(this);
      this.leftPanel.setPreferredSize(new Dimension(270, 600));
      this.contentPanel.add(this.leftPanel, "West");
      // PatientSelectionListener2 reads detailPanel from this dialog whenever the selection in the
      // left list changes.
      this.detailPanel = new ImportSidebarPanel(this);
      this.contentPanel.add(this.detailPanel, "Center");
      JButton closeButton;
      (closeButton = new JButton(AppConfig.getInstance().messages.getString("close")))
         .setMnemonic('C');
      JPanel buttonPanel;
      (buttonPanel = new JPanel()).setLayout(new FlowLayout(FlowLayout.RIGHT));
      this.getContentPane().add(buttonPanel, "South");
      buttonPanel.add(closeButton);
      closeButton.addActionListener((ActionEvent event) -> {
        this.dispose();
      });
      this.setModal(true);
      this.setResizable(false);
      // The close box is handled by ManagerWindowListener instead.
      this.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
      this.setLocationRelativeTo(null);
      // Called last because, for a modal dialog, setVisible blocks until the dialog is disposed,
      // so any setup placed after it would run only then.
      this.setVisible(true);
   }
}
