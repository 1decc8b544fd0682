/*
 * Handles clicks on the CompareDialog result labels. A click toggles the clicked label's
 * highlight. All highlighted labels are then collected into AppState.testRegistry.visits, and the
 * dialog's listener receives the current checkbox states.
 */
package unnamed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.JLabel;

final class LabelClickListener extends MouseAdapter {

	private CompareDialog dialog;

	LabelClickListener(CompareDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void mouseClicked(MouseEvent event) {

		/* find clicked label, first one if not found */

		int clickedSession = 0;
		JLabel clickedLabel = (JLabel) event.getSource();

		// The loop is bounded by sessionItems.size() and assumes labels has the same length; if no
		// label matches, index 0 is used.
		for (int i = 0; i < dialog.sessionItems.size(); i++) {
			if (dialog.labels[i] == clickedLabel) {
				clickedSession = i;
				break;
			}
		}

		if (clickedSession != -1) {

			/* toggle highlight */

			if (dialog.labels[clickedSession].getForeground() == dialog.highlightColor) {
				dialog.labels[clickedSession].setForeground(dialog.defaultColor);
			} else {
				dialog.labels[clickedSession].setForeground(dialog.highlightColor);
			}

			dialog.labels[clickedSession].invalidate();
		}

		/* collect highlighted sessions */

		ArrayList selectedSessions = new ArrayList();

		if (dialog.labels != null) {

			for (int x = 0; x < dialog.labels.length; x++) {

				// The selection comes from label colours, so labels coloured by highlightMatches
				// are included as well.
				if (dialog.labels[x].getForeground() == dialog.highlightColor) {
					selectedSessions.add((Patient2) dialog.sessionItems.get(x));
				}
			}
		}

		AppState.testRegistry.visits = selectedSessions;

		if (dialog.listener != null) {
			dialog.listener.onCompare(
					dialog.airCheckBox.isSelected(), dialog.boneCheckBox.isSelected());
		}
	}
}
