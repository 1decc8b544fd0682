/*
 * Modal dialog that shows a speech trial: a header with score, patient, condition, ear, speech
 * level and masking details, then one row per recorded word with four score radio buttons, the
 * expected word and the typed response. Changing any radio button rescores every row back into the
 * trial's scores array and rewrites trial.high and the header score. The constructor builds and
 * shows the dialog; because it is modal, the call returns only after the dialog is closed. A print
 * button renders the content pane onto a single printed page.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.util.ResourceBundle;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;

public final class ReportDialog2 extends JDialog {
   /**
    * The trial is edited in place: score changes are written into its scores array and high field.
    */
   private final SpeechTrial trial;
   /**
    * One row per counted word; the columns hold the buttons for 10, 7, 3 and 0, in that order.
    */
   private final JRadioButton[][] radioButtons;
   /**
    * Number of leading entries that have a word; it is also the divisor of the average score.
    */
   private int wordCount;
   private final JLabel scoreLabel;

   public ReportDialog2(JPanel parent, int conditionCode, int ear, SpeechTrial trial) {
      this.setIconImages(AudiogramUtil.getIcons());
      this.trial = trial;
      this.addWindowListener(new ReportWindowAdapter(this));
      this.setBounds(100, 100, 500, 700);
      this.getContentPane().setLayout(new BorderLayout());
      ResourceBundle messages = AppConfig.getInstance().messages;
      // trial.high is shown as the score percentage.
      String scoreText = messages.getString("speech_score") + ": " + trial.high + "%";
      this.setBackground(Color.white);
      JPanel headerPanel = new JPanel();
      headerPanel.setLayout(new BoxLayout(headerPanel, BoxLayout.Y_AXIS));
      this.add(headerPanel, BorderLayout.NORTH);
      JPanel scoreRow = new JPanel();
      headerPanel.add(scoreRow);
      this.scoreLabel = new JLabel(scoreText);
      this.scoreLabel.setFont(new Font("Tahoma", Font.BOLD, 16));
      this.scoreLabel.setHorizontalAlignment(SwingConstants.CENTER);
      scoreRow.add(this.scoreLabel);
      String patientName = AppState.session.firstName + " " + AppState.session.lastName;
      headerPanel.add(createRow(messages.getString("report_patient_name") + ":", patientName));
      // A trial level of 2 is read as masking on, which adds the noise type and masking level
      // rows.
      boolean masked = trial.level == 2;
      headerPanel.add(createRow(messages.getString("conduction") + ":", AudiogramHelper.conditionName(conditionCode)));
      // Ear 3 shows both, ear 2 right, and any other value left.
      headerPanel.add(
         createRow(messages.getString("ear") + ":", ear == 3 ? messages.getString("chan_both") : ear == 2 ? messages.getString("chan_right") : messages.getString("chan_left"))
      );
      headerPanel.add(createRow(messages.getString("speech_amp") + ":", "" + trial.low));
      headerPanel.add(createRow(messages.getString("masking") + ":", masked ? messages.getString("on") : messages.getString("off")));
      if (masked) {
         headerPanel.add(createRow(messages.getString("noise_type") + ":", AudiogramHelper.noiseLabel(trial.noiseType)));
         headerPanel.add(createRow(messages.getString("masking_amp") + ":", "" + trial.maskingLevel));
      }

      JPanel wordListPanel = new JPanel();
      wordListPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
      Box wordBox = Box.createVerticalBox();
      wordBox.setAlignmentX(2.0F);
      wordListPanel.add(wordBox);
      this.wordCount = 0;

      // Counts words up to the first null, bounded by the scores length; for example, 25 score
      // slots with 12 words filled give 12 rows.
      for (int i = 0; i < trial.scores.length && trial.words[i] != null; i++) {
         this.wordCount++;
      }

      this.radioButtons = new JRadioButton[this.wordCount][4];

      for (int i = 0; i < this.wordCount; i++) {
         int score = trial.scores[i];
         String typed = trial.typedResponses[i];
         // The expected word is trimmed before the comparison below, but the typed text is not.
         String expected = trial.words[i].trim();
         JPanel row = new JPanel();
         row.setLayout(new FlowLayout(FlowLayout.LEFT, 10, 0));
         ButtonGroup group = new ButtonGroup();
         // The four buttons of a row share one group, so selecting one deselects the others.
         this.radioButtons[i][0] = this.createRadioButton("10", score, group);
         row.add(this.radioButtons[i][0]);
         this.radioButtons[i][1] = this.createRadioButton("7", score, group);
         row.add(this.radioButtons[i][1]);
         this.radioButtons[i][2] = this.createRadioButton("3", score, group);
         row.add(this.radioButtons[i][2]);
         this.radioButtons[i][3] = this.createRadioButton("0", score, group);
         row.add(this.radioButtons[i][3]);
         row.add(new JLabel(expected));
         // A missing response shows as empty text and counts as a mismatch unless the expected
         // word is empty too.
         if (typed == null) {
            typed = "";
         }

         JLabel typedLabel = new JLabel(typed);
         // Blue marks a case-insensitive match and red anything else.
         if (expected.equalsIgnoreCase(typed)) {
            typedLabel.setForeground(Color.blue);
         } else {
            typedLabel.setForeground(Color.red);
         }

         row.add(typedLabel);
         wordBox.add(row);
      }

      JScrollPane scrollPane = new JScrollPane(wordListPanel);
      this.add(scrollPane, BorderLayout.CENTER);
      // Scrolls to the far right; the horizontal bar shows only as needed.
      int scrollValue = scrollPane.getHorizontalScrollBar().getMaximum();
      scrollPane.getHorizontalScrollBar().setValue(scrollValue);
      scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
      JPanel buttonPanel = new JPanel();
      buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
      this.add(buttonPanel, BorderLayout.SOUTH);
      RoundButton printButton = new RoundButton("print", 90, 25);
      buttonPanel.add(printButton);
      printButton.addActionListener(this::printReport);
      RoundButton closeButton = new RoundButton("close", 90, 25);
      // Key code 67 is the C key, so C becomes the close button's mnemonic.
      closeButton.setMnemonic(67);
      buttonPanel.add(closeButton);
      closeButton.addActionListener(event -> this.dispose());
      // Modal, so setVisible below blocks until the dialog is disposed.
      this.setModal(true);
      this.setResizable(false);
      this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
      this.setLocationRelativeTo(parent);
      this.setVisible(true);
   }

   /**
    * Builds a white row with a bold label right-aligned in a fixed 140-pixel width, so the values
    * of all rows line up.
    */
   private static JPanel createRow(String label, String value) {
      JPanel row = new JPanel();
      row.setLayout(new FlowLayout(FlowLayout.LEFT));
      row.setBackground(Color.WHITE);
      JLabel labelComponent = new JLabel(label);
      labelComponent.setFont(new Font("Tahoma", Font.BOLD, 12));
      labelComponent.setForeground(Color.black);
      labelComponent.setPreferredSize(new Dimension(140, 20));
      labelComponent.setHorizontalAlignment(SwingConstants.RIGHT);
      row.add(labelComponent);
      JLabel valueComponent = new JLabel(value);
      valueComponent.setFont(new Font("Tahoma", Font.BOLD, 13));
      row.add(valueComponent);
      return row;
   }

   /**
    * Creates one scoring button; its listener recomputes the score of every row, not just its own.
    */
   private JRadioButton createRadioButton(String scoreText, int score, ButtonGroup group) {
      JRadioButton button = new JRadioButton(scoreText);
      group.add(button);
      // The button matching the stored score starts selected; a stored score other than 10, 7, 3
      // or 0 leaves the row with none selected.
      if (score == Integer.parseInt(scoreText)) {
         button.setSelected(true);
      }

      button.addActionListener(event -> {
         int total = 0;

         // A row with no selected button keeps its old score and adds nothing to the total.
         for (int i = 0; i < this.wordCount; i++) {
            if (this.radioButtons[i][0].isSelected()) {
               this.trial.scores[i] = 10;
               total += 10;
            }

            if (this.radioButtons[i][1].isSelected()) {
               this.trial.scores[i] = 7;
               total += 7;
            }

            if (this.radioButtons[i][2].isSelected()) {
               this.trial.scores[i] = 3;
               total += 3;
            }

            if (this.radioButtons[i][3].isSelected()) {
               this.trial.scores[i] = 0;
            }
         }

         // Points times 10 over the word count give a percentage: scores 10, 7 and 3 total 20, so
         // 200 / 3 = 66 with integer division.
         int average = total * 10 / this.wordCount;
         this.trial.high = average;
         String label = AppConfig.getInstance().messages.getString("speech_score") + ": " + average + "%";
         this.scoreLabel.setText(label);
      });
      return button;
   }

   /**
    * Prints the content pane as it is drawn on screen; a PrinterException is caught and nothing
    * more happens.
    */
   private void printReport(ActionEvent event) {
      PrinterJob job = PrinterJob.getPrinterJob();
      job.setPrintable((graphics, pageFormat, pageIndex) -> {
         // One page: the dialog's content, moved to the imageable origin.
         if (pageIndex > 0) {
            return Printable.NO_SUCH_PAGE;
         }

         Graphics2D g2 = (Graphics2D) graphics;
         g2.translate(pageFormat.getImageableX(), pageFormat.getImageableY());
         this.getContentPane().paint(g2);
         return Printable.PAGE_EXISTS;
      });
      // Cancelling the print dialog prints nothing.
      if (job.printDialog()) {
         try {
            job.print();
         } catch (PrinterException e) {
         }
      }
   }
}
