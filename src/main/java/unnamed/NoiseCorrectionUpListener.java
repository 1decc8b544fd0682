/*
 * Steps the noise correction up by 5 through adjustNoise; the device gets the value only on Save.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class NoiseCorrectionUpListener implements ActionListener {

	private CalibrationDialog2 dialog;

	NoiseCorrectionUpListener(CalibrationDialog2 d) {
		this.dialog=d;
	}

	public final void actionPerformed(ActionEvent arg0) {
		dialog.adjustNoise(true);
	}

}
