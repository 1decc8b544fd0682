/*
 * Timer task that, while the speech panel is not stopped, reads up to one buffer of the panel's
 * audio stream into the level meter's samples and sets the meter's level from them.
 */
package unnamed;

import java.io.InputStream;
import java.util.TimerTask;

final class AudioLevelTask extends TimerTask {
   private SpeechTestPanel2 panel;

   AudioLevelTask(SpeechTestPanel2 panel) {
      this.panel = panel;
   }

   @Override
   public final void run() {
      if (!this.panel.stopped) {
         VuMeterPanel meter = this.panel.levelMeter;
         InputStream stream = this.panel.audioStream;

         try {
            int read = stream.read(meter.samples, 0, meter.samples.length);
            if (read > 0) {
               // The level is the calculator's dB value for the bytes read, scaled by the
               // calibration factor; a read of 0 or fewer bytes leaves the meter unchanged.
               meter.level = (int)(meter.calculator.computeDb(meter.samples, read) * AppState.settings.vuMeterCalibration);
               meter.repaint();
            }
         } catch (Exception e) {
            System.out.println(e.getMessage());
         }
      }
   }
}
