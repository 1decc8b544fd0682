/*
 * Builds the main menu bar with patient, test, settings and help menus, with labels taken from the
 * shared message bundle. The item actions call into the owning MainWindow and its controller. Many
 * of them call controller.setCurrentRunning(false) before creating a dialog and
 * setCurrentRunning(true) after its constructor returns. refresh() must be called when the session
 * or the audio state changes: it updates the window title and the enabled items from AppState. The
 * microphone and calibration dialogs open only after askPassword succeeds.
 */
package unnamed;

import java.awt.Desktop;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.IOException;
import java.nio.file.Paths;
import java.util.ResourceBundle;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JSeparator;
import javax.swing.KeyStroke;

/**
 * Accelerators use three modifiers to keep the same letters apart: Ctrl for patient actions, Shift
 * for tests and Alt for settings and help. For example, S means save with Ctrl, speech with Shift
 * and settings with Alt.
 */
public final class MainMenuBar extends JMenuBar {

    private final JMenuItem newItem;

    private final JMenuItem openItem;

    private final JMenuItem exportItem;

    private final JMenuItem importItem;

    private final JMenuItem audiometryItem;

    private final JMenuItem autoItem;

    private final JMenuItem highFrequencyItem;

    private final JMenuItem speechItem;

    private final JMenuItem otoscopeItem;

    private final JMenuItem decayItem;

    private final JMenuItem ablbItem;

    private final JMenuItem stengerItem;

    private final JMenuItem sisiItem;

    private final JMenuItem settingsItem;

    private final JMenuItem restoreItem;

    private final JMenuItem microphoneItem;

    private final JMenuItem calibrationItem;

    /**
     * Kept so that refresh can set the title; the constructor's lambdas capture the parameter
     * directly.
     */
    private final MainWindow app;

    public MainMenuBar(MainWindow app) {
        super();
        this.app = app;
        // Every label and dialog text below is looked up by key, and a missing key makes getString
        // throw while the menu is being built.
        ResourceBundle msg = AppConfig.getInstance().messages;
        JMenu patientMenu;
        JMenuItem saveItem;
        JMenuItem exitItem;

        add(patientMenu = new JMenu(msg.getString("menu_patients")));

        (newItem = new JMenuItem(msg.getString("new") + " ...")).addActionListener(e -> new NewPatientDialog(app, false));
        newItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_N, InputEvent.CTRL_DOWN_MASK));
        patientMenu.add(newItem);

        (openItem = new JMenuItem(msg.getString("open") + " ...")).addActionListener(e -> new PatientSelectDialog(app, false));
        openItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O, InputEvent.CTRL_DOWN_MASK));
        patientMenu.add(openItem);

        patientMenu.add(new JSeparator());

        (importItem = new JMenuItem(msg.getString("menu_import") + " ...")).addActionListener(e -> {
            // The controller stays paused only while the dialog's constructor is running. If the
            // constructor throws, setCurrentRunning(true) is never reached.
            app.controller.setCurrentRunning(false);
            new PatientManagerDialog();
            app.controller.setCurrentRunning(true);
        });
        importItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_I, InputEvent.CTRL_DOWN_MASK));
        patientMenu.add(importItem);

        (exportItem = new JMenuItem(msg.getString("menu_export") + " ...")).addActionListener(e -> {
            app.controller.setCurrentRunning(false);
            new PatientBrowserDialog();
            app.controller.setCurrentRunning(true);
        });
        exportItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_E, InputEvent.CTRL_DOWN_MASK));
        patientMenu.add(exportItem);

        patientMenu.add(new JSeparator());

        (saveItem = new JMenuItem(msg.getString("menu_save"))).addActionListener(e -> app.confirmSaveAndClose());
        saveItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, InputEvent.CTRL_DOWN_MASK));
        patientMenu.add(saveItem);

        (exitItem = new JMenuItem(msg.getString("menu_exit"))).addActionListener(e -> app.confirmExit());
        // Ctrl+X closes the application through confirmExit rather than acting as a cut shortcut.
        exitItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_X, InputEvent.CTRL_DOWN_MASK));
        patientMenu.add(exitItem);

        JMenu menu2 = new JMenu(msg.getString("tests"));
        add(menu2);

        (audiometryItem = new JMenuItem(msg.getString("test_audiometry"))).addActionListener(e -> app.controller.openTab("test_audiometry"));
        audiometryItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_A, InputEvent.SHIFT_DOWN_MASK));
        menu2.add(audiometryItem);

        (speechItem = new JMenuItem(msg.getString("test_speech"))).addActionListener(e -> app.controller.openTab("test_speech"));
        speechItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, InputEvent.SHIFT_DOWN_MASK));
        menu2.add(speechItem);

        (highFrequencyItem = new JMenuItem(msg.getString("test_high_frequency"))).addActionListener(e -> app.controller.openTab("test_high_frequency"));
        highFrequencyItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_H, InputEvent.SHIFT_DOWN_MASK));
        menu2.add(highFrequencyItem);

        (autoItem = new JMenuItem(msg.getString("test_auto"))).addActionListener(e -> app.controller.openTab("test_auto"));
        autoItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_U, InputEvent.SHIFT_DOWN_MASK));
        menu2.add(autoItem);

        (otoscopeItem = new JMenuItem(msg.getString("otoscope"))).addActionListener(e -> app.controller.openTab("otoscope"));
        otoscopeItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O, InputEvent.SHIFT_DOWN_MASK));
        menu2.add(otoscopeItem);

        (decayItem = new JMenuItem(msg.getString("test_decay"))).addActionListener(e -> {

        });
        decayItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_D, InputEvent.SHIFT_DOWN_MASK));
        menu2.add(decayItem);
        decayItem.setEnabled(false);

        (ablbItem = new JMenuItem(msg.getString("test_ablb"))).addActionListener(e -> {

        });
        ablbItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_B, InputEvent.SHIFT_DOWN_MASK));
        menu2.add(ablbItem);
        ablbItem.setEnabled(false);

        (stengerItem = new JMenuItem(msg.getString("test_stenger"))).addActionListener(e -> {

        });
        stengerItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_T, InputEvent.SHIFT_DOWN_MASK));
        menu2.add(stengerItem);
        stengerItem.setEnabled(false);

        (sisiItem = new JMenuItem(msg.getString("test_sisi"))).addActionListener(e -> {

        });
        sisiItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_I, InputEvent.SHIFT_DOWN_MASK));
        menu2.add(sisiItem);
        sisiItem.setEnabled(false);

        JMenu settingsMenu = new JMenu(msg.getString("setting"));
        add(settingsMenu);

        (settingsItem = new JMenuItem(msg.getString("setting"))).addActionListener(e -> {
            app.controller.setCurrentRunning(false);
            new SettingsDialog(app);
            app.controller.setCurrentRunning(true);
        });
        settingsItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, InputEvent.ALT_DOWN_MASK));
        settingsMenu.add(settingsItem);

        (restoreItem = new JMenuItem(msg.getString("restore"))).addActionListener(e -> {
            app.controller.setCurrentRunning(false);
            // The dialog is created only after a Yes answer; No or closing the prompt still
            // resumes the controller on the next line.
            if (JOptionPane.showConfirmDialog(null, msg.getString("cali_restore"), msg.getString("information"), JOptionPane.YES_NO_OPTION)
                    == JOptionPane.YES_OPTION) {
                new RestoreDialog();
            }
            app.controller.setCurrentRunning(true);
        });
        restoreItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_R, InputEvent.ALT_DOWN_MASK));
        settingsMenu.add(restoreItem);

        (microphoneItem = new JMenuItem(msg.getString("microphone"))).addActionListener(e -> {
            app.controller.setCurrentRunning(false);
            if (askPassword(msg)) {
                ControlToolBar toolBar;
                // When the microphone is on, the toolbar button and the microphone are both
                // switched off before calibration opens, so the calibration dialog starts with the
                // microphone off.
                if ((toolBar = (app.controller.toolBar)).micSettings.micOn) {
                    toolBar.micButton.setActive(false);
                    toolBar.updateMic(false);
                }
                new CalibrationDialog2(app);
            }
            app.controller.setCurrentRunning(true);
        });
        microphoneItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_M, InputEvent.ALT_DOWN_MASK));
        settingsMenu.add(microphoneItem);

        (calibrationItem = new JMenuItem(msg.getString("calibration"))).addActionListener(e -> {
            app.controller.setCurrentRunning(false);
            if (askPassword(msg)) {
                new CalibrationDialog(app);
            }
            app.controller.setCurrentRunning(true);
        });
        calibrationItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.ALT_DOWN_MASK));
        settingsMenu.add(calibrationItem);

        JMenu helpMenu = new JMenu(msg.getString("menu_help"));

        add(helpMenu);

        JMenuItem userGuideItem;
        (userGuideItem = new JMenuItem(msg.getString("user_guide") + " ...")).addActionListener(e -> {
            // Looks for the guide in the current working directory, not beside the program's
            // files, so the result depends on where the application was started.
            File manual = new File(Paths.get("").toAbsolutePath().toFile(), "User Guide.pdf");
            try {
                if (Desktop.isDesktopSupported()) {
                    Desktop.getDesktop().open(manual);
                } else {
                    // If the Desktop API is missing, the Windows rundll32 file handler opens the
                    // file with its associated program instead.
                    Runtime.getRuntime().exec("rundll32 url.dll,FileProtocolHandler " + manual);
                }
            } catch (IOException e1) {
                // On an IOException from either opening path, these image scaling and
                // interpolation settings are stored as system properties, then the in-application
                // UserGuideDialog shows the same file.
                System.getProperties().put("org.icepdf.core.imageReference", "smoothScaled");
                System.getProperties().put("org.icepdf.core.screen.interpolation",
                        "VALUE_INTERPOLATION_BICUBIC");
                new UserGuideDialog(manual);
            }
        });
        userGuideItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_U, InputEvent.ALT_DOWN_MASK));
        helpMenu.add(userGuideItem);

        helpMenu.add(new JSeparator());

        JMenuItem aboutItem;
        (aboutItem = new JMenuItem(msg.getString("menu_about") + " ...")).addActionListener(e -> new LabelDialog());
        aboutItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_A, InputEvent.ALT_DOWN_MASK));
        helpMenu.add(aboutItem);
    }

    /**
     * Depends on AppState being up to date, so call it after the session or the audio mode
     * changes.
     */
    public final void refresh() {
        app.setTitle(AudiogramHelper.windowTitle());
        setItemsEnabled(AppState.session != null);
    }

    private void setItemsEnabled(boolean enabled) {
        // Audio mode 2 enables all four test items whatever the channel flags say. Otherwise,
        // channelEnabled indexes 0 to 3 control audiometry, speech, high frequency and auto in
        // that order. An item is enabled only while a session exists.
        audiometryItem.setEnabled((AppState.audioMode == 2
                || AppState.channelEnabled[0]) && enabled);
        speechItem.setEnabled((AppState.audioMode == 2
                || AppState.channelEnabled[1]) && enabled);
        highFrequencyItem.setEnabled((AppState.audioMode == 2
                || AppState.channelEnabled[2]) && enabled);
        autoItem.setEnabled((AppState.audioMode == 2
                || AppState.channelEnabled[3]) && enabled);

        // New and Open are usable only when no session is open. In debug mode this step is
        // skipped, so they keep their current state.
        if (!AppState.debugMode) {
            newItem.setEnabled(!enabled);
            openItem.setEnabled(!enabled);
        }

        // These three items depend only on the audio mode, not on whether a session exists; mode 1
        // disables them.
        restoreItem.setEnabled(AppState.audioMode != 1);
        microphoneItem.setEnabled(AppState.audioMode != 1);
        calibrationItem.setEnabled(AppState.audioMode != 1);
    }

    /**
     * Asks the user for a password and validates it against the known value.
     *
     * @param msg the resource bundle used for message dialog texts
     * @return {@code true} if the correct password was entered
     */
    private static boolean askPassword(ResourceBundle msg) {
        final String validPassword = "PASSWORD_PLACEHOLDER";

        // The FocusOnAddListener gives the field keyboard focus once the dialog shows it, so the
        // user can type at once.
        JPasswordField field = new JPasswordField();
        field.addAncestorListener(new FocusOnAddListener());

        if (JOptionPane.showConfirmDialog(null, field, msg.getString("menu_password"),
                JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE) == JOptionPane.OK_OPTION) {
            // The comparison ignores case. A wrong entry shows a message and returns false, while
            // Cancel or closing the dialog returns false without a message.
            if (validPassword.equalsIgnoreCase(new String(field.getPassword()))) {
                return true;
            }

            JOptionPane.showMessageDialog(null, msg.getString("menu_password_wrong"),
                    msg.getString("information"), JOptionPane.INFORMATION_MESSAGE);
        }

        return false;
    }
}
