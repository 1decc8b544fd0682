/*
 * Timer task that reads the device's <RE> value on the dialog's 500 ms schedule and shows it,
 * scaled and shifted, in noiseLabel.
 */
package unnamed;

import java.util.TimerTask;

final class LevelRefreshTask extends TimerTask {

	private CalibrationDialog2 dialog;

	LevelRefreshTask(CalibrationDialog2 d) {
		this.dialog = d;
	}

	public final void run() {
		try {
			// The prefix "0" makes a reply with no digits parse as 0, and digits 4 and 2 give 42.
			// With a factor of 1.5 and adjustment 5, the label reads "68 dBC". Any failure leaves
			// the previous text.
			String reading="0" + AppState.audiometer.query("<RE>").replaceAll("[^\\d]","");


			//scale reading by gain setting
			int gain = (int)(Integer.parseInt(reading) * AppState.settings.vuMeterCalibration);
			dialog.noiseLabel.setText((gain + dialog.adjustment) + " dBC");
		} catch (Exception e1) {}
	}
}
