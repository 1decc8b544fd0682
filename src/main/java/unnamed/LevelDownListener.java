/*
 * Lowers the test level by 5, updates its label and resends the channel levels. Levels below 5 are
 * left unchanged, so 0 is the lowest reachable value.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

final class LevelDownListener implements ActionListener {

	private CalibrationDialog2 dialog;
	private ResourceBundle bundle;
	
	LevelDownListener(CalibrationDialog2 dialog, ResourceBundle bundle) {
		this.dialog =dialog;
		this.bundle = bundle;
	}

	public final void actionPerformed(ActionEvent arg0) {
		if (dialog.levelDb >=5) {
			dialog.levelDb =dialog.levelDb -5;
			dialog.dbLabel.setText(dialog.levelDb + " " + bundle.getString("db"));
			dialog.applyOffsets();
		}
	}

}
