/*
 * Row of round buttons that drives a playback session and reports each user action to one
 * PlaybackListener, if one is set. Start hides start, masking and reset and shows pause, resume
 * and stop with their spacers; stop reverses that and fires onStop. Pause and resume swap which of
 * the two is enabled, so only one can be pressed at a time. Masking is kept in a flag that fires
 * onMaskingChanged only on a real change, and a status label on the left shows an intensity and dB
 * result.
 */
package unnamed;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;

public final class PlaybackControlPanel extends JPanel {
   private final RoundButton startButton;
   private RoundButton maskingButton;
   private RoundButton resetButton;
   private RoundButton pauseButton;
   private RoundButton resumeButton;
   private RoundButton stopButton;
   private Component pauseSpacer;
   private Component resumeSpacer;
   private final JLabel statusLabel;
   private final String dbSuffix;
   /**
    * True while masking is on; the masking button's highlight follows it.
    */
   boolean masking;
   /**
    * May be null; every callback checks it before calling.
    */
   PlaybackListener controlsListener;

   public PlaybackControlPanel() {
      this.setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
      // Unit text for showResult, read once from the message bundle, with a leading space.
      this.dbSuffix = " " + AppConfig.getInstance().messages.getString("db");
      this.statusLabel = new JLabel();
      this.statusLabel.setFont(new Font("Segoe", Font.BOLD, 18));
      this.statusLabel.setVisible(false);
      this.add(this.statusLabel);
      this.add(Box.createHorizontalGlue());
      this.startButton = new RoundButton("start", 120, 30);
      this.startButton.addActionListener(event -> {
         this.startButton.setVisible(false);
         this.maskingButton.setVisible(false);
         this.resetButton.setVisible(false);
         this.pauseButton.setVisible(true);
         this.resumeButton.setVisible(true);
         this.stopButton.setVisible(true);
         // After start only pause can be pressed; resume waits until a pause.
         this.resumeButton.setEnabled(false);
         this.pauseButton.setEnabled(true);
         this.pauseSpacer.setVisible(true);
         this.resumeSpacer.setVisible(true);
         if (this.controlsListener != null) {
            this.controlsListener.onStart();
         }
      });
      this.add(this.startButton);
      this.add(Box.createRigidArea(new Dimension(10, 10)));
      this.maskingButton = new RoundButton("masking", 120, 30);
      this.maskingButton.addActionListener(event -> this.toggleMasking());
      this.add(this.maskingButton);
      this.add(Box.createRigidArea(new Dimension(10, 10)));
      this.resetButton = new RoundButton("reset", 120, 30);
      this.resetButton.addActionListener(event -> {
         if (this.controlsListener != null) {
            this.controlsListener.onReset();
         }
      });
      this.add(this.resetButton);
      this.pauseButton = new RoundButton("pause", 120, 30);
      this.pauseButton.addActionListener(event -> this.pausePlayback());
      // Pause, resume, stop and their spacers stay hidden until start is pressed.
      this.pauseButton.setVisible(false);
      this.add(this.pauseButton);
      this.pauseSpacer = Box.createRigidArea(new Dimension(10, 10));
      this.pauseSpacer.setVisible(false);
      this.add(this.pauseSpacer);
      this.resumeButton = new RoundButton("resume", 120, 30);
      this.resumeButton.addActionListener(event -> {
         this.pauseButton.setEnabled(true);
         this.resumeButton.setEnabled(false);
         if (this.controlsListener != null) {
            this.controlsListener.onResume();
         }
      });
      this.resumeButton.setEnabled(false);
      this.resumeButton.setVisible(false);
      this.add(this.resumeButton);
      this.resumeSpacer = Box.createRigidArea(new Dimension(10, 10));
      this.resumeSpacer.setVisible(false);
      this.add(this.resumeSpacer);
      this.stopButton = new RoundButton("stop", 120, 30);
      // Stop restores the idle layout through resetControls, which also fires onStop.
      this.stopButton.addActionListener(event -> this.resetControls());
      this.stopButton.setVisible(false);
      this.add(this.stopButton);
   }

   public final void toggleMasking() {
      this.setMasking(!this.masking);
   }

   /**
    * Whether the button is enabled or disabled, masking is switched off here without calling
    * onMaskingChanged, so the listener is not told of this change.
    */
   public final void setMaskingEnabled(boolean enabled) {
      this.maskingButton.setEnabled(enabled);
      if (this.masking) {
         this.maskingButton.setHighlighted(false);
         this.masking = false;
      }
   }

   /**
    * Does nothing when the value is unchanged, so repeated calls never fire the listener twice.
    */
   public final void setMasking(boolean masking) {
      if (this.masking != masking) {
         this.masking = masking;
         if (this.controlsListener != null) {
            this.controlsListener.onMaskingChanged(masking);
         }

         this.maskingButton.setHighlighted(masking);
      }
   }

   /**
    * Example: intensity 80 and level 40 show "80% @ 40" followed by the space and the unit text.
    */
   public final void showResult(boolean visible, int intensity, int level) {
      this.statusLabel.setVisible(visible);
      if (visible) {
         this.statusLabel.setText(intensity + "% @ " + level + this.dbSuffix);
      }
   }

   /**
    * Colors the result text by ear, using the helper's color for that ear.
    */
   public final void setResultColor(int ear) {
      this.statusLabel.setForeground(AudiogramHelper.colorForEar(ear));
   }

   /**
    * Only the enabled states change; visibility stays as start left it.
    */
   public final void pausePlayback() {
      this.resumeButton.setEnabled(true);
      this.pauseButton.setEnabled(false);
      if (this.controlsListener != null) {
         this.controlsListener.onPause();
      }
   }

   /**
    * Returns to the idle layout; the masking flag is left as it was.
    */
   public final void resetControls() {
      this.startButton.setVisible(true);
      this.maskingButton.setVisible(true);
      this.resetButton.setVisible(true);
      this.pauseButton.setVisible(false);
      this.resumeButton.setVisible(false);
      this.stopButton.setVisible(false);
      this.pauseSpacer.setVisible(false);
      this.resumeSpacer.setVisible(false);
      if (this.controlsListener != null) {
         this.controlsListener.onStop();
      }
   }
}
