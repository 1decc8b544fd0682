/*
 * Raises the test level by 5 while it is at most 120, so 125 is the highest reachable value. The
 * label and device levels follow each step.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

final class LevelUpListener implements ActionListener {

	private CalibrationDialog2 dialog;
	private ResourceBundle bundle;
	
	LevelUpListener(CalibrationDialog2 dialog, ResourceBundle bundle) {
		this.dialog =dialog;
		this.bundle = bundle;
	}

	public final void actionPerformed(ActionEvent arg0) {
		if (dialog.levelDb <=120) {
			dialog.levelDb =dialog.levelDb +5;
			dialog.dbLabel.setText(dialog.levelDb + " " + bundle.getString("db"));
			dialog.applyOffsets();
		}
	}

}
