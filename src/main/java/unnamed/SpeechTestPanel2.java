/*
 * Panel that runs one speech test for a SpeechTrial in one of three modes, chosen by begin. Fixed
 * mode grows the trial's arrays one word at a time through the next button, scores with four
 * buttons, and polls the audiometer every 500 ms for the meter. Otherwise, a trial with no score
 * slots hides the scoring controls and only runs the meter, while a trial with slots also starts a
 * StimulusScheduler whose handler fills in words and typed responses. In both non-fixed modes an
 * audio timer feeds the meter every 100 ms from the list's file. finish stops the mode's timers,
 * stores the last response and writes the average score to trial.high.
 */
package unnamed;

import com.formdev.flatlaf.ui.FlatLineBorder;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Insets;
import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Arrays;
import java.util.ResourceBundle;
import java.util.Timer;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

public final class SpeechTestPanel2 extends JPanel {
   final JLabel countLabel;
   private final JLabel scoreLabel;
   private final JLabel responseLabel;
   private final JButton nextButton;
   final JTextField responseField;
   JLabel promptLabel;
   final VuMeterPanel levelMeter;
   /**
    * 1-based number of the current word, whose score goes to slot wordCount-1; at zero, scoring
    * and score updates do nothing.
    */
   int wordCount;
   /**
    * Polls the audiometer in fixed mode only; it is cancelled in endFixedMode.
    */
   private Timer wordTimer;
   StimulusScheduler speechEngine;
   InputStream audioStream;
   /**
    * Feeds the meter in the non-fixed modes; it is cancelled in stopAudio.
    */
   private Timer audioTimer;
   private final MainWindow owner;
   SpeechTrial trial;
   private boolean fixedMode;
   private WordList wordList;
   String countPrefix;
   private String scorePrefix;
   /**
    * Set by stopAudio; AudioLevelTask skips its read while it is true.
    */
   boolean stopped;
   private JButton button10;
   private JButton button7;
   private JButton button3;
   private JButton button0;
   /**
    * Called by SpeechResponseHandler once the scheduler's sequence ends; may be null.
    */
   CompletionListener completionListener;

   public SpeechTestPanel2(MainWindow owner) {
      wordCount = 0;

      this.owner = owner;
      setLayout(new BorderLayout());
      Font smallFont = new Font("Segoe", Font.BOLD, 14);
      Font largeFont = new Font("Segoe", Font.BOLD, 18);
      setBackground(UiConstants.paleColor);
      setBorder(new FlatLineBorder(new Insets(0, 0, 0, 0), UiConstants.lightGray, 1.0F, 20));
      this.promptLabel = new JLabel();
      this.promptLabel.setFont(largeFont);
      this.promptLabel.setHorizontalAlignment(SwingConstants.CENTER);
      this.promptLabel.setBorder(new EmptyBorder(50, 50, 50, 50));
      this.add(this.promptLabel, BorderLayout.NORTH);
      JPanel centerPanel = new JPanel();
      centerPanel.setOpaque(false);
      this.add(centerPanel, BorderLayout.CENTER);
      centerPanel.setLayout(new BoxLayout(centerPanel, BoxLayout.Y_AXIS));
      this.countLabel = new JLabel();
      this.scoreLabel = new JLabel();
      centerPanel.add(Box.createVerticalGlue());
      JPanel scoreRow = new JPanel();
      scoreRow.setLayout(new FlowLayout());
      scoreRow.setOpaque(false);
      this.button10 = new JButton("10");
      this.button10.setPreferredSize(new Dimension(100, 50));
      this.button10.setFont(smallFont);
      // The score buttons are not focusable, so a click leaves keyboard focus in the response
      // field.
      this.button10.setFocusable(false);
      this.button10.addActionListener(event -> this.recordScore(10));
      scoreRow.add(this.button10);
      this.button7 = new JButton("7");
      this.button7.setPreferredSize(new Dimension(50, 50));
      this.button7.setFont(smallFont);
      this.button7.setFocusable(false);
      this.button7.addActionListener(event -> this.recordScore(7));
      scoreRow.add(this.button7);
      this.button3 = new JButton("3");
      this.button3.setPreferredSize(new Dimension(50, 50));
      this.button3.setFont(smallFont);
      this.button3.setFocusable(false);
      this.button3.addActionListener(event -> this.recordScore(3));
      scoreRow.add(this.button3);
      this.button0 = new JButton("0");
      this.button0.setPreferredSize(new Dimension(50, 50));
      this.button0.setFont(smallFont);
      this.button0.setFocusable(false);
      this.button0.addActionListener(event -> this.recordScore(0));
      scoreRow.add(this.button0);
      this.levelMeter = new VuMeterPanel();
      this.levelMeter.setPreferredSize(new Dimension(100, 120));
      this.levelMeter.setBackground(UiConstants.paleColor);
      this.levelMeter.setVisible(true);
      scoreRow.add(this.levelMeter);
      centerPanel.add(scoreRow);
      JPanel responseRow = new JPanel();
      responseRow.setLayout(new FlowLayout());
      responseRow.setOpaque(false);
      centerPanel.add(responseRow);
      ResourceBundle messages = AppConfig.getInstance().messages;
      this.countPrefix = messages.getString("speech_current_count") + ": ";
      this.scorePrefix = messages.getString("speech_score") + ": ";
      this.nextButton = new JButton(messages.getString("speech_next_word"));
      this.nextButton.setFont(smallFont);
      // Each press appends a fresh slot to all three arrays, with the new score at 0, and
      // recomputes the average over the larger count: scores [10] become [10, 0], and the score
      // drops from 100% to 50% until the new word is scored.
      this.nextButton.addActionListener(event -> {
         ++this.wordCount;
         this.countLabel.setText(this.countPrefix + this.wordCount);
         this.trial.scores = Arrays.copyOf(this.trial.scores, this.wordCount);
         this.trial.typedResponses = Arrays.copyOf(this.trial.typedResponses, this.wordCount);
         this.trial.words = Arrays.copyOf(this.trial.words, this.wordCount);
         this.trial.typedResponses[this.wordCount - 1] = "";
         this.trial.words[this.wordCount - 1] = "";
         this.updateScore();
      });
      responseRow.add(this.nextButton);
      this.responseLabel = new JLabel(messages.getString("speech_response") + ": ");
      this.responseLabel.setFont(smallFont);
      responseRow.add(this.responseLabel);
      this.responseField = new JTextField();
      this.responseField.setFont(smallFont);
      this.responseField.setColumns(20);
      this.responseField.setBackground(Color.WHITE);
      responseRow.add(this.responseField);
      this.countLabel.setFont(smallFont);
      this.countLabel.setHorizontalAlignment(SwingConstants.CENTER);
      centerPanel.add(this.countLabel);
      centerPanel.add(Box.createVerticalGlue());
      this.scoreLabel.setFont(largeFont);
      this.scoreLabel.setHorizontalAlignment(SwingConstants.CENTER);
      this.scoreLabel.setBorder(new EmptyBorder(50, 50, 50, 50));
      this.add(this.scoreLabel, BorderLayout.SOUTH);
   }

   /**
    * Must run before any button is used, since the handlers read the trial, the word list and the
    * arrays set here; in non-fixed modes the word list's file path is opened.
    */
   public final void begin(SpeechTrial trial, boolean fixedMode, WordList wordList) {
      this.responseField.requestFocus();
      this.responseField.setText("");
      this.scoreLabel.setText(this.scorePrefix + "0%");
      // A single space clears the last list's word and keeps the label's line height until the
      // first word arrives.
      this.promptLabel.setText(" ");
      this.trial = trial;
      this.fixedMode = fixedMode;
      this.wordList = wordList;
      this.nextButton.setVisible(fixedMode);
      if (fixedMode) {
         // Starts with one empty slot, so the first score lands in scores[0].
         this.wordCount = 1;
         this.trial.scores = new int[1];
         this.trial.typedResponses = new String[] {""};
         this.trial.words = new String[] {""};
         this.button10.setVisible(true);
         this.button7.setVisible(true);
         this.button3.setVisible(true);
         this.button0.setVisible(true);
         this.responseLabel.setVisible(false);
         this.responseField.setVisible(false);
         this.countLabel.setVisible(true);
         this.scoreLabel.setVisible(true);
         SpeechTestPanel2 self = this;
         // The audiometer listener is removed here and given back to the owner in endFixedMode.
         AppState.audiometer.removeListener();
         self.levelMeter.setReference(self.trial.low);
         self.wordTimer = new Timer();
         self.wordTimer.scheduleAtFixedRate(new ResponsePollTask(self), 0L, 500L);
      } else {
         // A trial with no score slots only shows the meter: the scoring and response controls are
         // hidden and no scheduler is started. The count of 1 with empty arrays is harmless,
         // because finish checks the array lengths.
         if (trial.scores.length == 0) {
            this.wordCount = 1;
            this.trial.typedResponses = new String[0];
            this.trial.words = new String[0];
            this.button10.setVisible(false);
            this.button7.setVisible(false);
            this.button3.setVisible(false);
            this.button0.setVisible(false);
            this.responseLabel.setVisible(false);
            this.responseField.setVisible(false);
            this.countLabel.setVisible(false);
            this.scoreLabel.setVisible(false);
         } else {
            // The count starts at 0 and the handler sets it to each word's index as words arrive,
            // so scoring before the first word does nothing.
            this.wordCount = 0;
            this.button10.setVisible(true);
            this.button7.setVisible(true);
            this.button3.setVisible(true);
            this.button0.setVisible(true);
            this.responseLabel.setVisible(true);
            this.responseField.setVisible(true);
            this.countLabel.setVisible(true);
            this.scoreLabel.setVisible(true);
            SpeechTestPanel2 self = this;
            self.speechEngine = new StimulusScheduler(self.wordList);
            self.speechEngine.listener = new SpeechResponseHandler(self);
            self.speechEngine.start();
         }

         SpeechTestPanel2 self = this;
         self.levelMeter.setReference(84);
         self.stopped = false;

         try {
            // AudioLevelTask reads this same stream; reading the format through the buffered
            // wrapper advances it, so the task's reads start wherever that read left the file.
            self.audioStream = new FileInputStream(self.wordList.filePath);
            VuMeterPanel meter = self.levelMeter;
            InputStream stream = self.audioStream;

            int bufferSize;
            try {
               AudioFormat format = AudioSystem.getAudioInputStream(new BufferedInputStream(stream)).getFormat();
               // Example: 44100 Hz stereo gives 44100 * 2 = 88200, shifted left once is 176400
               // bytes per second, and times 0.1 gives a 17640-byte buffer.
               int channels = format.getChannels();
               // 100 ms worth of two-byte samples
               bufferSize = (int)(((int)format.getSampleRate() * channels << 1) * 0.1);
            } catch (Exception e) {
               System.out.println(e.getMessage());
               // With an empty buffer each read returns 0, so the meter level is never updated.
               bufferSize = 0;
            }

            meter.samples = new byte[bufferSize];
         } catch (Exception e) {
            System.out.println(e.getMessage());
         }

         // It ticks every 100 ms, matching the 100 ms buffer size.
         self.audioTimer = new Timer();
         self.audioTimer.scheduleAtFixedRate(new AudioLevelTask(self), 0L, 100L);
      }

      this.countLabel.setText(this.countPrefix + this.wordCount);
   }

   // Splits long text into two HTML lines at the space closest to position 50
   static String wrapText(String text) {
      if (text.length() < 50) {
         return text;
      } else {
         int nextSpace = 0;

         int index;
         // Finds the first space after position 50; it stays 0 if there is none.
         for (index = 0; index < text.length(); index++) {
            if (index > 50 && text.charAt(index) == ' ') {
               nextSpace = index;
               break;
            }
         }

         int previousSpace = 0;

         // Finds the last space before position 50; it stays 0 if there is none.
         for (int i = 0; i < 50; i++) {
            if (text.charAt(i) == ' ') {
               previousSpace = i;
            }
         }

         // Picks the space closer to 50, with a tie going to the earlier one. For spaces at 46 and
         // 53, 53-50=3 is less than 50-46=4, so the split is at 53 and that space begins the
         // second line.
         int splitAt = nextSpace - 50 < 50 - previousSpace ? nextSpace : previousSpace;
         if (text.length() > splitAt) {
            String left = text.substring(0, splitAt);
            String right = text.substring(splitAt);
            text = "<html>" + left + "<br>" + right + "</html>";
         }

         return text;
      }
   }

   /**
    * Only called in the non-fixed modes, the only ones in which begin creates audioTimer.
    */
   private void stopAudio() {
      this.stopped = true;
      this.audioTimer.cancel();
   }

   private void stopEngine() {
      if (this.speechEngine != null) {
         this.speechEngine.stop();
      }
   }

   /**
    * Cancels the poll timer and gives the audiometer listener back to the owner window.
    */
   private void endFixedMode() {
      if (this.wordTimer != null) {
         this.wordTimer.cancel();
      }

      AppState.audiometer.addListener(this.owner);
   }

   /**
    * Writes into the current word's slot; in scheduler mode, scoring the list's last word ends the
    * test.
    */
   private void recordScore(int value) {
      if (this.wordCount != 0) {
         this.trial.scores[this.wordCount - 1] = value;
         this.updateScore();
         if (!this.fixedMode && this.wordCount == this.wordList.words.size()) {
            this.finish();
         }
      }
   }

   private void updateScore() {
      if (this.wordCount != 0) {
         this.scoreLabel.setText(AppConfig.getInstance().messages.getString("speech_score") + ": " + this.averageScore() + "%");
      }
   }

   /**
    * Resets the device first, then stops whatever begin started for the mode; in non-fixed modes,
    * the text left in the response field becomes the last word's response.
    */
   public final void finish() {
      DeviceCommands.resetDevice();
      if (this.fixedMode) {
         this.endFixedMode();
      } else {
         this.stopAudio();
         this.stopEngine();
         if (this.wordCount > 0 && this.trial.typedResponses.length > 0) {
            this.trial.typedResponses[this.wordCount - 1] = this.responseField.getText();
         }
      }

      if (this.wordCount > 0 && this.trial.scores.length > 0) {
         this.trial.high = this.averageScore();
      }
   }

   /**
    * Mean of the first wordCount scores, as a percentage: 10, 7 and 0 give 170 / 3 = 56. Both
    * callers check that wordCount is not zero first.
    */
   private int averageScore() {
      int total = 0;

      for (int i = 0; i < this.wordCount; i++) {
         total += this.trial.scores[i] * 10;
      }

      return total / this.wordCount;
   }
}
