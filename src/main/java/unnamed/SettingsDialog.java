/*
 * Runs the modal settings window: a header, a side menu, an options area, save and close buttons,
 * and one page object per settings group, most of them built with a reference to this dialog.
 * Pages edit the dialog's public working fields or their own widgets. saveSettings reads both back
 * into AppState.settings, persists them, stores the user account list as JSON in Preferences, and
 * sends the output mode to the device. Page listeners set settingsChanged on edits, and closing
 * the window goes through closeDialog, which asks whether to save only when that flag is set.
 */
package unnamed;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.util.ArrayList;
import java.util.ResourceBundle;
import java.util.prefs.Preferences;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

public final class SettingsDialog extends JDialog {

    private LabelPanel2 headerPanel;
    private SettingsMenuPanel sideMenu;
    public final OptionsPanel detailPanel;

    /**
     * Pages built in the constructor; saveSettings reads its results through these references.
     */
    final OutputModePanel generalPanel;
    final SignalTimingPanel displayPanel;
    final CalibrationPanel layoutPanel;
    final WarblePanel qualityPanel;
    final ToneSettingsPanel gainPanel;
    final DirectionPanel directionPanel;
    final GraphSettingsPanel rollPanel;
    final FrequencyPanel frequencyPanel;
    final EmailSettingsPanel logoPanel;
    final ReportSettingsPanel watermarkPanel;
    final TelemetryPanel infoPanel;
    final UserAccountsPanel usersPanel;
    final OtoscopePanel dataPanel;
    final NalStandardPanel extraPanel;

    private JButton saveButton;
    private JButton closeButton;
    // Working copies of the stored settings that the pages edit. The names are the dialog's own;
    // the Settings field each one copies (and saveSettings writes back) is on the right.
    public int sampleWidth = AppState.settings.outputMode;
    public int sampleHeight = AppState.settings.signalOn;
    public int sampleDepth = AppState.settings.signalOff;
    public int sampleRate = AppState.settings.warble;
    public int channelCount = AppState.settings.warblePeriod;
    public double zoomFactor = AppState.settings.vuMeterCalibration;
    public int gainLow = AppState.settings.frequency;
    public int gainHigh = AppState.settings.db;
    public int gainMid = AppState.settings.maskingDb;
    public int gainTop = AppState.settings.ear;
    public int gainBottom = AppState.settings.highFrequency;
    public boolean upDirection = AppState.settings.dbArrowUpUp;
    public int rollOffset = AppState.settings.noGraphWindows;
    /**
     * Filled in the constructor with a copy of the stored autoFreqs, so FrequencyPanel edits this
     * array and the stored one changes only on save.
     */
    public int[] frequencies;
    /**
     * saveSettings does not use these final copies; it reads those values straight from the email
     * and report pages' widgets.
     */
    public final boolean logoEnabled = AppState.settings.autoEmail;
    public final String logoFile = AppState.settings.autoSmtpServer;
    public final String logoText = AppState.settings.autoSmtpPort;
    public final String logoPosition = AppState.settings.autoSecurity;
    public final String logoTextSize = AppState.settings.autoUser;
    public final String logoFont = AppState.settings.autoPass;
    public final String logoFontSize = AppState.settings.autoReferral;
    public final boolean watermarkEnabled = AppState.settings.displayReportHeading;
    public final String watermarkFile = AppState.settings.companyLogoFile;
    public final String watermarkText = AppState.settings.companyName;
    public final String watermarkFont = AppState.settings.companyAddress;
    public final String watermarkSize = AppState.settings.companyPhone;
    public final String watermarkPosition = AppState.settings.companyFax;
    public final String watermarkColorName = AppState.settings.companyWebsite;
    public final Color watermarkColor = new Color(AppState.settings.headingColor);
    public final String watermarkOpacityText = AppState.settings.headingFont;
    public int watermarkOpacity = AppState.settings.otoscopeTimeout;
    public boolean showInfo = AppState.settings.otoscopeImageExport;
    public boolean showUsers = AppState.settings.otoscopeMode;
    public boolean highFrequencies = AppState.settings.nalExtended;
    /**
     * A working copy built from the stored profile; saveSettings stores a new ConfigEntry made
     * from it.
     */
    private ConfigEntry profile;
    /**
     * Set by page listeners on any edit and cleared at the start of saveSettings; closeDialog
     * prompts only while it is true.
     */
    boolean settingsChanged = false;
    private MainWindow owner;

    @SuppressWarnings("OverridableMethodCallInConstructor")
    public SettingsDialog(final MainWindow owner) {
        this.setIconImages(AudiogramUtil.getIcons());
        final JPanel panel;
        this.owner = owner;
        this.setBounds(50, 100, 600, 645);
        this.getContentPane().setLayout(new BorderLayout());
        this.getRootPane().putClientProperty("FlatLaf.fullWindowContent", Boolean.TRUE);

        this.addWindowListener(new SettingsCloseListener(this));
        profile = new ConfigEntry(AppState.settings.profile);
        headerPanel = new LabelPanel2(AppConfig.getInstance().messages.getString("setting"), this.getBackground());
        this.getContentPane().add(headerPanel, BorderLayout.NORTH);
        sideMenu = new SettingsMenuPanel(this);
        sideMenu.setPreferredSize(new Dimension(260, 450));
        this.getContentPane().add(sideMenu, BorderLayout.WEST);
        detailPanel = new OptionsPanel(this);
        detailPanel.setPreferredSize(new Dimension(320, 450));
        this.getContentPane().add(detailPanel, BorderLayout.EAST);
        panel = new JPanel();
        panel.setLayout(new FlowLayout(FlowLayout.RIGHT));
        this.getContentPane().add(panel, BorderLayout.SOUTH);
        saveButton = new RoundButton("save", 90, 25);
        panel.add(saveButton);
        saveButton.addActionListener((event) -> saveSettings());

        closeButton = new RoundButton("close", 90, 25);
        panel.add(closeButton);
        closeButton.addActionListener((event) -> closeDialog());

        // Must run before the pages are built, since pages such as FrequencyPanel read this array
        // in their own constructors.
        this.frequencies = new int[AppState.settings.autoFreqs.length];
        System.arraycopy(AppState.settings.autoFreqs, 0, frequencies, 0, this.frequencies.length);
        generalPanel = new OutputModePanel(this);
        displayPanel = new SignalTimingPanel(this);
        layoutPanel = new CalibrationPanel(this);
        qualityPanel = new WarblePanel(this);
        gainPanel = new ToneSettingsPanel(this);
        directionPanel = new DirectionPanel(this);
        rollPanel = new GraphSettingsPanel(this);
        frequencyPanel = new FrequencyPanel(this);
        logoPanel = new EmailSettingsPanel(this);
        watermarkPanel = new ReportSettingsPanel(this);
        infoPanel = new TelemetryPanel();
        // No account page in debug mode; saveSettings skips the account step under the same flag.
        usersPanel = AppState.debugMode ? null : new UserAccountsPanel();
        dataPanel = new OtoscopePanel(this);
        extraPanel = new NalStandardPanel(this);

        this.setModal(true);
        this.setResizable(false);
        // The close box then does nothing by itself, so closing goes through SettingsCloseListener
        // and closeDialog's save prompt.
        this.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        this.setLocationRelativeTo(null);
        // Because the dialog is modal, this call blocks until the dialog is disposed, so the
        // constructor returns only after the window closes.
        this.setVisible(true);
    }

    /**
     * Answering no, or dismissing the prompt, disposes without saving; with no unsaved changes it
     * disposes at once.
     */
    final void closeDialog() {
        final ResourceBundle bundle;
        final String saveString;

        bundle = AppConfig.getInstance().messages;
        saveString = bundle.getString("sett_save");
        if (settingsChanged && JOptionPane.showConfirmDialog(null, saveString,
                bundle.getString("setting"), JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
            saveSettings();
        }
        dispose();
    }

    private void saveSettings() {
        ResourceBundle bundle = AppConfig.getInstance().messages;
        try {
            // Cleared before any write, so a later close will not prompt again for these edits
            // whether or not the save below succeeds.
            settingsChanged = false;
            // Values come from page methods, from this dialog's working fields reached through the
            // pages, and directly from page widgets.
            AppState.settings.outputMode = generalPanel.getOutputMode();
            AppState.settings.signalOn = displayPanel.readTime(true);
            AppState.settings.signalOff = displayPanel.readTime(false);
            AppState.settings.warble = qualityPanel.getFrequency();
            AppState.settings.warblePeriod = qualityPanel.getPeriod();
            AppState.settings.vuMeterCalibration = layoutPanel.settings.zoomFactor;
            AppState.settings.frequency = gainPanel.settings.gainLow;
            AppState.settings.highFrequency = gainPanel.settings.gainBottom;
            AppState.settings.db = gainPanel.settings.gainHigh;
            AppState.settings.maskingDb = gainPanel.settings.gainMid;
            AppState.settings.ear = gainPanel.settings.gainTop;
            AppState.settings.noGraphWindows = rollPanel.settings.rollOffset;
            AppState.settings.dbArrowUpUp = directionPanel.settings.upDirection;
            // getFrequencies already stores a copy in autoFreqs; this assigns that same copy
            // again.
            AppState.settings.autoFreqs = frequencyPanel.getFrequencies();
            AppState.settings.autoEmail = logoPanel.sendEmailBox.isSelected();
            AppState.settings.autoSmtpServer = logoPanel.smtpServerField.getText();
            AppState.settings.autoSmtpPort = logoPanel.smtpPortField.getText();
            AppState.settings.autoSecurity = logoPanel.getEncryption();
            AppState.settings.autoUser = logoPanel.usernameField.getText();
            AppState.settings.autoPass = logoPanel.getPassword();
            AppState.settings.autoReferral = logoPanel.referralField.getText();
            AppState.settings.displayReportHeading = watermarkPanel.headingRadio.isSelected();
            AppState.settings.companyLogoFile = watermarkPanel.logoPath;
            AppState.settings.companyName = watermarkPanel.nameField.getText();
            AppState.settings.companyAddress = watermarkPanel.addressField.getText();
            AppState.settings.companyPhone = watermarkPanel.telField.getText();
            AppState.settings.companyFax = watermarkPanel.faxField.getText();
            AppState.settings.companyWebsite = watermarkPanel.webField.getText();
            AppState.settings.headingColor = watermarkPanel.color.getRGB();
            AppState.settings.headingFont = watermarkPanel.fontName;
            AppState.settings.profile = new ConfigEntry(profile);
            AppState.settings.otoscopeMode = showUsers;
            AppState.settings.otoscopeTimeout = watermarkOpacity;
            AppState.settings.otoscopeImageExport = showInfo;
            AppState.settings.nalExtended = highFrequencies;
            // Settings are persisted here, before the account and device steps, so a failure in
            // those steps leaves the settings saved even though the dialog reports an error.
            AppState.settings.save();
            if (!AppState.debugMode) {
                final ArrayList currentList = usersPanel.copyAccounts();
                // Both lists need at least one entry, or get(0) throws and the catch reports a
                // save error. PatientDatabase.changeKey is called with the new first value only
                // when it differs from the old one, and before the list is replaced.
                if (!AppState.pendingList.get(0).value
                        .equals(((StringPair) currentList.get(0)).value)) {
                    PatientDatabase.changeKey(((StringPair) currentList.get(0)).value);
                }
                AppState.pendingList = currentList;
                final GsonBuilder builder;
                final Gson gson;
                final JsonArray jsonArray;

                builder = new GsonBuilder();
                gson = builder.create();
                // The whole account list is serialised with default Gson settings and stored as
                // one JSON array string under the "users" key of the user preferences node for
                // MainWindow's package.
                jsonArray = (gson.toJsonTree(AppState.pendingList)).getAsJsonArray();
                Preferences.userNodeForPackage(MainWindow.class).put(
                        "users", jsonArray.toString());
            }
            // Sent after saving, so the device gets the mode just stored.
            DeviceCommands.setOutputMode(AppState.settings.outputMode);
            DeviceCommands.setOutputRouting(2, 2, AppState.settings.outputMode);
            JOptionPane.showMessageDialog(null, bundle.getString("session_save_completed"),
                    bundle.getString("information"), JOptionPane.INFORMATION_MESSAGE);
            // Reached only when every step above succeeded; it refreshes the main window's tabs.
            owner.controller.refreshTabs();
        } catch (final Exception exception) {
            System.out.println(exception.getMessage());
            System.out.println(exception);
            JOptionPane.showMessageDialog(null, bundle.getString("sett_save_error"),
                    bundle.getString("error"), JOptionPane.ERROR_MESSAGE);
        }
    }
}
