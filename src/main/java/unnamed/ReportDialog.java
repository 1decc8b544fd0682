package unnamed;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.ArrayList;

import javax.swing.JDialog;

/** The report dialog, switching between the report setup panel and the report output controls. */
public final class ReportDialog extends JDialog {

	final ReportPanel reportView;
	final ReportControls controls;

	public ReportDialog(final MainWindow app, final ArrayList pages, final boolean previewMode, final boolean maskLeft, final boolean maskRight) {
		setIconImages(AudiogramUtil.getIcons());
		setTitle(AppConfig.getInstance().messages.getString("report"));
		addWindowListener(new ReportCloseListener(this, app));
		setSize(new Dimension(653, 700));
		getContentPane().setLayout(new BorderLayout());

		reportView = new ReportPanel(pages, previewMode);
		add(reportView, BorderLayout.CENTER);
		reportView.listener = new ReportCallback(this, app, maskLeft, maskRight);

		controls = new ReportControls();
		controls.listener = new ReportDialogListener(this, app);

		// pack sizes the dialog to the setup panel, then the minimum keeps it at least 653 by 700.
		pack();
		setMinimumSize(new Dimension(653, 700));

		setModal(true);
		setResizable(false);

		// The window close is handled only by ReportCloseListener, which also resumes
		// the current test of app.controller.
		setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);

		// The dialog is modal, so the constructor blocks until the dialog is hidden or disposed.
		setVisible(true);
	}
}
