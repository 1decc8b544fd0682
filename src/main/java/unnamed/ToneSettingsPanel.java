/*
 * Edits five values of the shared SettingsDialog: gainLow and gainBottom shown in Hz, gainHigh and
 * gainMid shown in dB, and gainTop as ear code 1 or 2. Each arrow button sets settingsChanged,
 * replaces its field with the next value in the chosen direction, and rewrites the matching label
 * from the new field value. gainLow moves via AudiogramHelper.adjacentFrequency, gainBottom via
 * stepValue over HearingTestPanel.FREQUENCIES, and both dB values via adjustValue, which also
 * passes the current gainLow. Rows are built in one order but stacked as frequency, calibration,
 * level, masking, ear.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.util.ResourceBundle;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.SwingConstants;

public final class ToneSettingsPanel extends JPanel {

  /**
   * The value labels are fields so the arrow lambdas can rewrite them; each gets its first text
   * from the dialog during construction.
   */
  private JLabel calibrationLabel = new JLabel();
  private JLabel frequencyLabel = new JLabel();
  private JLabel signalLevelLabel = new JLabel();
  private JLabel maskingLabel = new JLabel();
  /**
   * Kept so adjustValue can read gainLow at each click, long after the constructor has returned.
   */
  final SettingsDialog settings;

  public ToneSettingsPanel(SettingsDialog dialog) {
    setLayout(new BorderLayout());
    setBackground(Color.white);
    this.settings = dialog;
    Box box = Box.createVerticalBox();
    add(box, "North");
    box.setBackground(Color.white);

    // A 50 pixel spacer sets the rows below the top edge, as in GraphSettingsPanel.
    box.add(Box.createRigidArea(new Dimension(1, 50)));
    JPanel frequencyPanel = new JPanel();
    // Each caption and its controls sit flush left in their row.
    frequencyPanel
        .setLayout(new FlowLayout(FlowLayout.LEFT));
    frequencyPanel.setBackground(Color.white);
    final ResourceBundle bundle = AppConfig.getInstance().messages;
    JLabel frequencyCaption = createValueLabel(bundle.getString("frequency") + ": ");
    frequencyPanel.add(frequencyCaption);
    // One bold 14 point font is shared by all eight arrow buttons.
    Font arrowFont = new Font("Arial", Font.BOLD, 14);
    final JButton frequencyDownButton = new JButton("◄");
    frequencyDownButton.setFont(arrowFont);
    // Field first, then label, so the label always shows the value just stored.
    frequencyDownButton.addActionListener((event) -> {
      dialog.settingsChanged = true;
      dialog.gainLow = AudiogramHelper.
          adjacentFrequency(dialog.gainLow, false);
      frequencyLabel.setText(dialog.gainLow + " " +
          bundle.getString("hz"));
    });
    // FlowLayout ignores the null constraint, so this is a plain add in flow order.
    frequencyPanel.add(frequencyDownButton, null);
    add(Box.createRigidArea(new Dimension(5, 1)));
    frequencyLabel.setOpaque(true);
    frequencyLabel.setBackground(Color.WHITE);
    frequencyLabel.setText(dialog.gainLow + " " +
        bundle.getString("hz"));
    // The value is centred inside its fixed 80 px box.
    frequencyLabel.setHorizontalAlignment(SwingConstants.CENTER);
    // Rebuilds the font four points larger, keeping the label's own name and style.
    frequencyLabel
        .setFont(new Font(frequencyLabel.getFont().getFontName(), frequencyLabel.getFont().getStyle(), frequencyLabel.getFont().getSize() + 4));
    // A fixed 80 by 20 box keeps the arrows from shifting as the text width changes, e.g. from 500
    // Hz to 1000 Hz.
    fixLabelSize(frequencyLabel);
    frequencyPanel.add(frequencyLabel, null);
    add(Box.createRigidArea(new Dimension(5, 1)));
    final JButton frequencyUpButton = new JButton("►");
    frequencyUpButton.setFont(arrowFont);
    frequencyUpButton.addActionListener((event) -> {
      dialog.settingsChanged = true;
      dialog.gainLow = AudiogramHelper.
          adjacentFrequency(dialog.gainLow, true);
      frequencyLabel.setText(dialog.gainLow + " " +
          bundle.getString("hz"));
    });
    frequencyPanel.add(frequencyUpButton, null);
    JPanel levelPanel = new JPanel();
    levelPanel
        .setLayout(new FlowLayout(FlowLayout.LEFT));
    levelPanel.setBackground(Color.white);
    JLabel levelCaption = createValueLabel(
        bundle.getString("signal_level") + ": ");
    levelPanel.add(levelCaption);
    add(Box.createRigidArea(new Dimension(5, 1)));
    final JButton levelDownButton = new JButton("◄");
    levelDownButton.setFont(arrowFont);
    // gainHigh steps through adjustValue, which hands the current gainLow to
    // AudiogramHelper.stepLevel along with the value and direction.
    levelDownButton.addActionListener((event) -> {
      dialog.settingsChanged = true;
      dialog.gainHigh = adjustValue(
          dialog.gainHigh, false);
      signalLevelLabel.setText(dialog.gainHigh + " " +
          bundle.getString("db"));
    });
    levelPanel.add(levelDownButton, null);
    signalLevelLabel.setOpaque(true);
    signalLevelLabel.setBackground(Color.WHITE);
    signalLevelLabel.setText(
        dialog.gainHigh + " " + bundle.getString("db"));
    signalLevelLabel.setHorizontalAlignment(SwingConstants.CENTER);
    signalLevelLabel.setFont(new Font(signalLevelLabel.getFont().getFontName(), signalLevelLabel.getFont().getStyle(), signalLevelLabel.getFont().getSize() + 4));
    fixLabelSize(signalLevelLabel);
    levelPanel.add(signalLevelLabel, null);
    add(Box.createRigidArea(new Dimension(5, 1)));
    final JButton levelUpButton = new JButton("►");
    levelUpButton.setFont(arrowFont);
    levelUpButton.addActionListener((event) -> {
      dialog.settingsChanged = true;
      dialog.gainHigh = adjustValue(
          dialog.gainHigh, true);
      signalLevelLabel.setText(dialog.gainHigh + " " +
          bundle.getString("db"));
    });
    levelPanel.add(levelUpButton, null);
    JPanel earPanel = new JPanel();
    earPanel
        .setLayout(new FlowLayout(FlowLayout.LEFT));
    earPanel.setBackground(Color.white);
    ButtonGroup earGroup = new ButtonGroup();

    JLabel earCaption = createValueLabel(
        bundle.getString("ear") + ": ");
    earPanel.add(earCaption);
    final JRadioButton leftEarButton = new JRadioButton(
        bundle.getString("chan_left"));
    earPanel.add(leftEarButton);
    leftEarButton.setBackground(Color.white);
    earGroup.add(leftEarButton);
    leftEarButton.addActionListener((event) -> {
      // Ear codes: 1 for the chan_left button, 2 for the chan_right button.
      dialog.gainTop = 1;
      dialog.settingsChanged = true;
    });
    final JRadioButton rightEarButton = new JRadioButton(
        bundle.getString("chan_right"));
    earPanel.add(rightEarButton);
    rightEarButton.setBackground(Color.white);
    earGroup.add(rightEarButton);
    rightEarButton.addActionListener((event) -> {
      dialog.gainTop = 2;
      dialog.settingsChanged = true;
    });
    // Any gainTop other than 2, including 0, preselects left; setSelected fires no ActionEvent, so
    // gainTop keeps its stored value until a button is clicked.
    if (dialog.gainTop == 2) {
      rightEarButton.setSelected(true);
    } else {
      leftEarButton.setSelected(true);
    }
    JPanel calibrationPanel = new JPanel();
    calibrationPanel.setBackground(Color.white);
    calibrationPanel
        .setLayout(new FlowLayout(FlowLayout.LEFT));
    JLabel calibrationCaption = createValueLabel(
        bundle.getString("cali_high") + " " +
            bundle.getString("frequency") + ": ");
    calibrationPanel.add(calibrationCaption);
    final JButton calibrationDownButton = new JButton("◄");
    calibrationDownButton.setFont(arrowFont);
    calibrationDownButton.addActionListener((event) -> {
      dialog.settingsChanged = true;
      // Steps within HearingTestPanel.FREQUENCIES; a gainBottom not in the table comes back
      // unchanged, so the arrows then leave it as it is.
      dialog.gainBottom = stepValue(dialog.gainBottom, false);
      calibrationLabel.setText(dialog.gainBottom + " " +
          bundle.getString("hz"));
    });
    calibrationPanel.add(calibrationDownButton, null);
    add(Box.createRigidArea(new Dimension(5, 1)));
    calibrationLabel.setOpaque(true);
    calibrationLabel.setBackground(Color.white);
    calibrationLabel.setText(
        dialog.gainBottom + " " + bundle.getString("hz"));

    calibrationLabel.setHorizontalAlignment(SwingConstants.CENTER);
    calibrationLabel
        .setFont(new Font(calibrationLabel.getFont().getFontName(), calibrationLabel.getFont().getStyle(), calibrationLabel.getFont().getSize() + 4));
    fixLabelSize(calibrationLabel);
    calibrationPanel.add(calibrationLabel, null);
    add(Box.createRigidArea(new Dimension(5, 1)));
    final JButton calibrationUpButton = new JButton("►");
    calibrationUpButton.setFont(arrowFont);
    calibrationUpButton.addActionListener((event) -> {
      dialog.settingsChanged = true;
      dialog.gainBottom = stepValue(dialog.gainBottom, true);
      calibrationLabel.setText(dialog.gainBottom + " " +
          bundle.getString("hz"));
    });
    calibrationPanel.add(calibrationUpButton, null);
    JPanel maskingPanel = new JPanel();
    maskingPanel.setBackground(Color.white);
    maskingPanel
        .setLayout(new FlowLayout(FlowLayout.LEFT));
    JLabel maskingCaption = createValueLabel(
        bundle.getString("masking") + " " +
            bundle.getString("signal_level") + ": ");
    maskingPanel.add(maskingCaption);
    final JButton maskingDownButton = new JButton("◄");
    maskingDownButton.setFont(arrowFont);
    maskingDownButton.addActionListener((event) -> {
      dialog.settingsChanged = true;
      // The masking level uses the same adjustValue rule as the signal level, with the same
      // gainLow argument.
      dialog.gainMid = adjustValue(dialog.gainMid, false);
      maskingLabel.setText(dialog.gainMid + " " +
          bundle.getString("db"));
    });
    maskingPanel.add(maskingDownButton, null);
    add(Box.createRigidArea(new Dimension(5, 1)));
    maskingLabel.setOpaque(true);
    maskingLabel.setBackground(Color.white);
    maskingLabel.setText(
        dialog.gainMid + " " + bundle.getString("db"));

    maskingLabel.setHorizontalAlignment(SwingConstants.CENTER);
    maskingLabel
        .setFont(new Font(maskingLabel.getFont().getFontName(), maskingLabel.getFont().getStyle(), maskingLabel.getFont().getSize() + 4));
    fixLabelSize(maskingLabel);
    maskingPanel.add(maskingLabel, null);
    add(Box.createRigidArea(new Dimension(5, 1)));
    final JButton maskingUpButton = new JButton("►");
    maskingUpButton.setFont(arrowFont);
    maskingUpButton.addActionListener((event) -> {
      dialog.settingsChanged = true;
      dialog.gainMid = adjustValue(dialog.gainMid, true);
      maskingLabel.setText(dialog.gainMid + " " +
          bundle.getString("db"));
    });
    maskingPanel.add(maskingUpButton, null);
    // Stacking order differs from build order; rearranging the rows only needs these five lines.
    box.add(frequencyPanel);
    box.add(calibrationPanel);
    box.add(levelPanel);
    box.add(maskingPanel);
    box.add(earPanel);
  }

  /**
   * The shared 120x20 preferred size right-aligns every caption against its value column.
   */
  private static JLabel createValueLabel(String text) {
    JLabel label = new JLabel(text, SwingConstants.RIGHT);
    label.setFont(new Font("Tahoma", Font.PLAIN, 12));
    label.setPreferredSize(new Dimension(120, 20));
    return label;
  }

  /**
   * setSize applies at once, while equal minimum, preferred and maximum sizes pin 80 by 20 so any
   * layout manager gives the same box.
   */
  private static void fixLabelSize(JLabel label) {
    label.setSize(80, 20);
    label.setPreferredSize(new Dimension(80, 20));
    label.setMinimumSize(new Dimension(80, 20));
    label.setMaximumSize(new Dimension(80, 20));
  }

  /**
   * Passes the value, the direction and the dialog's gainLow, read at call time, to
   * AudiogramHelper.stepLevel; the remaining arguments are fixed.
   */
  private int adjustValue(int value, boolean up) {
    return AudiogramHelper
        .stepLevel(value, up, this.settings.gainLow, 1, "UNKNOWN", false);
  }

  // Moves to the neighbouring entry of the frequency table; unknown values are returned unchanged.
  private static int stepValue(int value, boolean up) {
    int i = 0;
    // Linear scan; the first matching entry decides, so a duplicate later in the table is never
    // used.
    while (i < HearingTestPanel.FREQUENCIES.length) {
      if (HearingTestPanel.FREQUENCIES[i] == value) {
        // Example: for value equal to FREQUENCIES[2], up gives FREQUENCIES[3] and down gives
        // FREQUENCIES[1]; stepping up from the last entry or down from index 0 returns the input
        // unchanged.
        if (up) {
          if (i != HearingTestPanel.FREQUENCIES.length - 1) {
            value = HearingTestPanel.FREQUENCIES[(i + 1)];
          }
        } else if (i != 0) {
          value = HearingTestPanel.FREQUENCIES[(i - 1)];
        }
        return value;
      }
      i++;
    }
    return value;
  }
}
