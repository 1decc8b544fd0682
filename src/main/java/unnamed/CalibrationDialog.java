/*
 * Builds a modal calibration window that plays test signals through the audiometer or through
 * sound files and stores corrected levels in the shared calibration data. The constructor detaches
 * the audiometer listener, lays out a left settings panel and a center chart panel, and wires four
 * buttons whose handlers read those panels each time they fire. Play turns the panel choices into
 * a DeviceSettings and either configures the device or plays a noise file. Save stops playback,
 * stamps today's date, writes the correction to AppState.dataStore and sends device commands. Both
 * the Close button and the window's close box run finish, which restores the output settings and
 * hands the listener back to the main window.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.util.ResourceBundle;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Dialog which allows performing device calibration.
 */
public final class CalibrationDialog extends JDialog {

    /**
     * Creates a new calibration dialog.
     *
     * @param parent parent main window
     */
    public CalibrationDialog(final MainWindow parent) {
        // Passes no owner window, so the dialog is not tied to the main window; parent is kept
        // only so that finish can hand the audiometer listener back to it.
        super((JDialog) null);

        setIconImages(AudiogramUtil.getIcons());

        this.parent = parent;
        final CalibrationDialog self = this;
        // The main window stops receiving audiometer events while the dialog is open, and finish
        // is the only place that reattaches them, so every way of closing must go through finish.
        AppState.audiometer.removeListener();
        // Wide enough to show the frequency grid beside the six signal choices.
        self.setBounds(50, 100, 700, 600);
        self.getContentPane().setLayout(new BorderLayout());
        // Together with DO_NOTHING_ON_CLOSE set below, this makes the window's close box run
        // finish instead of simply hiding the dialog.
        self.addWindowListener(new DialogCloseListener4(self));
        final ResourceBundle bundle = AppConfig.getInstance().messages;
        JPanel panel;
        JLabel label;
        panel = new JPanel();
        panel.setBackground(Color.white);
        label = new JLabel(bundle.getString("calibration") + " ");
        label.setFont(new Font("Tahoma", Font.BOLD | Font.ITALIC, 18));
        label.setForeground(Color.red);
        panel.add(label);
        self.add(panel, BorderLayout.NORTH);
        self.add(Box.createRigidArea(new Dimension(10, 20)));
        final JPanel panel0 = new JPanel();
        self.add(panel0);
        panel0.setBackground(Color.white);
        final JLabel label1 = new JLabel(bundle.getString("cali_date_last") + ": ");
        label1.setForeground(Color.BLUE);
        label1.setFont(new Font("Tahoma", Font.ITALIC, 12));
        panel0.add(label1);
        this.dateField = new JTextField();
        // Read-only field filled from the device when the dialog opens; only Save replaces its
        // text, with today's date.
        this.dateField.setText(DeviceCommands.readDiagnostic());
        this.dateField.setEditable(false);
        this.dateField.setColumns(6);
        panel0.add(this.dateField);
        final JLabel label2 = new JLabel(bundle.getString("cali_technician") + ": ");
        label2.setForeground(Color.BLUE);
        label2.setFont(new Font("Tahoma", Font.ITALIC, 12));
        panel0.add(label2);
        this.technicianField = new JTextField();
        this.technicianField.setColumns(15);
        // Editable field pre-filled from the device; Save later passes its current text to
        // DeviceCommands.setTone.
        this.technicianField.setText(DeviceCommands.readStatus());
        panel0.add(this.technicianField);
        self.getContentPane().add(panel0, BorderLayout.NORTH);
        // The listeners below read the panels' fields and getters at click time, so the values
        // sent are whatever is selected when a button is pressed.
        this.settingsPanel = new CalibrationPanel2(self);
        this.settingsPanel.setBackground(Color.white);
        self.getContentPane().add(this.settingsPanel, BorderLayout.WEST);
        this.chartPanel = new CalibrationPanel3(self);
        this.chartPanel.setBackground(Color.white);
        self.getContentPane().add(this.chartPanel, BorderLayout.CENTER);
        final JPanel panel1 = new JPanel();
        panel1.setLayout(new FlowLayout(FlowLayout.RIGHT));
        self.getContentPane().add(panel1, BorderLayout.SOUTH);
        this.playButton = new JButton(bundle.getString("cali_play"));
        this.playButton.setMnemonic('P');
        this.playButton.setActionCommand(bundle.getString("cali_play"));
        this.playButton.setEnabled(true);
        panel1.add(this.playButton);
        // Pressing Enter in the dialog triggers Play.
        self.getRootPane().setDefaultButton(this.playButton);
        this.playButton.addActionListener(e -> {
            try {
                // Play is disabled and Stop enabled before any device call, so Stop can end the
                // signal that the rest of this handler starts.
                CalibrationDialog.this.playButton.setEnabled(false);
                CalibrationDialog.this.stopButton.setEnabled(true);
                final DeviceSettings settings = new DeviceSettings();
                settings.outputChannel = CalibrationDialog.this.settingsPanel.getOutputCode();
                settings.name = CalibrationDialog.this.settingsPanel.getTransducer();
                settings.label = CalibrationDialog.this.settingsPanel.getTransducer();
                settings.frequency = CalibrationDialog.this.chartPanel.frequency;
                settings.lowLevel = CalibrationDialog.this.settingsPanel.levelDb;
                // gain comes from getCurrentLevel, which depends on the HL button and the measured
                // level, while lowLevel keeps the raw panel level.
                settings.gain = getCurrentLevel();
                settings.offset = CalibrationDialog.this.settingsPanel.correctionDb;
                settings.mode = CalibrationDialog.this.settingsPanel.getChannelCode();
                settings.width = AppState.settings.warble;
                settings.interval = AppState.settings.warblePeriod;
                settings.isBone = isSpecialName(CalibrationDialog.this.settingsPanel.getTransducer());
                // Signal types 1 and 2 are set up on the device alone, and no file is played.
                // Every other type is played from a file, and its type number is stored as
                // soundCard.
                if (CalibrationDialog.this.settingsPanel.signalType == 1 || CalibrationDialog.this.settingsPanel.signalType == 2) {
                    settings.signalType = CalibrationDialog.this.settingsPanel.signalType;
                    DeviceCommands.applyConfig(settings);
                    return;
                }
                settings.soundCard = CalibrationDialog.this.settingsPanel.signalType;
                // The noise file is chosen from the signal type and the chart's current frequency;
                // applyStep with step 2 runs before playback starts.
                final String fileName = AudiogramHelper.noiseFilePath(settings.soundCard, CalibrationDialog.this.chartPanel.frequency);
                DeviceCommands.applyStep(settings, 2);
                AudioPlayer.getInstance().playFile(fileName, true, false);
            } catch (final Exception d) {
                // Any failure in this handler is shown in an error message box, and the handler
                // ends there.
                JOptionPane.showMessageDialog(null, d.getMessage(), bundle.getString("error"), JOptionPane.ERROR_MESSAGE);
            }
        });
        this.stopButton = new JButton(bundle.getString("stop"));
        this.stopButton.setMnemonic('S');
        this.stopButton.setEnabled(false);
        this.stopButton.setActionCommand(bundle.getString("stop"));
        panel1.add(this.stopButton);
        this.stopButton.addActionListener(e -> {
            try {
                stopPlayback();
            } catch (final Exception d) {
                JOptionPane.showMessageDialog(null, d.getMessage(), bundle.getString("error"), JOptionPane.ERROR_MESSAGE);
            }
        });
        this.saveButton = new JButton(bundle.getString("save"));
        this.saveButton.setMnemonic('V');
        setSaveEnabled(false);
        this.saveButton.setActionCommand(bundle.getString("save"));
        panel1.add(this.saveButton);
        this.saveButton.addActionListener(e -> {
            try {
                // Any running signal is stopped before anything is written. The date goes into
                // both the field and AppState.dataStore.date, and Save stays disabled afterwards
                // even if a later step throws.
                stopPlayback();
                CalibrationDialog.this.dateField.setText(AudiogramHelper.todayString());
                AppState.dataStore.date = CalibrationDialog.this.dateField.getText();
                setSaveEnabled(false);
                final DeviceSettings settings = new DeviceSettings();
                settings.outputChannel = CalibrationDialog.this.settingsPanel.getOutputCode();
                settings.name = CalibrationDialog.this.settingsPanel.getTransducer();
                settings.label = CalibrationDialog.this.settingsPanel.getTransducer();
                settings.frequency = CalibrationDialog.this.chartPanel.frequency;
                settings.lowLevel = CalibrationDialog.this.settingsPanel.levelDb;
                settings.gain = getCurrentLevel();
                settings.offset = CalibrationDialog.this.settingsPanel.correctionDb;
                settings.mode = CalibrationDialog.this.settingsPanel.getChannelCode();
                // Here signalType and soundCard both take the panel's signal type, whereas Play
                // sets only one of them.
                settings.signalType = CalibrationDialog.this.settingsPanel.signalType;
                settings.soundCard = CalibrationDialog.this.settingsPanel.signalType;
                settings.isBone = isSpecialName(CalibrationDialog.this.settingsPanel.getTransducer());
                // Type 1 adds the correction at the chart frequency through setLevel, resyncs the
                // chart selection, and then sends the whole settings object to the device.
                if (CalibrationDialog.this.settingsPanel.signalType == 1) {
                    AppState.dataStore.setLevel(CalibrationDialog.this.settingsPanel.getTransducer(), CalibrationDialog.this.chartPanel.frequency, CalibrationDialog.this.settingsPanel.correctionDb, CalibrationDialog.this.settingsPanel.rightChannel);
                    CalibrationDialog.this.chartPanel.syncSelection();
                    DeviceCommands.sendCalibration(settings);
                } else {
                    StringBuilder command = new StringBuilder();

                    // deviceIndex is one-based for the command text, while isSupportedModel and
                    // matchesModel take the zero-based index; a name that
                    // AudiogramHelper.deviceIndex maps to 0 yields an SK part of <SK1,1>.
                    final int deviceIndex = AudiogramHelper.deviceIndex(settings.name) + 1;
                    if (DeviceCommands.isSupportedModel(deviceIndex - 1)) {
                        command.append("<SK").append(deviceIndex).append(",").append(deviceIndex).append(">");

                        // The frequency sent depends on soundCard: 7 gives 9000, 6 gives 10000, 5
                        // gives 11000, 4 uses the chart frequency, and any other value keeps 1000.
                        // For example, soundCard 4 at chart frequency 2000 sends 2000.
                        int freq = 1000;
                        if (settings.soundCard == 7) {
                            freq = 9000;
                        } else if (settings.soundCard == 6) {
                            freq = 10000;
                        } else if (settings.soundCard == 5) {
                            freq = 11000;
                        } else if (settings.soundCard == 4) {
                            freq = settings.frequency;
                        }
                        command.append(DeviceCommands.frequencyCommand(freq, settings.mode));

                        // When matchesModel holds, the correction goes into both slots. Otherwise
                        // mode 1 puts it first with S second, mode 2 puts S first, and any other
                        // mode adds no correction text.
                        if (DeviceCommands.matchesModel(deviceIndex - 1)) {
                            command.append("<CC").append(settings.offset).append(",").append(settings.offset).append(">");
                        } else if (settings.mode == 1) {
                            command.append("<CC").append(settings.offset).append(",S>");
                        } else if (settings.mode == 2) {
                            command.append("<CCS,").append(settings.offset).append(">");
                        }

                        // The SK, frequency and correction parts go to the audiometer as one query
                        // string; the reply is not used.
                        AppState.audiometer.query(command.toString());

                    } else {
                        // When the selected device's model is not supported, the same command is
                        // built and sent once for each index whose model is also unsupported,
                        // using that one-based index in the SK part.
                        String supportedModels[] = DeviceCommands.supportedModels();
                        for (int i = 1; i < supportedModels.length + 1; i++) {
                            if (!DeviceCommands.isSupportedModel(i - 1)) {
                                try {
                                    // Waits 100 ms before each command; an interrupt is swallowed
                                    // and the loop carries on.
                                    Thread.sleep(100);
                                } catch (Exception d) {
                                }
                                command.append("<SK").append(i).append(",").append(i).append(">");

                                int freq = 1000;
                                if (settings.soundCard == 7) {
                                    freq = 9000;
                                } else if (settings.soundCard == 6) {
                                    freq = 10000;
                                } else if (settings.soundCard == 5) {
                                    freq = 11000;
                                } else if (settings.soundCard == 4) {
                                    freq = settings.frequency;
                                }
                                command.append(DeviceCommands.frequencyCommand(freq, settings.mode));

                                if (DeviceCommands.matchesModel(i - 1)) {
                                    command.append("<CC").append(settings.offset).append(",").append(settings.offset).append(">");
                                } else if (settings.mode == 1) {
                                    command.append("<CC").append(settings.offset).append(",S>");
                                } else if (settings.mode == 2) {
                                    command.append("<CCS,").append(settings.offset).append(">");
                                }

                                // calibration command
                                AppState.audiometer.query(command.toString());
                                // A fresh builder limits each query to one index's commands;
                                // without it, later queries would repeat the earlier text.
                                command = new StringBuilder();
                            }
                        }
                    }

                    // reset signal
                    DeviceCommands.resetSignal(false);

                    // update tables for masking signals
                    if (CalibrationDialog.this.settingsPanel.pinkNoiseButton.isSelected()) {
                        // A selected masking button adds correctionDb under code 5 for pink noise,
                        // 6 for white noise and 7 for speech. Each selected button adds to its own
                        // field, and the panel's signal output is refreshed after each one.
                        AppState.dataStore.setFlag(CalibrationDialog.this.settingsPanel.getTransducer(), CalibrationDialog.this.settingsPanel.correctionDb, 5, CalibrationDialog.this.settingsPanel.rightChannel);
                        CalibrationDialog.this.settingsPanel.updateSignalOutput();
                    }
                    if (CalibrationDialog.this.settingsPanel.whiteNoiseButton.isSelected()) {
                        AppState.dataStore.setFlag(CalibrationDialog.this.settingsPanel.getTransducer(), CalibrationDialog.this.settingsPanel.correctionDb, 6, CalibrationDialog.this.settingsPanel.rightChannel);
                        CalibrationDialog.this.settingsPanel.updateSignalOutput();
                    }
                    if (CalibrationDialog.this.settingsPanel.speechButton.isSelected()) {
                        AppState.dataStore.setFlag(CalibrationDialog.this.settingsPanel.getTransducer(), CalibrationDialog.this.settingsPanel.correctionDb, 7, CalibrationDialog.this.settingsPanel.rightChannel);
                        CalibrationDialog.this.settingsPanel.updateSignalOutput();
                    }

                    // for NBN tests
                    if (CalibrationDialog.this.settingsPanel.nbnButton.isSelected()) {
                        // For narrow-band noise, the correction is stored per frequency with
                        // setAltLevel; the same frequency is then selected again and the chart
                        // synced.
                        AppState.dataStore.setAltLevel(CalibrationDialog.this.settingsPanel.getTransducer(), CalibrationDialog.this.chartPanel.frequency, CalibrationDialog.this.settingsPanel.correctionDb, CalibrationDialog.this.settingsPanel.rightChannel);
                        CalibrationDialog.this.chartPanel.selectFrequency(CalibrationDialog.this.chartPanel.frequency);
                        CalibrationDialog.this.chartPanel.syncSelection();
                    }
                }
                // Runs for every signal type once the data is stored, and the technician text is
                // sent just after it.
                CalibrationDialog.this.settingsPanel.clearCorrection();
                DeviceCommands.setTone(CalibrationDialog.this.technicianField.getText());
            } catch (final Exception d) {
                // An error from any step, including a transducer missing from the table, ends the
                // save with an error box; steps already done are not undone.
                JOptionPane.showMessageDialog(null, d.getMessage(), bundle.getString("error"), JOptionPane.ERROR_MESSAGE);
            }
        });

        final JButton okButton = new JButton(bundle.getString("close"));
        okButton.setMnemonic('C');
        okButton.setActionCommand(bundle.getString("close"));

        panel1.add(okButton);
        // Close takes the same path as the window's close box.
        okButton.addActionListener(e -> CalibrationDialog.this.finish());
        // Because the dialog is modal, the setVisible call at the end blocks until finish disposes
        // it, so the constructor does not return while the dialog is open.
        setModal(true);
        setResizable(false);
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        this.setLocationRelativeTo(null);
        setVisible(true);
    }

    /**
     * Perform dialog closing
     */
    final void finish() {
        // Playback stops before the saved output settings from AppState.settings are sent back to
        // the device.
        stopPlayback();
        try {
            DeviceCommands.sendCalibration(AppState.settings.outputSettings);
        } catch (final Exception d) {
            // A failure here is only reported as information. Closing continues, so the listener
            // is still reattached and the dialog disposed.
            JOptionPane.showMessageDialog(null, AppConfig.getInstance().messages.getString("cali_output_fail") + d.getMessage(), AppConfig.getInstance().messages.getString("information"), JOptionPane.INFORMATION_MESSAGE);
        }

        AppState.audiometer.addListener(this.parent);
        dispose();
    }

    /**
     * Stops transducer playback (if any)
     */
    public final void stopPlayback() {
        // The audio player is stopped unconditionally; the device reset and the button updates run
        // only once both buttons exist, so calls made before the constructor creates them just
        // stop audio.
        AudioPlayer.getInstance().stopAll();

        try {
            if (this.playButton != null && this.stopButton != null) {
                // Passes true only when the selected signal type is 2; an exception from the reset
                // is ignored, so finish and Save still carry on.
                DeviceCommands.resetSignal(this.settingsPanel.signalType == 2);
                this.playButton.setEnabled(true);
                this.stopButton.setEnabled(false);
            }
        } catch (final Exception d) {
            // ignored
        }
    }

    /**
     * Enable or disable save button
     *
     * @param enabled true to enable save button
     */
    public final void setSaveEnabled(boolean enabled) {
        // Tolerates calls made before the save button exists; the button starts disabled at
        // construction.
        if (this.saveButton != null) {
            this.saveButton.setEnabled(enabled);
        }
    }

    /**
     * Current output level of the transducer selected in settingsPanel; the measured value
     * is subtracted unless hlButton is selected.
     */
    private float getCurrentLevel() {
        // Example: level 60, correction 2.5 and measured 58 give 4.5; with HL selected the result
        // is 62.5.
        if (this.settingsPanel.hlButton.isSelected()) {
            return (float) (this.settingsPanel.levelDb + this.settingsPanel.correctionDb);
        } else {
            return (float) (this.settingsPanel.levelDb + this.settingsPanel.correctionDb - this.settingsPanel.readMeasuredDb());
        }
    }

    private static boolean isSpecialName(String transducerName) {
        // Case-insensitive match against the configured bone transducer name; the result becomes
        // settings.isBone.
        return transducerName.equalsIgnoreCase(AppConfig.getInstance().boneTransducer);
    }

    /**
     * Reference to parent main window
     */
    private MainWindow parent;

    /**
     * Text field with device date
     */
    private JTextField dateField;

    /**
     * Text field with technician name
     */
    private JTextField technicianField;

    /**
     * Play button
     */
    private JButton playButton;

    /**
     * Stop button
     */
    private JButton stopButton;

    /**
     * Save button
     */
    private JButton saveButton;

    /**
     * Left side settings panel
     */
    public CalibrationPanel2 settingsPanel;

    /**
     * Center chart panel
     */
    public CalibrationPanel3 chartPanel;
}
