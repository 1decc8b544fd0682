/*
 * Steps the noise correction down by 5 through adjustNoise; the device gets the value only on
 * Save.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class NoiseCorrectionDownListener implements ActionListener {

	private CalibrationDialog2 dialog;

	NoiseCorrectionDownListener(CalibrationDialog2 d) {
		this.dialog=d;
	}

	public final void actionPerformed(ActionEvent arg0) {
		dialog.adjustNoise(false);
	}

}
