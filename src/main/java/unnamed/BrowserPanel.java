/*
 * Builds the left-hand browser area: a search panel on top and a scrollable patient list below.
 * The search panel gets a reference back to this panel so that its searches reach the list.
 */
package unnamed;

import java.awt.BorderLayout;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public final class BrowserPanel extends JPanel {
	private JScrollPane scrollPane;
	SearchPanel searchPanel;
	PatientListPanel patientPanel;

	public BrowserPanel(PatientBrowserDialog dialog) {
		try {
			setLayout(new BorderLayout());

			searchPanel = new SearchPanel(this);
			add(searchPanel, BorderLayout.NORTH);

			patientPanel = new PatientListPanel(dialog);
			scrollPane = new javax.swing.JScrollPane(patientPanel);
			add(scrollPane, BorderLayout.CENTER);

		} catch (Exception e) {
			// Any exception while building shows an error dialog and leaves in place whichever
			// parts were already added.
			javax.swing.JOptionPane.showMessageDialog(null, e.getMessage(),
					AppConfig.getInstance().messages.getString("error"),
					javax.swing.JOptionPane.ERROR_MESSAGE);
		}
	}
}
