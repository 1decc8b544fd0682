/*
 * Timer task that, in audio mode 0, queries the audiometer with "<RE>" and shows the reading on
 * the level meter, offset by the trial's speech level.
 */
package unnamed;

import java.util.TimerTask;

final class ResponsePollTask extends TimerTask {
   private SpeechTestPanel2 panel;

   ResponsePollTask(SpeechTestPanel2 panel) {
      this.panel = panel;
   }

   @Override
   public final void run() {
      try {
         if (AppState.audioMode == 0) {
            String response = AppState.audiometer.query("<RE>");
            // Only the digits are kept, after a leading 0, so a reply with no digits parses as 0;
            // for example, "R12x" gives "012", that is 12.
            int reading = Integer.parseInt("0" + response.replaceAll("[^\\d]", ""));
            if (reading == 0) {
               return;
            }

            int offsetDb = (int)(reading * AppState.settings.vuMeterCalibration) + this.panel.trial.low - 80;
            System.out.println("offsetDb: " + offsetDb);
            VuMeterPanel meter = this.panel.levelMeter;
            meter.level = offsetDb;
            meter.repaint();
         }
      } catch (Exception e) {
         // a failed poll is skipped; the next tick retries
      }
   }
}
