/*
 * Builds the vertical calibration panel. Its controls are the ear, signal type, transducer,
 * output, HL/SPL, level and correction. They write their choices into shared fields that the
 * owning CalibrationDialog and its chartPanel read back through the public getters. Controls that
 * change what is played first call controller.stopPlayback(), then reset the level to 40 and/or
 * the correction to 0, then refresh the chart through updateSignalOutput or selectFrequency.
 * Correction presses query the audiometer through readMeasuredDb and clamp the
 * measured-plus-correction sum to -27.5..105 dB. The transducer box also switches which output
 * buttons are enabled and which stored transducer name later reads use.
 */
package unnamed;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ItemEvent;
import java.text.MessageFormat;
import java.util.ResourceBundle;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.SwingConstants;

/**
 * The numeric codes come from the listeners below. signalType is 1 for pure tone, 2 for warble, 4
 * for nbnButton, 5 for pink noise, 6 for white noise and 7 for speech. outputType is 1 for
 * ac1Button, 2 for ac2Button, 3 for boneButton and 4 for freeFieldButton.
 */
public final class CalibrationPanel2 extends JPanel {
    private JLabel intensityLabel;
    private JLabel correctionLabel;
    private final JRadioButton halfDbButton;
    private final JRadioButton oneDbButton;
    private final JRadioButton fiveDbButton;
    private final ButtonGroup correctionGroup = new ButtonGroup();
    private final ButtonGroup signalGroup = new ButtonGroup();
    /**
     * Amount in dB added or removed per correction press. Only the step buttons set it, to 0.5,
     * 1.0 or 5.0. The default 1.0 matches oneDbButton being preselected.
     */
    private double correctionStep = 1.0;
    /**
     * The default true matches rightButton being preselected. readMeasuredDb picks the last reply
     * value when true and the second-to-last when false.
     */
    public boolean rightChannel = true;
    int signalType;
    /**
     * Presentation level shown in intensityLabel. Every reset puts it back to 40.
     */
    public int levelDb;
    /**
     * Correction in dB shown in correctionLabel. It is zeroed on every channel, signal, level-type
     * or transducer change.
     */
    public double correctionDb;
    /**
     * ac1Transducer is used only when outputType is 1. ac2Transducer serves every other output,
     * including names picked for bone and free field.
     */
    private String ac1Transducer;
    private String ac2Transducer;
    /**
     * Read once from settings. It decides which saved transducer is preselected and whether
     * ac1Button or ac2Button starts selected.
     */
    private int outputType;
    private ButtonGroup levelTypeGroup;
    JRadioButton hlButton;
    private JRadioButton splButton;
    private JRadioButton ac1Button;
    private JRadioButton ac2Button;
    private JRadioButton boneButton;
    private JRadioButton freeFieldButton;
    private JRadioButton pureToneButton;
    private JRadioButton warbleButton;
    final JRadioButton pinkNoiseButton;
    final JRadioButton whiteNoiseButton;
    final JRadioButton speechButton;
    final JRadioButton nbnButton;
    private JLabel earLabel;
    private JRadioButton leftButton;
    private JRadioButton rightButton;
    private JPanel transducerLabelPanel;
    private JPanel transducerPanel;
    private CalibrationDialog controller;

    public CalibrationPanel2(CalibrationDialog calibrationDialog) {
        // These defaults match the preselected controls: pure tone, 40 dB and no correction.
        signalType = 1;
        levelDb = 40;
        correctionDb = 0.0;
        outputType = AppState.settings.outputMode;
        levelTypeGroup = new ButtonGroup();
        controller = calibrationDialog;
        AppConfig config = AppConfig.getInstance();
        ResourceBundle texts = config.messages;
        ac1Transducer = config.airTransducerAc1;
        ac2Transducer = config.airTransducerAc2;
        // Children stack top to bottom in the order add is called. Because createRow adds each row
        // as soon as it is made, construction order is the on-screen order.
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        setBackground(Color.white);
        ButtonGroup outputGroup = new ButtonGroup();
        add(Box.createRigidArea(new Dimension(10, 10)));
        ButtonGroup channelGroup = new ButtonGroup();
        JPanel earRow = createRow();
        earLabel = new JLabel(texts.getString("ear"));
        styleLabel(earLabel);
        earRow.add(earLabel);
        JPanel channelRow = createRow();
        leftButton = new JRadioButton(texts.getString("chan_left"));
        leftButton.setBackground(Color.white);
        channelGroup.add(leftButton);
        leftButton.setSelected(false);
        // Stops playback and switches the channel. It zeroes the correction so an offset set for
        // one ear is not applied to the other, then refreshes chart state for the current signal.
        leftButton.addActionListener(event -> {
            controller.stopPlayback();
            rightChannel = false;
            clearCorrection();
            updateSignalOutput();
        });
        channelRow.add(leftButton);
        rightButton = new JRadioButton(texts.getString("chan_right"));
        rightButton.setBackground(Color.white);
        rightButton.setSelected(true);
        channelGroup.add(rightButton);
        rightButton.addActionListener(event -> {
            controller.stopPlayback();
            rightChannel = true;
            clearCorrection();
            updateSignalOutput();
        });
        channelRow.add(rightButton);
        JPanel signalTypeRow = createRow();
        JLabel signalTypeLabel;
        styleLabel(signalTypeLabel = new JLabel(texts.getString("signal_type")));
        signalTypeRow.add(signalTypeLabel);
        JPanel signalRow = createRow();
        pureToneButton = new JRadioButton(texts.getString("cali_pure_tone"));
        pureToneButton.setSelected(true);
        pureToneButton.setBackground(Color.white);
        signalGroup.add(pureToneButton);
        // Each signal button stops playback, stores its signalType code, resets the level to 40
        // and the correction to 0, and refreshes the chart. The frequency-based signals (pure
        // tone, warble, nbn) also reselect the chart's current frequency.
        pureToneButton.addActionListener(event -> {
            controller.stopPlayback();
            signalType = 1;
            resetLevel();
            clearCorrection();
            updateSignalOutput();
            controller.chartPanel.selectFrequency(controller.chartPanel.frequency);
        });
        signalRow.add(pureToneButton);
        warbleButton = new JRadioButton(texts.getString("signal_warble"));
        warbleButton.setSelected(true);
        warbleButton.setBackground(Color.white);
        signalGroup.add(warbleButton);
        warbleButton.addActionListener(event -> {
            controller.stopPlayback();
            signalType = 2;
            resetLevel();
            clearCorrection();
            updateSignalOutput();
            controller.chartPanel.selectFrequency(controller.chartPanel.frequency);
        });
        signalRow.add(warbleButton);
        pinkNoiseButton = new JRadioButton(texts.getString("cali_pink_noise"));
        pinkNoiseButton.setBackground(Color.white);
        signalGroup.add(pinkNoiseButton);
        // Pink noise, white noise and speech do not reselect a frequency, because
        // updateSignalOutput disables the chart for them.
        pinkNoiseButton.addActionListener(event -> {
            controller.stopPlayback();
            signalType = 5;
            resetLevel();
            clearCorrection();
            updateSignalOutput();
        });
        signalRow.add(pinkNoiseButton);
        whiteNoiseButton = new JRadioButton(texts.getString("cali_white_noise"));
        whiteNoiseButton.setBackground(Color.white);
        signalGroup.add(whiteNoiseButton);
        whiteNoiseButton.addActionListener(event -> {
            controller.stopPlayback();
            signalType = 6;
            resetLevel();
            clearCorrection();
            updateSignalOutput();
        });
        signalRow.add(whiteNoiseButton);
        speechButton = new JRadioButton(texts.getString("test_speech"));
        speechButton.setBackground(Color.white);
        signalGroup.add(speechButton);
        speechButton.addActionListener(event -> {
            controller.stopPlayback();
            signalType = 7;
            resetLevel();
            clearCorrection();
            updateSignalOutput();
        });
        signalRow.add(speechButton);
        nbnButton = new JRadioButton(texts.getString("noise_nbn"));
        nbnButton.setBackground(Color.white);
        signalGroup.add(nbnButton);
        nbnButton.addActionListener(event -> {
            controller.stopPlayback();
            signalType = 4;
            resetLevel();
            clearCorrection();
            updateSignalOutput();
            controller.chartPanel.selectFrequency(controller.chartPanel.frequency);
        });
        signalRow.add(nbnButton);
        transducerLabelPanel = createRow();
        JLabel transducersLabel;
        styleLabel(transducersLabel = new JLabel(texts.getString("cali_transducers")));
        transducerLabelPanel.add(transducersLabel);
        transducerPanel = createRow();
        // With a nonzero audioMode, a fixed list of names is offered; otherwise the names come
        // from dataStore.
        JComboBox transducerBox = new JComboBox(AppState.audioMode != 0 ? new String[] { "TDH39", "TDH49", "TDH50", "DD45", "DD450", "DD65", "DD65v2", "HOLM8103", "EARTONE 3A",
                "AMC493B", "HDA300", "IP30", "FREE FIELD" } : AppState.dataStore.getTransducerNames());
        // The saved transducer for the default output is preselected by name, since the list shown
        // without a box is not the model list that deviceIndex counts in. The listener is attached
        // afterwards, so this preselection does not run it.
        if (outputType == 1)
            transducerBox.setSelectedItem(ac1Transducer);
        else
            transducerBox.setSelectedItem(ac2Transducer);
        transducerBox.setBackground(Color.white);
        // Runs only on user changes after construction. It reaches boneButton, ac1Button and the
        // other output buttons, which are created further down.
        transducerBox.addItemListener(event -> {
            // The deselect event for the previous item is ignored.
            if (event.getStateChange() == ItemEvent.SELECTED) {
                controller.stopPlayback();
                String selectedName;
                // Names are compared case-insensitively. A bone name forces output 3 and a
                // free-field name forces output 4, each leaving only its own button enabled. Any
                // other name returns to ac1 and disables both special outputs when bone or free
                // field was selected; otherwise the current air output stays.
                if ((selectedName = (String)event.getItem()).equalsIgnoreCase(AppConfig.getInstance().boneTransducer)) {
                    outputType = 3;
                    boneButton.setEnabled(true);
                    boneButton.setSelected(true);
                    ac1Button.setEnabled(false);
                    ac2Button.setEnabled(false);
                    freeFieldButton.setEnabled(false);
                } else if (selectedName.equalsIgnoreCase(UiConstants.freeFieldLabel)) {
                    outputType = 4;
                    freeFieldButton.setEnabled(true);
                    freeFieldButton.setSelected(true);
                    ac1Button.setEnabled(false);
                    ac2Button.setEnabled(false);
                    boneButton.setEnabled(false);
                } else if (boneButton.isSelected() || freeFieldButton.isSelected()) {
                    outputType = 1;
                    freeFieldButton.setEnabled(false);
                    ac1Button.setEnabled(true);
                    ac2Button.setEnabled(true);
                    boneButton.setEnabled(false);
                    ac1Button.setSelected(true);
                }
                // The name goes to ac1Transducer only for output 1. For outputs 2, 3 and 4 it
                // lands in ac2Transducer, which readMeasuredDb and getActiveTransducer then use.
                if (outputType == 1)
                    ac1Transducer = selectedName;
                else
                    ac2Transducer = selectedName;
                resetLevel();
                // A bone transducer allows HL only: HL is selected, SPL is disabled, chart
                // extremes are switched off and the ear choice is hidden. Any other transducer
                // re-enables all of these.
                if (selectedName.equalsIgnoreCase(config.boneTransducer)) {
                    hlButton.setSelected(true);
                    splButton.setEnabled(false);
                    outputType = 3;
                    controller.chartPanel.setExtremesEnabled(false);
                    setCalibrationVisible(false);
                } else {
                    splButton.setEnabled(true);
                    controller.chartPanel.setExtremesEnabled(true);
                    setCalibrationVisible(true);
                }
                // The chart's high range is enabled only when the name equals config.hfTransducer.
                controller.chartPanel.setHighEnabled(selectedName.equalsIgnoreCase(config.hfTransducer));
                if (selectedName.equalsIgnoreCase(UiConstants.freeFieldLabel))
                    outputType = 4;
                // After a transducer change the chart always restarts at 1000 Hz with zero
                // correction.
                controller.chartPanel.selectFrequency(1000);
                resetCorrectionDb();
            }
        });
        transducerPanel.add(transducerBox);
        JPanel outputsHeaderPanel;
        (outputsHeaderPanel = new JPanel()).setBackground(Color.white);
        JLabel outputsLabel;
        styleLabel(outputsLabel = new JLabel(texts.getString("outputs")));
        outputsHeaderPanel.add(outputsLabel);
        add(outputsHeaderPanel);
        JPanel outputRow;
        (outputRow = new JPanel()).setBackground(Color.white);
        add(outputRow);
        ac1Button = new JRadioButton(texts.getString("output_ac1"));
        ac1Button.setBackground(Color.white);
        // Preselection follows the saved outputType. Bone and free field start disabled and can
        // only become selectable through the transducer box listener.
        if (outputType == 1)
            ac1Button.setSelected(true);
        outputGroup.add(ac1Button);
        // The output buttons only store their code. They do not stop playback or reset the level
        // or correction.
        ac1Button.addActionListener(event -> outputType = 1);
        outputRow.add(ac1Button);
        ac2Button = new JRadioButton(texts.getString("output_ac2"));
        ac2Button.setBackground(Color.white);
        if (outputType == 2)
            ac2Button.setSelected(true);
        outputGroup.add(ac2Button);
        ac2Button.addActionListener(event -> outputType = 2);
        outputRow.add(ac2Button);
        boneButton = new JRadioButton(texts.getString("cond_bone"));
        boneButton.setBackground(Color.white);
        outputGroup.add(boneButton);
        boneButton.setEnabled(false);
        boneButton.addActionListener(event -> outputType = 3);
        outputRow.add(boneButton);
        freeFieldButton = new JRadioButton(texts.getString("cond_free_field"));
        freeFieldButton.setBackground(Color.white);
        outputGroup.add(freeFieldButton);
        freeFieldButton.setEnabled(false);
        freeFieldButton.addActionListener(event -> outputType = 4);
        outputRow.add(freeFieldButton);
        JPanel levelTypeLabelRow = createRow();
        JLabel inputLevelLabel;
        styleLabel(inputLevelLabel = new JLabel(texts.getString("cali_input_level_db")));
        levelTypeLabelRow.add(inputLevelLabel);
        JPanel levelTypeRow = createRow();
        hlButton = new JRadioButton(texts.getString("cali_hl"));
        hlButton.setBackground(Color.white);
        hlButton.setSelected(true);
        levelTypeGroup.add(hlButton);
        // The HL/SPL choice is not kept in a field. Switching it only stops playback and zeroes
        // the correction.
        hlButton.addActionListener(event -> {
            controller.stopPlayback();
            clearCorrection();
        });
        levelTypeRow.add(hlButton);
        splButton = new JRadioButton(texts.getString("cali_spl"));
        splButton.setBackground(Color.white);
        splButton.setSelected(false);
        levelTypeGroup.add(splButton);
        splButton.addActionListener(event -> {
            controller.stopPlayback();
            clearCorrection();
        });
        levelTypeRow.add(splButton);
        JPanel levelRow = createRow();
        JButton decreaseLevelButton;
        styleButton(decreaseLevelButton = new JButton("-"));
        // Each press computes the new level through adjustLevel and mirrors it into the label, so
        // the field and the display stay equal.
        decreaseLevelButton.addActionListener(event -> {
            controller.stopPlayback();
            levelDb = adjustLevel(levelDb, false);
            intensityLabel.setText("" + levelDb);
        });
        levelRow.add(decreaseLevelButton);
        intensityLabel = new JLabel();
        sizeValueLabel(intensityLabel);
        intensityLabel.setText("" + levelDb);
        levelRow.add(intensityLabel);
        JButton increaseLevelButton;
        styleButton(increaseLevelButton = new JButton("+"));
        increaseLevelButton.addActionListener(event -> {
            controller.stopPlayback();
            levelDb = adjustLevel(levelDb, true);
            intensityLabel.setText("" + levelDb);
        });
        levelRow.add(increaseLevelButton);
        JPanel correctionLabelRow = createRow();
        JLabel correctionTitleLabel;
        styleLabel(correctionTitleLabel = new JLabel(texts.getString("cali_correction")));
        correctionLabelRow.add(correctionTitleLabel);
        String dbUnit = texts.getString("db");
        JPanel correctionOptionsRow = createRow();
        halfDbButton = new JRadioButton("0.5 " + dbUnit);
        halfDbButton.setBackground(Color.white);
        correctionGroup.add(halfDbButton);
        // The step buttons only set correctionStep; the current correction value is left as it is.
        halfDbButton.addActionListener(event -> correctionStep = 0.5);
        correctionOptionsRow.add(halfDbButton);
        oneDbButton = new JRadioButton("1 " + dbUnit);
        oneDbButton.setBackground(Color.white);
        oneDbButton.setSelected(true);
        correctionGroup.add(oneDbButton);
        oneDbButton.addActionListener(event -> correctionStep = 1.0);
        correctionOptionsRow.add(oneDbButton);
        fiveDbButton = new JRadioButton("5 " + dbUnit);
        fiveDbButton.setBackground(Color.white);
        correctionGroup.add(fiveDbButton);
        fiveDbButton.addActionListener(event -> correctionStep = 5.0);
        correctionOptionsRow.add(fiveDbButton);
        JPanel correctionButtonRow = createRow();
        JButton decreaseCorrectionButton;
        styleButton(decreaseCorrectionButton = new JButton("-"));
        decreaseCorrectionButton.addActionListener(event -> {
            // Saving is enabled before the value changes. Each press also reads the audiometer,
            // through adjustCorrection and readMeasuredDb, to clamp the result.
            controller.setSaveEnabled(true);
            controller.stopPlayback();
            correctionDb = adjustCorrection(correctionDb, false);
            correctionLabel.setText("" + correctionDb);
        });
        correctionButtonRow.add(decreaseCorrectionButton);
        correctionLabel = new JLabel();
        sizeValueLabel(correctionLabel);
        correctionLabel.setText("" + correctionDb);
        correctionButtonRow.add(correctionLabel);
        JButton increaseCorrectionButton;
        styleButton(increaseCorrectionButton = new JButton("+"));
        increaseCorrectionButton.addActionListener(event -> {
            controller.setSaveEnabled(true);
            controller.stopPlayback();
            correctionDb = adjustCorrection(correctionDb, true);
            correctionLabel.setText("" + correctionDb);
        });
        correctionButtonRow.add(increaseCorrectionButton);
    }

    private static void styleLabel(JLabel label) {
        label.setHorizontalAlignment(SwingConstants.CENTER);
        label.setForeground(Color.BLUE);
        label.setFont(new Font("Tahoma", Font.BOLD, 14));
    }

    /**
     * A fixed 60x20 size keeps the row from shifting as the value text changes length.
     */
    private static void sizeValueLabel(JLabel label) {
        label.setSize(60, 20);
        label.setPreferredSize(new Dimension(60, 20));
        label.setMinimumSize(new Dimension(60, 20));
        label.setMaximumSize(new Dimension(60, 20));
        label.setFont(new Font("Tahoma", Font.BOLD, 18));
        label.setHorizontalAlignment(SwingConstants.CENTER);
    }

    private static void styleButton(JButton button) {
        button.setSize(50, 22);
        button.setPreferredSize(new Dimension(50, 22));
        button.setMinimumSize(new Dimension(50, 22));
        button.setMaximumSize(new Dimension(50, 22));
        button.setFont(new Font("Tahoma", Font.BOLD, 18));
    }

    /**
     * Creates a white FlowLayout row and appends it to this panel immediately, so callers must
     * create rows in display order.
     */
    private JPanel createRow() {
        JPanel panel;
        (panel = new JPanel()).setBackground(Color.white);
        panel.setLayout(new FlowLayout());
        add(panel);
        return panel;
    }

    /**
     * Steps the presentation level for one button press. Pure tone and warble defer to
     * AudiogramHelper with the chart frequency and transducer. Other signals move in 5 dB steps
     * within -10..120.
     */
    private int adjustLevel(int level, boolean up) {
        // Pure tone and warble pass the chart frequency, the transducer code and name, and whether
        // nbnButton is selected.
        if (signalType == 1 || signalType == 2) {
            return AudiogramHelper.stepLevel(level, up, controller.chartPanel.frequency, getTransducerCode(), getActiveTransducer(),
                    nbnButton.isSelected());
        } else {
            // Example with free field (code 2) at 60: up gives 65, which is within 65, so 65 is
            // returned. The next up gives 70, which exceeds 65, so the level stays 65. Down from
            // -10 gives max(-15, -10) = -10.
            int transducer = getTransducerCode();
            int current = level;
            int delta = level;
            int newLevel;
            int limit;
            if (up) {
                newLevel = Math.min(delta + 5, 120);
            } else {
                delta -= 5;
                newLevel = Math.max(delta, -10);
            }
            // maximum level depends on the transducer: bone 90, free field 65, otherwise 120
            limit = transducer != 3 ? (transducer != 1 ? (transducer == 2 ? 65 : 120) : 120) : 90;
            return newLevel <= limit ? newLevel : current;
        }
    }

    /**
     * Clamps so that measured level plus correction stays within -27.5..105 dB. Example: measured
     * 102, value 1, step 5 up gives 6 + 102 = 108 > 105, so the result is 3. If the read fails,
     * measured is 0 and the range applies to the correction alone.
     */
    private double adjustCorrection(double value, boolean up) {
        double measured = readMeasuredDb();
        double result;
        if (up) {
            double next;
            result = (next = value + correctionStep) + measured > 105.0 ? 105.0 - measured : next;
        } else {
            double next;
            result = (next = value - correctionStep) + measured < -27.5 ? -27.5 - measured : next;
        }
        return result;
    }

    /**
     * Public reset used by the channel, signal and level-type listeners. It updates the field and
     * the label together.
     */
    public final void clearCorrection() {
        correctionDb = 0.0;
        correctionLabel.setText("" + correctionDb);
    }

    /**
     * Same effect as clearCorrection. It is used after a transducer change and by resetOnAction.
     */
    private void resetCorrectionDb() {
        correctionDb = 0.0;
        correctionLabel.setText("" + correctionDb);
    }

    /**
     * Zeroes the correction whichever output is active. Any exception is shown in an error dialog
     * instead of propagating.
     */
    public final void resetOnAction() {
        try {
            if (outputType == 1) {
                resetCorrectionDb();
                return;
            }
            resetCorrectionDb();
            return;
        } catch (Exception ex) {
            JOptionPane.showMessageDialog(null, ex.getMessage(),
                    AppConfig.getInstance().messages.getString("error"), JOptionPane.ERROR_MESSAGE);
            return;
        }
    }

    /**
     * Pure tone and warble enable every chart point, and nbn enables them and reselects the
     * current frequency. Pink noise, white noise and speech disable the chart and highlight it all
     * or nothing, according to the dataStore flag for the active transducer and channel. Errors go
     * to a dialog.
     */
    public final void updateSignalOutput() {
        try {
            if (pureToneButton.isSelected() || warbleButton.isSelected())
                controller.chartPanel.setAllEnabled(true);
            else if (pinkNoiseButton.isSelected()) {
                controller.chartPanel.setAllEnabled(false);
                boolean pinkOk;
                // ac1Transducer is checked for output 1; ac2Transducer for any other output.
                if (outputType == 1)
                    pinkOk = checkPinkNoise(ac1Transducer, rightChannel);
                else
                    pinkOk = checkPinkNoise(ac2Transducer, rightChannel);
                controller.chartPanel.highlightAll(pinkOk);
                return;
            } else if (whiteNoiseButton.isSelected()) {
                controller.chartPanel.setAllEnabled(false);
                boolean whiteOk;
                if (outputType == 1)
                    whiteOk = checkWhiteNoise(ac1Transducer, rightChannel);
                else
                    whiteOk = checkWhiteNoise(ac2Transducer, rightChannel);
                controller.chartPanel.highlightAll(whiteOk);
                return;
            } else if (speechButton.isSelected()) {
                controller.chartPanel.setAllEnabled(false);
                boolean speechOk;
                if (outputType == 1)
                    speechOk = checkSpeech(ac1Transducer, rightChannel);
                else
                    speechOk = checkSpeech(ac2Transducer, rightChannel);
                controller.chartPanel.highlightAll(speechOk);
                return;
            } else if (nbnButton.isSelected()) {
                controller.chartPanel.setAllEnabled(true);
                controller.chartPanel.selectFrequency(controller.chartPanel.frequency);
                return;
            } else
                return;
        } catch (Exception ex) {
            JOptionPane.showMessageDialog(null, ex.getMessage(),
                    AppConfig.getInstance().messages.getString("error"), JOptionPane.ERROR_MESSAGE);
            return;
        }
    }

    /**
     * Hides or shows only the ear label and the left/right buttons. It is called with false for a
     * bone transducer.
     */
    private void setCalibrationVisible(boolean visible) {
        earLabel.setVisible(visible);
        leftButton.setVisible(visible);
        rightButton.setVisible(visible);
    }

    /**
     * Returns 3 while bone is selected, otherwise 2 for right and 1 for left.
     */
    public final int getChannelCode() {
        if (boneButton.isSelected())
            return 3;
        return rightChannel ? 2 : 1;
    }

    /**
     * Derived from outputType. For bone, the name comes from config rather than from the stored
     * transducer fields.
     */
    public final String getTransducer() {
        if (outputType == 4)
            return UiConstants.freeFieldLabel;
        if (outputType == 3)
            return AppConfig.getInstance().boneTransducer;
        if (outputType == 1)
            return ac1Transducer;
        return ac2Transducer;
    }

    /**
     * Reads the button selection rather than outputType. It falls back to 1 when no output button
     * is selected.
     */
    public final int getOutputCode() {
        if (ac1Button.isSelected())
            return 1;
        else if (ac2Button.isSelected())
            return 2;
        else if (boneButton.isSelected())
            return 3;
        else if (freeFieldButton.isSelected())
            return 4;
        else
            return 1;
    }

    /**
     * Returns 3 for bone, 2 for free field and 1 for either air output. These are the codes
     * adjustLevel checks its limit against.
     */
    public final int getTransducerCode() {
        if (outputType == 3)
            return 3;
        return outputType == 4 ? 2 : 1;
    }

    /**
     * Returns the chart's current frequency, which readMeasuredDb puts into the command.
     */
    private int getSignalLevel() {
        return controller.chartPanel.frequency;
    }

    private void resetLevel() {
        levelDb = 40;
        intensityLabel.setText("" + levelDb);
    }

    /**
     * Builds a command from the device number and the signal, sends it through
     * AppState.audiometer.query, and parses one channel's value from the reply. It is called on
     * every correction press.
     */
    final double readMeasuredDb() {
        String command = "";
        try {
            int deviceNumber;
            // The device number is the transducer's deviceIndex plus one, taken from ac1Transducer
            // for output 1 and ac2Transducer otherwise.
            if (outputType == 1)
                deviceNumber = AudiogramHelper.deviceIndex(ac1Transducer) + 1;
            else
                deviceNumber = AudiogramHelper.deviceIndex(ac2Transducer) + 1;
            // Speech, white noise and pink noise use fixed numbers. nbn, pure tone and warble use
            // the chart frequency, with the tone types ending differently. Any other signalType
            // leaves the command empty, and it is still sent.
            if (signalType == 7)
                command = "<SK" + deviceNumber + "><SF9000><RU>";
            else if (signalType == 6)
                command = "<SK" + deviceNumber + "><SF10000><RU>";
            else if (signalType == 5)
                command = "<SK" + deviceNumber + "><SF11000><RU>";
            else if (signalType == 4)
                command = "<SK" + deviceNumber + "><SF" + getSignalLevel() + "><RU>";
            else if (signalType == 1 || signalType == 2)
                command = "<SK" + deviceNumber + "><SF" + getSignalLevel() + "><RC>";
            String response = AppState.audiometer.query(command);
            boolean right = rightChannel;
            // the reply line after the first CR holds comma-separated values, right channel last
            String[] parts = response.substring(response.indexOf('\r') + 1).split(",");
            // A reply with no CR is split whole, because indexOf returns -1. A reply with fewer
            // than two values makes the left-channel read throw, which lands in the catch.
            if (right)
                return Double.valueOf(parts[parts.length - 1]).doubleValue();
            return Double.valueOf(parts[parts.length - 2]).doubleValue();
        } catch (Exception ex) {
            // Any failure, whether in the query, the indexing or the number parse, shows the
            // command in the error and yields 0.0. adjustCorrection then treats 0.0 as the
            // measured level.
            JOptionPane.showMessageDialog(null, MessageFormat.format(
                    AppConfig.getInstance().messages.getString("cali_read_fail"), command),
                    AppConfig.getInstance().messages.getString("error"), JOptionPane.ERROR_MESSAGE);
            return 0.0;
        }
    }

    /**
     * Sets the level as given, with no step or limit check, and updates the label.
     */
    public final void setLevelDb(int level) {
        levelDb = level;
        intensityLabel.setText("" + levelDb);
    }

    /**
     * Unlike getTransducer, this ignores bone and free field and returns ac2Transducer for every
     * output other than 1.
     */
    public final String getActiveTransducer() {
        if (outputType == 1)
            return ac1Transducer;
        return ac2Transducer;
    }

    /**
     * Returns false without consulting dataStore when audioMode is nonzero, so updateSignalOutput
     * highlights nothing. The white-noise and speech checks follow the same rule.
     */
    private static boolean checkPinkNoise(String transducer, boolean right) throws Exception {
        if (AppState.audioMode != 0)
            return false;
        return AppState.dataStore.isFirstFlag(transducer, right);
    }

    private static boolean checkWhiteNoise(String transducer, boolean right) throws Exception {
        if (AppState.audioMode != 0)
            return false;
        return AppState.dataStore.isSecondFlag(transducer, right);
    }

    private static boolean checkSpeech(String transducer, boolean right) throws Exception {
        if (AppState.audioMode != 0)
            return false;
        return AppState.dataStore.isThirdFlag(transducer, right);
    }
}
