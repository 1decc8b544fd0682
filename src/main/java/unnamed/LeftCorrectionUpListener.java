/*
 * Steps the left offset up by 5 through adjustLeft, which refuses any step above 100.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class LeftCorrectionUpListener implements ActionListener {

	private CalibrationDialog2 dialog;

	LeftCorrectionUpListener(CalibrationDialog2 d) {
		this.dialog=d;
	}

	public final void actionPerformed(ActionEvent arg0) {
		dialog.adjustLeft(true);
	}

}
