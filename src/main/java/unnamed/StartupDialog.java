/*
 * Shows the modal startup window holding the ContentPanel login or patient choice, and hides
 * itself before opening the new patient or patient select dialog.
 */
package unnamed;

import java.util.ResourceBundle;

import javax.swing.JDialog;

// start dialog - whenever program is opened to the login screen.
public final class StartupDialog extends JDialog {

	private final MainWindow app;

	public StartupDialog(final MainWindow app) {
		// A null owner keeps the dialog independent of any other window.
		super((JDialog) null);

		setIconImages(AudiogramUtil.getIcons());
		this.app = app;

		addWindowListener(new DialogCloseListener2(this, app));
		setBounds(100, 100, 700, 600);
		getContentPane().add(new ContentPanel(this));
		setResizable(false);
		final ResourceBundle messages = AppConfig.getInstance().messages;
		setTitle(messages.getString("auris_title") + " - " + messages.getString("patient_specify"));
		toFront();
		setLocationRelativeTo(null);
		setModal(true);

		// Because the dialog is modal, this call blocks until it is hidden or disposed.
		setVisible(true);
	}

	public final void openNewPatient() {
		setVisible(false);
		new NewPatientDialog(app, true);
	}

	public final void openPatientSelect() {
		setVisible(false);
		new PatientSelectDialog(app, true);
	}
}
