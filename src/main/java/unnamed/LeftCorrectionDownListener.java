/*
 * Steps the left offset down by 5 through adjustLeft, which refuses any step below -100.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class LeftCorrectionDownListener implements ActionListener {

	private CalibrationDialog2 dialog;

	LeftCorrectionDownListener(CalibrationDialog2 d) {
		this.dialog=d;
	}

	public final void actionPerformed(ActionEvent arg0) {
		dialog.adjustLeft(false);
	}

}
