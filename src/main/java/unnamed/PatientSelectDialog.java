/*
 * Shows a modal dialog in which the user picks a patient from BrowserPanel2 or deletes the one
 * held in AppState.session. The delete button starts disabled, and PatientButtonPanel switches it
 * through setDeleteEnabled as patients are selected. If a patient is already in session when the
 * dialog opens, that patient is highlighted and shown before the dialog appears. Closing by button
 * or close box goes through closeDialog, which can reopen the startup dialog.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.text.MessageFormat;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public final class PatientSelectDialog extends JDialog {        // dialog in which the user selects (or deletes) a patient

    public final BrowserPanel2 contentPanel;
	final MainWindow owner;
  private JButton deleteButton;
  private boolean reopenMain;
	
  public PatientSelectDialog(MainWindow owner, boolean windowHandling) {
    // The dialog has no owner window, even though the MainWindow is kept for closeDialog.
    super((JDialog)null);
    setIconImages(AudiogramUtil.getIcons());
    // When true, closing this dialog opens a StartupDialog for the main window.
    this.reopenMain = windowHandling;
    this.owner = owner;
    ResourceBundle msg = AppConfig.getInstance().messages;
    addWindowListener(new DialogWindowListener2(this));
    setResizable(false);
    setBounds(100, 100, 900, 500);
    getContentPane().setLayout(new BorderLayout());
    setTitle(msg.getString("auris_title") + " - " + msg.getString("patient_select"));
    contentPanel = new BrowserPanel2(this);
    contentPanel.setBackground(Color.white);
    getContentPane().add(contentPanel, BorderLayout.CENTER);
    JPanel panel;
    panel = new JPanel();
    
		panel.setLayout(new FlowLayout(FlowLayout.RIGHT));
    getContentPane().add(panel, BorderLayout.SOUTH);

    JButton closeButton;
   
   // patient select dialog buttons and their event listeners
   deleteButton = new RoundButton("patient_delete", 160, 25);
   deleteButton.setBackground(UiConstants.indigoColor);
   panel.add(deleteButton);
   deleteButton.addActionListener((ActionEvent e) -> {
     PatientSelectDialog dialog = PatientSelectDialog.this;
		   ResourceBundle messages = AppConfig.getInstance().messages;
		   // Without a current patient there is nothing to delete, so an information message is
		   // shown and the handler returns.
		   if (AppState.session == null) {
		     JOptionPane.showMessageDialog(null, messages.getString("patient_not_selected"),
		     messages.getString("information"), JOptionPane.INFORMATION_MESSAGE);
		     return;
		   } else {
		     // The question text is formatted with the first name as argument {0} and the last
		     // name as {1}.
		     int choice = JOptionPane.showConfirmDialog(null,
		       MessageFormat.format(messages.getString("patient_delete_question"), AppState.session.firstName,
				   AppState.session.lastName), messages.getString("delete"), JOptionPane.YES_NO_OPTION);
		   	 if (choice == JOptionPane.YES_OPTION) {
		   	 	 try {
		   	 	 	 // After deletion the session is cleared and the list is reloaded unfiltered
		   	 	 	 // in surname-first order; selectPatient(null) then clears the centre panel
		   	 	 	 // and disables delete.
		   	 	 	 PatientDatabase.deletePatient(AppState.session);
		   	 	 	 AppState.session = null;
		   	 	 	 dialog.contentPanel.leftPanel.list.reload("", true);
		   	 	 	 dialog.contentPanel.leftPanel.list.selectPatient(AppState.session);
		   	 	 } catch (Exception ex) {
		   	 	 	 // If deletePatient throws, AppState.session and the list stay unchanged.
		   	 	 	 JOptionPane.showMessageDialog(null, ex.getMessage(), messages.getString("error"), JOptionPane.ERROR_MESSAGE);
		   	 	 }
		   	 }
		   }
   });
   
   deleteButton.setEnabled(false);   // disabled until a patient is selected
   closeButton = new RoundButton("close", 90, 25);
   closeButton.setBackground(UiConstants.indigoColor);
   panel.add(closeButton);
   closeButton.addActionListener((ActionEvent e) -> {
     // Only the close button calls AudiogramHelper.resetSession; the close box goes straight to
     // closeDialog.
     AudiogramHelper.resetSession();
     PatientSelectDialog.this.closeDialog();
   });
   
   PatientButtonPanel buttons = contentPanel.leftPanel.list;
   if (AppState.session != null) {
   	 // indexOf matches by name; when no button matches it returns -1, and highlight then only
   	 // clears.
   	 buttons.highlight(buttons.indexOf(AppState.session));
   	 buttons.selectPatient(AppState.session);
   	 buttons.updateListSelection(AppState.session.id);
   }
   
   setModal(true);
   setResizable(false);
   setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
   setLocationRelativeTo(null);
    // Modal and shown last, so the constructor blocks here until the dialog is disposed.
    setVisible(true);
  }
  
  public final void setDeleteEnabled(boolean enabled) {
    this.deleteButton.setEnabled(enabled);
  }

  /**
   * Disposes first, then opens a StartupDialog for the same main window only if reopenMain was
   * set.
   */
  public final void closeDialog() {
    this.dispose();
    if (this.reopenMain) {
      new StartupDialog(this.owner);
    }
  }
}
