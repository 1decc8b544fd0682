/*
 * Steps the right offset down by 5 through adjustRight, which refuses any step below -100.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class RightCorrectionDownListener implements ActionListener {

	private CalibrationDialog2 dialog;

	RightCorrectionDownListener(CalibrationDialog2 d) {
		this.dialog=d;
	}

	public final void actionPerformed(ActionEvent arg0) {
		dialog.adjustRight(false);
	}

}
