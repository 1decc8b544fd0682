/*
 * Steps the right offset up by 5 through adjustRight, which refuses any step above 100.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class RightCorrectionUpListener implements ActionListener {

	private CalibrationDialog2 dialog;

	RightCorrectionUpListener(CalibrationDialog2 d) {
		this.dialog=d;
	}

	public final void actionPerformed(ActionEvent arg0) {
		dialog.adjustRight(true);
	}

}
