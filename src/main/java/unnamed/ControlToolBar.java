/*
 * Builds the session toolbar and ties its buttons to device commands, the main window's controller
 * and the shared AppState. Talkback and microphone each have a toggle button, a settings panel
 * shown in a popup, and a listener path back from that panel, so both routes end in updateTalkback
 * or updateMic, which send DeviceCommands. Save, report and exit act on AppState.testRegistry
 * through the main window. The device-monitor callbacks move AppState.audioMode between 1 and 2,
 * showing or hiding the talkback and microphone controls and the demo label to match.
 */
package unnamed;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Image;
import java.awt.Point;
import java.util.ArrayList;
import java.util.ResourceBundle;
import java.util.concurrent.Executors;

import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JToolBar;

public final class ControlToolBar extends JToolBar implements StateListener, MicListener, TalkbackListener {
    private final ToggleIconButton2 talkbackButton;
    public final ToggleIconButton2 micButton;
    private final ToggleIconButton2 teleaudiologyButton;
    private final CloseButton talkbackOptions;
    private final CloseButton micOptions;
    public final MicVolumePanel micSettings;
    private final TalkbackPanel talkbackSettings;
    private final JLabel demoLabel;
    private final MainWindow mainFrame;
    /**
     * Last value passed to setMode; updateTalkback sends it as the filter band.
     */
    private int mode;

    /**
     * Hides only the talkback and microphone toggles and their options buttons; the teleaudiology,
     * save, report and exit buttons stay visible.
     */
    public final void setControlsHidden(boolean hidden) {
        talkbackButton.setVisible(!hidden);
        micButton.setVisible(!hidden);
        talkbackOptions.setVisible(!hidden);
        micOptions.setVisible(!hidden);
    }

    /**
     * A new filter band is sent at once only if talkback is active and the mode really changed;
     * otherwise the value is just stored for the next updateTalkback. The talkback panel's channel
     * is kept equal to the mode either way.
     */
    public final void setMode(int mode) {
        if (this.mode != mode && talkbackButton.active) {
            DeviceCommands.setFilterBand(mode, talkbackSettings.getLevel());
        }
        this.mode = mode;
        this.talkbackSettings.channel = mode;
    }

    public ControlToolBar(MainWindow mainFrame) {
        this.mainFrame = mainFrame;
        setOpaque(false);
        add(Box.createHorizontalGlue());
        ResourceBundle messages = AppConfig.getInstance().messages;
        demoLabel = new JLabel(messages.getString("toolbar_demo_mode"));
        demoLabel.setFont(new Font("Segoe", Font.BOLD, 18));
        // The demo label starts visible only in audio mode 2; hideDemoLabel and the device
        // callbacks below change it later.
        demoLabel.setVisible(AppState.audioMode == 2);
        add(demoLabel);

        Executors.newSingleThreadScheduledExecutor();
        teleaudiologyButton = new ToggleIconButton2("teleaudiology_on.png", "toolbar_teleaudiology_off",
                "teleaudiology_off.png", "toolbar_teleaudiology_on");
        // Each click flips the button's active flag, redraws it through setActive and passes the
        // new value to the controller.
        teleaudiologyButton.addActionListener(e -> {
            boolean active = !teleaudiologyButton.active;
            teleaudiologyButton.setActive(active);
            mainFrame.controller.setTeleaudiology(active);
        });
        add(teleaudiologyButton);
        talkbackSettings = new TalkbackPanel();
        talkbackButton = new ToggleIconButton2("talkback_on.png", "toolbar_talkback_off",
                "talkback_off.png", "toolbar_talkback_on");
        // Besides the device command, the panel's button icon and talkbackOn flag are set, so the
        // popup shows the same state as the toolbar.
        talkbackButton.addActionListener(e -> {
            boolean active = !talkbackButton.active;
            talkbackButton.setActive(active);
            talkbackSettings.talkbackButton.setStateIcon(active);
            talkbackSettings.talkbackOn = active;
            updateTalkback(active);
        });
        // The panel reports its own toggles back through onTalkbackToggled, which updates this
        // toolbar's button and the device.
        talkbackSettings.talkbackListener = this;
        add(talkbackButton);
        ContentPopup talkbackPopup = new ContentPopup(talkbackSettings);
        talkbackOptions = new CloseButton(messages.getString("toolbar_talkback_options"));
        talkbackOptions.addActionListener(e -> {
            Point location = ControlToolBar.this.getLocationOnScreen();
            // The popup opens half the panel's preferred width plus 60 pixels left of the
            // toolbar's screen x, at the toolbar's screen y; with the toolbar at x 800 and a
            // 300-pixel panel it opens at x 590.
            talkbackPopup.showAt((int) location.getX() - talkbackSettings.getPreferredSize().width / 2 - 60,
                    (int) location.getY());
        });
        add(talkbackOptions);
        micSettings = new MicVolumePanel();
        micButton = new ToggleIconButton2("mic_on.png", "toolbar_mic_off",
                "mic_off.png", "toolbar_mic_on");
        // Same pattern as talkback: flip the flag, mirror it into the panel with setMicOn, then
        // apply it to the device.
        micButton.addActionListener(e -> {
            boolean active = !micButton.active;
            micButton.setActive(active);
            micSettings.setMicOn(active);
            updateMic(active);
        });
        micSettings.micListener = this;
        add(micButton);
        ContentPopup micPopup = new ContentPopup(micSettings);
        micOptions = new CloseButton(messages.getString("toolbar_mic_options"));
        micOptions.addActionListener(e -> {
            Point location = ControlToolBar.this.getLocationOnScreen();
            micPopup.showAt((int) location.getX() - micSettings.getPreferredSize().width / 2 - 60,
                    (int) location.getY());
        });
        add(micOptions);
        add(Box.createRigidArea(new Dimension(5, 0)));
        JButton saveButton = ControlToolBar.createButton("save_icon.png", messages, "tests_save");
        saveButton.addActionListener(e -> mainFrame.confirmSaveAndClose());
        add(saveButton);
        JButton reportButton = ControlToolBar.createButton("report_icon.png",
                messages, "report_generate");
        // Collects report sections in a fixed order: audiometry, high frequency, speech, auto,
        // then otoscopy. Each test group adds its key once, on its first series that has results.
        reportButton.addActionListener(e -> {
            ResourceBundle bundle = AppConfig.getInstance().messages;
            try {
                ArrayList<String> sections = new ArrayList<>();
                boolean hasAudiometry = false;
                ThresholdSeries[] results = AppState.testRegistry.audiometryTests;
                for (ThresholdSeries result : results) {
                    if (!result.results.isEmpty()) {
                        sections.add("test_audiometry");
                        hasAudiometry = true;
                        break;
                    }
                }
                results = AppState.testRegistry.highFrequencyTests;
                for (ThresholdSeries highFreq : results) {
                    // High-frequency results are reported only while
                    // AudiogramHelper.hasEqualCounts returns false.
                    if (!highFreq.results.isEmpty() && !AudiogramHelper.hasEqualCounts()) {
                        sections.add("test_high_frequency");
                        break;
                    }
                }
                results = AppState.testRegistry.speechTests;
                for (ThresholdSeries speechTest : results) {
                    if (!speechTest.results.isEmpty()) {
                        sections.add("test_speech");
                        break;
                    }
                }
                results = AppState.testRegistry.autoTests;
                for (ThresholdSeries autoTest : results) {
                    if (!autoTest.results.isEmpty()) {
                        sections.add("test_auto");
                        break;
                    }
                }
                // One of the two images is enough for the otoscopy section.
                if (AppState.testRegistry.audiogramImage != null
                        || AppState.testRegistry.tympanogramImage != null) {
                    sections.add("otoscopy");
                }
                // With nothing to report, an information dialog is shown and no report dialog is
                // built.
                if (sections.isEmpty()) {
                    JOptionPane.showMessageDialog(null, bundle.getString("tests_no_data"),
                            bundle.getString("information"), JOptionPane.INFORMATION_MESSAGE);
                    return;
                }
                // hasAudiometry tells the dialog whether the audiometry section was found; the
                // current test is marked not running around the dialog's creation.
                mainFrame.controller.setCurrentRunning(false);
                new ReportDialog(mainFrame, sections, hasAudiometry, false, false);
                mainFrame.controller.setCurrentRunning(true);
            } catch (Exception ex) {
                JOptionPane.showMessageDialog(null, ex.getMessage(),
                        bundle.getString("error"), JOptionPane.ERROR_MESSAGE);
            }
        });
        add(reportButton);
        JButton exitButton = ControlToolBar.createButton("exit_icon.png", messages, "session_close");
        exitButton.addActionListener(e -> {
            ResourceBundle bundle = AppConfig.getInstance().messages;
            String message = bundle.getString("close_confirm");
            String[] options;

            // Save & close is only offered when there are unsaved results. Result indexes are 0 cancel, 1
            // close and 2 save & close.
            if (AppState.testRegistry.needsSave()) {
                options = new String[]{bundle.getString("cancel"), bundle.getString("close"),
                        bundle.getString("save") + " & " + bundle.getString("close")};
            } else {
                options = new String[]{bundle.getString("cancel"), bundle.getString("close")};
            }
            // Option type -1 leaves the buttons entirely to the options array, with cancel as the
            // default. Cancel and closing the dialog return 0 and -1, which match no case, so
            // nothing happens.
            int result = JOptionPane.showOptionDialog(null, message,
                    bundle.getString("auris"), -1, JOptionPane.QUESTION_MESSAGE, null, options, options[0]);

            switch (result) {
                // Close without saving: in debug mode the client connections are closed and the
                // window disposed; otherwise the session is reset and the window stays open with
                // no tabs, a refreshed menu and a new title.
                case 1:
                    if (AppState.debugMode) {
                        try {
                            // A failure here is only printed, so the window is still disposed.
                            AppState.noahClient.closeAll();
                        } catch (Exception ex) {
                            System.out.println(ex.getMessage());
                        }
                        mainFrame.dispose();
                        return;
                    }

                    AudiogramHelper.resetSession();
                    mainFrame.controller.tabs.removeAll();
                    mainFrame.menuBar.refresh();
                    mainFrame.setTitle(AudiogramHelper.windowTitle());
                    break;
                // Save and close pauses the current test first. In debug mode the window is
                // disposed only if the upload succeeds; otherwise a successful save clears the
                // dirty flag and then does the same reset as plain close. When upload or save
                // returns false, nothing further happens.
                case 2:
                    mainFrame.controller.pauseCurrent();
                    if (AppState.debugMode) {
                        if (AudiogramHelper.uploadSession()) {
                            try {
                                AppState.noahClient.closeAll();
                            } catch (Exception ex) {
                                System.out.println(ex.getMessage());
                            }
                            mainFrame.dispose();
                            return;
                        }
                    } else if (AudiogramHelper.saveSession()) {
                        AppState.testRegistry.clearDirty();
                        AudiogramHelper.resetSession();
                        mainFrame.controller.tabs.removeAll();
                        mainFrame.menuBar.refresh();
                        mainFrame.setTitle(AudiogramHelper.windowTitle());
                    }
            }
        });
        add(exitButton);
        micButton.setVisible(true);
        mainFrame.deviceMonitor.stateListener = this;
    }

    /**
     * Only redraws the button as off; the controller is not told.
     */
    public final void resetTeleaudiology() {
        teleaudiologyButton.setActive(false);
    }

    public final void hideDemoLabel() {
        demoLabel.setVisible(false);
    }

    /**
     * Called from the microphone settings panel when it toggles the microphone; only the toolbar
     * button and the device are updated here, not the panel.
     */
    @Override
    public final void onMicToggled(boolean active) {
        micButton.setActive(active);
        updateMic(active);
    }

    /**
     * Talkback counterpart of onMicToggled, called from the talkback panel.
     */
    @Override
    public final void onTalkbackToggled(boolean active) {
        talkbackButton.setActive(active);
        updateTalkback(active);
    }

    /**
     * Builds an icon-only, non-focusable button whose tooltip comes from the message bundle; a
     * missing key makes getString throw MissingResourceException.
     */
    private static JButton createButton(String iconName, ResourceBundle messages, String tooltipKey) {
        JButton button = new JButton();
        button.setToolTipText(messages.getString(tooltipKey));
        button.setFocusable(false);
        button.setRequestFocusEnabled(false);
        Image iconImage = AudiogramHelper.loadIcon(iconName);
        button.setIcon(new ImageIcon(iconImage));
        return button;
    }

    /**
     * Does nothing while the microphone is already off; otherwise it turns button and panel off
     * and resets the device, leaving talkback as it is.
     */
    public final void stopAudio() {
        if (micSettings.micOn) {
            micButton.setActive(false);
            micSettings.setMicOn(false);
            DeviceCommands.resetDevice();
        }
    }

    /**
     * Turning the microphone on first pauses the running test, then sends the panel's volume,
     * headphone condition and channel mode; turning it off resets the device.
     */
    public final void updateMic(boolean active) {
        if (active) {
            mainFrame.controller.pauseCurrent();
            DeviceCommands.configureOutput(micSettings.volume, micSettings.headphoneCondition,
                    micSettings.channelMode);
        } else {
            DeviceCommands.resetDevice();
        }
    }

    /**
     * When on, it sends the stored mode as the filter band with the panel's level; when off, it
     * resets the filter.
     */
    private void updateTalkback(boolean active) {
        if (active) {
            DeviceCommands.setFilterBand(mode, talkbackSettings.getLevel());
        } else {
            DeviceCommands.resetFilter();
        }
    }

    /**
     * Ignored in debug mode. A non-standard device mode moves audio mode 1 to 2, and standard mode
     * moves 2 back to 1; any other audio mode value stays as it is. Controls are hidden only in
     * audio mode 1, which also clears every tab. For example, standard mode with audio mode 2
     * gives audio mode 1, hidden controls and no tabs.
     */
    @Override
    public final void onModeChanged(int mode) {
        if (!AppState.debugMode) {
            if (mode != DeviceMonitor.MODE_STANDARD && AppState.audioMode == 1) {
                AppState.audioMode = 2;
            } else if (mode == DeviceMonitor.MODE_STANDARD && AppState.audioMode == 2) {
                AppState.audioMode = 1;
            }
            boolean hidden = AppState.audioMode == 1;
            setControlsHidden(hidden);
            mainFrame.menuBar.refresh();
            if (hidden) {
                mainFrame.controller.tabs.removeAll();
            }
        }
    }

    /**
     * When the second device appears, audiometer setup runs on a new thread so this callback
     * returns at once. Success hides the demo label and rebuilds the tabs; failure shows it with
     * an error dialog. Either way the menu is refreshed and the current test is paused and
     * resumed. When the device goes away, the toolbar switches to demo audio mode 2 at once.
     */
    @Override
    public final void onSecondDeviceChanged(boolean present) {
        if (present) {
            new Thread(() -> {
                boolean initialized = mainFrame.initAudiometer(true);
                if (initialized) {
                    demoLabel.setVisible(false);
                    mainFrame.controller.updateTabs();
                } else {
                    demoLabel.setVisible(true);
                    ResourceBundle bundle = AppConfig.getInstance().messages;
                    JOptionPane.showMessageDialog(null, bundle.getString("setup_incorrect"),
                            bundle.getString("error"), JOptionPane.ERROR_MESSAGE);
                }
                mainFrame.menuBar.refresh();
                mainFrame.controller.pauseCurrent();
                mainFrame.controller.resumeCurrent();
            }).start();
        } else {
            demoLabel.setVisible(true);
            AppState.audioMode = 2;
            mainFrame.menuBar.refresh();
            mainFrame.controller.resumeCurrent();
        }
    }
}
