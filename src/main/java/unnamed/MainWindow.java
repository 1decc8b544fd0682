/*
 * Singleton main frame that drives startup, saving and shutdown; most shared state lives in static
 * AppState fields. The constructor creates the device object, the tab panel and the menu bar, then
 * initData starts device detection on a background thread. Meanwhile it either imports the current
 * patient through the Noah client (debugMode) or loads local users, opens the database and asks
 * for a login, then loads speech test lists and calibration data. initAudiometer opens the device,
 * checks licence and chip data, enables channels from flag bits and warns about calibration
 * expiry. confirmSaveAndClose and confirmExit ask before saving, and shutdown silences and closes
 * the device, then ends the JVM.
 */
package unnamed;

import com.google.gson.Gson;

import evertone.tests.otoscope.OtoscopeHolder;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Image;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.ResourceBundle;
import java.util.prefs.Preferences;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import noah.Noah;
import noah.Patient;

import org.json.JSONArray;
import org.natty.DateGroup;
import org.natty.Parser;
import org.sqlite.SQLiteException;

public class MainWindow extends JFrame {

    /**
     * Tab panel shared with the detection thread, which restarts and refreshes its tabs once the
     * device is ready.
     */
    public final TestTabsPanel controller;

    public final MainMenuBar menuBar;
    /**
     * Created in the field initializer, before the constructor body runs, so the detection thread
     * can always read its mode.
     */
    public final DeviceMonitor deviceMonitor = new DeviceMonitor();
    
    private static MainWindow instance = null;
    
    /**
     * The instance is created on the first call, and that call runs the whole startup sequence,
     * since the constructor calls initData.
     */
    public static MainWindow getInstance() {
        if (instance == null) {
            instance = new MainWindow();
        }
        return instance;
    }

    private MainWindow() {    
        // Routes JavaCPP logging through SLF4J; set first so it is in place before anything below
        // loads those classes.
        System.getProperties().put("org.bytedeco.javacpp.logger", "slf4j");
              
        // The device object has to exist before initData starts the detection thread, which opens
        // it.
        AppState.audiometer = new AurisDevice();
            
        // The tab panel and menu bar are built before initData because the detection thread and
        // the debug startup path both use them.
        controller = new TestTabsPanel(this);
        menuBar = new MainMenuBar(this);

        initData();

        // Closing the frame does nothing by itself; WindowCloseHandler gets the close event
        // instead.
        setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);    
        addWindowListener(new WindowCloseHandler(this));
       
        pack();
    }

    public final void initWindow() {

        /* files-------------------------------------------------------------------------------------------- */

        setIconImages(AudiogramUtil.getIcons());

        /* header------------------------------------------------------------------------------------------- */

        getRootPane().putClientProperty("JRootPane.titleBarBackground", UiConstants.paleColor);
        getRootPane().putClientProperty("JRootPane.titleBarForeground", UiConstants.textColor);
        setTitle("Auris");

        /* main panel-------------------------------------------------------------------------------------------- */

        Image img = AudiogramHelper.loadIcon(Settings.getInstance().otoscopeMode ? "auris-otoscope-background.png" : "auris_logo_background.png");
        int w = img.getWidth(null) / 2;
        int h = img.getHeight(null) / 2;

        JPanel mainPanel = new ImagePanel2(new BorderLayout(), img, w, h);
        mainPanel.setBackground(UiConstants.paleColor);
        setContentPane(mainPanel);

        setJMenuBar(menuBar);
        mainPanel.add(controller, BorderLayout.CENTER);

        // set the dimensions of the application
        setSize(new Dimension(1230, 860));
        // pack resizes the frame to its preferred size, replacing the size set just before it; the
        // minimum size is applied once the frame is visible.
        pack();
        setVisible(true);
        setMinimumSize(new Dimension(1280, 860));

        // maximize after showing
        int state = getExtendedState();
        // OR-ing keeps any other state bits while adding the maximized state, and it is applied
        // after setVisible so the frame is already showing.
        state |= JFrame.MAXIMIZED_BOTH;
        setExtendedState(state);
    }

    /**
     * Asks whether to save only when the registry reports unsaved data; otherwise it just reports
     * that there is nothing new.
     */
    public final void confirmSaveAndClose() {
        ResourceBundle messages = AppConfig.getInstance().messages;    
        if (AppState.testRegistry.needsSave()) {
            Object[] options = {messages.getString("cancel"), messages.getString("save")};
            int result = JOptionPane.showOptionDialog(null, messages.getString("test_save"), messages.getString("auris"),
                    JOptionPane.DEFAULT_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, options[0]);
            // Options are Cancel at index 0 and Save at index 1; closing the pane returns -1,
            // which saves nothing.
            if (result == 1) {
                // The current test is paused before saving; data is saved locally in normal mode
                // and uploaded in debug mode.
                controller.pauseCurrent();
                if (!AppState.debugMode) {
                    if (AudiogramHelper.saveSession()) {
                        // The dirty flag is cleared only after a successful save, so a failed save
                        // leaves the next prompt in place.
                        AppState.testRegistry.clearDirty();
                    }
                } else {
                    if (AudiogramHelper.uploadSession()) {
                        AppState.testRegistry.clearDirty();
                    }
                }
            }
        } else {
            JOptionPane.showConfirmDialog(null, messages.getString("session_no_new_data"), messages.getString("auris"),
                    JOptionPane.DEFAULT_OPTION, JOptionPane.INFORMATION_MESSAGE, null);
        }
    }

    public final void confirmExit() {
        ResourceBundle messages = AppConfig.getInstance().messages;    
        String message;
        String[] options;

        // With unsaved data there is a third option, Save and Exit, at index 2; otherwise only
        // Cancel (0) and Exit (1) are offered.
        if (AppState.testRegistry.needsSave()) {
            options = new String[]{
                messages.getString("cancel"),
                messages.getString("menu_exit"),
                messages.getString("save") + " & " + messages.getString("menu_exit")
            };
            message = messages.getString("test_save");
        } else {
            options = new String[]{
                messages.getString("cancel"),
                messages.getString("menu_exit")
            };
            message = messages.getString("menu_quit");
        }
        
        int result = JOptionPane.showOptionDialog(null, message, messages.getString("auris"),
                JOptionPane.DEFAULT_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, options[0]);

        // Exit at index 1 shuts down without saving; Cancel or closing the pane (0 or -1) leaves
        // the window open.
        if (result == 1) {
            shutdown();
            return;
        }

        // Save and Exit shuts down only when the save or upload succeeds, so a failed save keeps
        // the application running.
        if (result == 2) {
            if (!AppState.debugMode) {
                if (AudiogramHelper.saveSession()) {
                    shutdown();
                }
            } else {
                if (AudiogramHelper.uploadSession()) {
                    shutdown();
                }
            }
        }
    }



    private void initData() {   

        // Detection runs off the constructing thread, with up to two tries through initAudiometer.
        // On success the demo label is hidden and the tabs are rebuilt. On failure, if the device
        // monitor still sees some mode, the toolbar controls are hidden and audioMode is set to 1.
        Thread detectThread = new Thread(() -> {
            if (initAudiometer(true)) {
                controller.toolBar.hideDemoLabel();
                controller.restartTabs();
                controller.refreshTabs();
            } else {
                if (deviceMonitor.mode != DeviceMonitor.MODE_NONE) {
                    controller.toolBar.setControlsHidden(true);
                    AppState.audioMode = 1;
                    controller.toolBar.hideDemoLabel();
                }
            }
        });
        detectThread.start();

        // Only the constructing thread sleeps here; detection keeps running on its own thread.
        if (AppConfig.getInstance().kiosk) {
            // delay 4 sec
            try {
                Thread.sleep(4000);
            } catch (InterruptedException ignore) {
            }
        }

        try {

            ResourceBundle messages = AppConfig.getInstance().messages;
            
            /*--------------- init Remote Devices -------------------*/
            String remoteDevicesFilename = "RemoteDevices.xml";

            // The remote device list is optional and is read only when its file exists.
            if (AudiogramHelper.fileExists(remoteDevicesFilename)) {    
                TeleaudiologyController.loadDeviceConfig(remoteDevicesFilename);
            }

            /*--------------- init LoginDialog-------------------*/
            Preferences prefs = Preferences.userNodeForPackage(MainWindow.class);

            if (AppState.debugMode) {
                // noah connection and current patient

                MainWindow mainWindow = this;
                ResourceBundle noahMessages = AppConfig.getInstance().messages;

                try {
                    try {
                        // If connecting fails, shutdown ends the JVM through System.exit, so the
                        // patient lookup below is never reached with a missing client.
                        AppState.noahClient = new Noah(mainWindow);
                        AppState.noahClient.init();
                    } catch (Exception ex) {
                        JOptionPane.showMessageDialog(null, noahMessages.getString("noah_connect_failed"), noahMessages.getString("error"), JOptionPane.ERROR_MESSAGE);
                        mainWindow.shutdown();
                    }

                    Patient noahPatient = AppState.noahClient.getCurrentPatient();
                    // A missing patient, or one whose first and last names are both blank, ends
                    // the application; the assert below therefore holds whenever it is reached.
                    if (noahPatient == null || (noahPatient.FirstName.trim().isEmpty() && noahPatient.LastName.trim().isEmpty())) {
                        JOptionPane.showMessageDialog(null, noahMessages.getString("noah_patient_not_selected"), noahMessages.getString("error"), JOptionPane.ERROR_MESSAGE);
                        mainWindow.shutdown();
                    }
                    AppState.session = new Patient3();
                    assert noahPatient != null;

                    AppState.session.firstName = noahPatient.FirstName;
                    AppState.session.lastName = noahPatient.LastName;

                    SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");

                    
                    System.out.println("init noah");
                    
                    
                    // natty parses the free-form birth date, and the first date of the first group
                    // is formatted as dd/MM/yyyy. If nothing parses, get(0) throws and dateOfBirth
                    // becomes empty.
                    try{
                        Parser parser = new Parser();
                        List<DateGroup> groups = parser.parse(noahPatient.BirthDate);

                        String value = format.format(groups.get(0).getDates().get(0));

                        String date = value;

                        AppState.session.dateOfBirth = !date.equals("01/01/01") ? date : "";
                    }
                	catch (Exception e) {
                        AppState.session.dateOfBirth = "";
                    }	
                    
                    System.out.println("noahPatient.BirthDate: " + noahPatient.BirthDate);
                    System.out.println("currentPatient.dateOfBirth: " + AppState.session.dateOfBirth);
                                        
                    // Contact fields are copied as they are from the Noah patient into the
                    // session.
                    AppState.session.email = noahPatient.Email;
                    AppState.session.addressLine1 = noahPatient.Address1;
                    AppState.session.addressLine2 = noahPatient.Address2;
                    AppState.session.telephone = noahPatient.MobileTelephone;
                
                
                } catch (Exception ex) {
                    System.out.println("Exception: " + ex.getMessage());
                    JOptionPane.showMessageDialog(null, noahMessages.getString("noah_get_data_failed"), noahMessages.getString("error"), JOptionPane.ERROR_MESSAGE);
                    mainWindow.shutdown();
                }
            
            } 
            else {

                // users stored in the preferences node for this package
                String users = prefs.get("users", null);
                ArrayList<StringPair> passwords;
                Gson gson = new Gson();

                if (users != null) {
                    JSONArray jsonArray = new JSONArray(users);
                    passwords = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        StringPair entity = gson.fromJson(jsonArray.getJSONObject(i).toString(), StringPair.class);
                        passwords.add(entity);
                    }

                } else {
                    // default admin entry with empty password
                    passwords = new ArrayList<>();
                    // Without stored users a single admin entry with an empty value is used.
                    passwords.add(new StringPair(messages.getString("sett_sec_admin"), ""));
                }

                AppState.pendingList = passwords;

                /*--------------- init database -------------------*/
                String encryptionPassword = passwords.get(0).value;

                // The data directory is resolved against the working directory; mkdir creates only
                // that one level and its result is not checked.
                File dirData = new File("../Auris Data/");
                if (!dirData.isDirectory()) {
                    dirData.mkdir();
                }

                // One retry: on an SQLiteException the connection is closed and opened again, and
                // a second failure goes to the outer catch, which shows the init error.
                try {
                    PatientDatabase.openDatabase(encryptionPassword);
                } catch (SQLiteException ex) {
                    // close and retry once
                    System.out.println(ex);
                    PatientDatabase.connection.close();
                    PatientDatabase.openDatabase(encryptionPassword);
                }

                /*--------------- init Login-------------------*/
                if (!passwords.get(0).value.isEmpty()) {
                    LoginDialog login = new LoginDialog(this);
                    login.setVisible(true);
                    if (!login.loggedIn) {
                        shutdown();
                    }
                }
                
            }

            /*--------------- settings -------------------*/
            AppState.settings = Settings.getInstance();

            /*--------------- init sound test list -------------------*/
            String[] groups = AudiogramHelper.listSubdirectories("speech");
            // One slot per speech subdirectory plus one extra; for example, three subdirectories
            // give four labels, and index 3 is the live-speech label set after the loop.
            AppState.configuration = new TestSlots(groups.length + 1);

            for (int i = 0; i < groups.length; i++) {

                AppState.configuration.labels[i] = groups[i];

                // Each mono wav uses its sibling xml when one exists. For example, list1.wav is
                // described by list1.xml; otherwise a WordList named list1, from the text before
                // the first dot, points at the wav itself.
                String pathMono = AudiogramHelper.speechFilePath(groups[i], "mono");
                String[] filesMono = AudiogramHelper.listFiles(pathMono, "wav");
                for (String fileName : filesMono) {
                    String path = pathMono + File.separator + fileName.replace(".wav", ".xml");
                    if (AudiogramHelper.fileExists(path)) {
                        // load existing
                        AppState.configuration.slots[i].firstLists.add(LevelPair.loadSpeechTest(path));
                    } else {
                        // no xml description - build from the wav file
                        WordList wordList = new WordList();
                        wordList.name = fileName.substring(0, fileName.indexOf("."));
                        wordList.filePath = pathMono + File.separator + fileName;
                        AppState.configuration.slots[i].firstLists.add(wordList);
                    }
                }

                // Stereo files follow the same rule but fill secondLists instead of firstLists.
                String pathStereo = AudiogramHelper.speechFilePath(groups[i], "stereo");
                String[] filesStereo = AudiogramHelper.listFiles(pathStereo, "wav");
                for (String fileName : filesStereo) {
                    String path = pathStereo + File.separator + fileName.replace(".wav", ".xml");
                    if (AudiogramHelper.fileExists(path)) {
                        // load existing
                        AppState.configuration.slots[i].secondLists.add(LevelPair.loadSpeechTest(path));
                    } else {
                        // no xml description - build from the wav file
                        WordList wordList = new WordList();
                        wordList.name = fileName.substring(0, fileName.indexOf("."));
                        wordList.filePath = pathStereo + File.separator + fileName;
                        AppState.configuration.slots[i].secondLists.add(wordList);
                    }
                }
            }

            AppState.configuration.labels[groups.length] = messages.getString("speech_live");

            try {
                // A failure loading the noise thresholds or the calibration table is shown, but
                // startup carries on.
                LevelPair.loadThresholds("BackgroundNoiseData.xml");
                CalibrationTable.initTable();
            } catch (Exception ex) {
                JOptionPane.showMessageDialog(null, messages.getString("error_internal") + ": " + ex.getMessage(), messages.getString("error"), JOptionPane.ERROR_MESSAGE);
            }

            // Normal mode hands over to StartupDialog. Debug mode loads the Noah action data first
            // and only then builds the window and refreshes the menu.
            if (!AppState.debugMode) {
                // Startup dialog
                new StartupDialog(this);            
            } else {
                loadNoahData();
                initWindow();
                menuBar.refresh();
            }
        } catch (Exception ex) {
            JOptionPane.showMessageDialog(null, "init error", AppConfig.getInstance().messages.getString("error"), JOptionPane.ERROR_MESSAGE);
            ex.printStackTrace();
        }
    }

    public final boolean initAudiometer(boolean tryAgain) {

        // Each pass waits 1.2 s before opening the device. With tryAgain true, the first failure
        // clears it and loops once more, and the second failure returns false.
        while (true) {

            try {

                Thread.sleep(1200);
                AppState.audiometer.open("Auris Box");
                AppState.audioMode = 0;

                CalibrationTable3 table = new CalibrationTable3();
                table.load(null);
                AppState.dataStore = table;

                System.out.println("init audiometer started");
                // The device listener is detached during the query exchange and attached again
                // once the queries and VU calibration are done.
                AppState.audiometer.removeListener();

                // Three queries return the unique chip id, an encrypted block and the serial
                // number; the block is decrypted with AES before it is checked.
                String uniqueChipId = AppState.audiometer.query("<RY>");
                String encryptedChipId = AppState.audiometer.query("<RS>");
                AppState.serialNumber = AppState.audiometer.query("<Rd>");
                String initResponse = AudiogramUtil.decryptAes("J ENCRYPTION KEY", encryptedChipId);

                // When the licence check fails, the decrypted device block is used instead: char 0
                // is the noah option, char 1 the paused flag, chars 2-5 the passcode, chars 6-9
                // decimal flag bits, and from char 10 the chip id, which must match the queried id
                // ignoring case or the attempt fails.
                if (!checkLicence(uniqueChipId, initResponse)) {
                    ResourceBundle messages = AppConfig.getInstance().messages;
                    String encryptedChipId2 = initResponse.substring(10);
                    if(!uniqueChipId.equalsIgnoreCase(encryptedChipId2)) { 
                        System.out.println("**************** Wrong chip id ***************************");
                        System.out.println("Unique CHIP ID: " + uniqueChipId + " Length: " + uniqueChipId.length());
                        System.out.println("Encrypted CHIP ID: " + encryptedChipId2 + " Length: " + encryptedChipId2.length());
                        throw new Exception(messages.getString("setup_incorrect"));
                    }
                    String noahOpt = initResponse.substring(0, 1).trim();

                    if (AppState.debugMode && noahOpt.equalsIgnoreCase("0")) {
                        System.out.println("Wrong Noah Option");
                        throw new Exception(messages.getString("setup_incorrect"));
                    }
                    AppState.paused = initResponse.substring(1, 2).trim().equalsIgnoreCase("1");
                    AppState.passcode = initResponse.substring(2, 6).trim();

                    // The flags are parsed as a decimal integer, so a malformed field throws and
                    // counts as a failed attempt.
                    int flags = Integer.parseInt(initResponse.substring(6, 10).trim());
                    applyFlagBits(flags);
                }        	
            
                String firmwareVersion = AppState.audiometer.query("<Rz>");
                System.out.println("Firmware Version: " + firmwareVersion);
                AppState.lastResult = firmwareVersion;

                String serialNumber = AppState.audiometer.query("<RQ>");
                // The reply is parsed as a float and truncated, so 123.0 becomes 123.
                AppState.counter = (int) Float.parseFloat(serialNumber);

                VuCalibration vuCalibration = new VuCalibration();
                AppState.settings.vuMeterCalibration = vuCalibration.getScale();

                AppState.audiometer.addListener(this);

        /*--------------------Calibration date checking-----------------------*/

                String dateStr = AppState.dataStore.date;
                String errorMessage = null;
                SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
                String currentDate = AudiogramHelper.todayString();
                ResourceBundle messages = AppConfig.getInstance().messages;

                try {
                    
                    Date date1 = sdf.parse(currentDate);
                    Date date2 = sdf.parse(dateStr);
                    // add 1 year from last calibration
                    // date1 = today
                    // date2 = calibration date
                    Calendar cal = Calendar.getInstance();
                    cal.setTime(date2);
                    cal.add(Calendar.YEAR, 1);
                    Date dateFuture1 = cal.getTime();
                    cal.add(Calendar.MONTH, -1);
                    Date dateWarning = cal.getTime();
                    
                    // after() is strict, so on the warning day itself no message is shown yet.
                    if (date1.after(dateWarning)) {
                        if (date1.after(dateFuture1)) {
                            cal.add(Calendar.MONTH, 2);
                            Date dateFuture2 = cal.getTime();
                            if (date1.after(dateFuture2)) {
                                errorMessage = MessageFormat.format(
                                        messages.getString("cali_expired"), sdf.format(dateFuture2));
                            } else {
                                errorMessage = MessageFormat.format(
                                        messages.getString("cali_expired_recent"), sdf.format(dateFuture2));
                            }
                        } else {
                            errorMessage = MessageFormat.format(
                                    messages.getString("cali_expires_on"), sdf.format(dateFuture1));
                        }
                    }

                    if (errorMessage != null) {
                        JOptionPane.showMessageDialog(null, errorMessage, messages.getString("warning"), JOptionPane.WARNING_MESSAGE);
                    }

                } catch (Exception ex) {
                    JOptionPane.showMessageDialog(null, messages.getString("error_internal") + ": " + ex.getMessage(), messages.getString("error"), JOptionPane.ERROR_MESSAGE);
                }

                System.out.println("init audiometer complete"); 
                controller.resumeCurrent();
                menuBar.refresh();
				
                // Transducer commands are optional; when their file exists they are loaded and the
                // calibration table is then reloaded.
                if (AudiogramHelper.fileExists("TransducerCommands.xml")) {
                    System.out.println("AddRemoveTransducers 1");
                    new TransducerCommandLoader();
                    TransducerCommandLoader.loadTransducerCommands();
                    AppState.dataStore.load(null);
                } else {
                    System.out.println("AddRemoveTransducers 1 N/A");
                }

                return true;

            } catch (Exception ex) {
                AppState.audioMode = 2;
                System.out.println("init audiometer failed");
                if (tryAgain) {
                    tryAgain = false;
                    continue;
                }
                return false;
            }

        }

    }

    /**
     * Bit i of flags enables channel i, so 5 (binary 101) enables channels 0 and 2. Channels are
     * only switched on here, never off.
     */
    private static void applyFlagBits(int flags) {
        for (int i = 0; i < AppState.channelEnabled.length; i++) {
            int bit = (int) Math.pow(2, i);
            if ((flags & bit) != 0) {
                AppState.channelEnabled[i] = true;
            }
        }
    }

    /**
     * Reads the stored licence and checks it against the device block. The licence must allow the
     * noah option in debug mode, its date field must pass isRecentDate, and its serial must equal
     * chars 2-5 of the device block. On success the passcode and channel flags come from the
     * licence, and a fresh block is encrypted and written back with the SS command. Any exception
     * returns false. AppState.paused is set even when a later check fails.
     */
    private static boolean checkLicence(String uniqueChipId, String initResponse) {

        try {
            // serial number from EEPROM
            String userDefined = initResponse.substring(2, 6).trim();
                      
            // check licence and get user defined section
            String AurisLicence = AudiogramUtil.readLicence("J ENCRYPTION KEY", "AurisLicence");

            // noah option
            String noahOption = AurisLicence.substring(0, 2).trim();
            if (AppState.debugMode && noahOption.equalsIgnoreCase("0")) {
                return false;
            }
            
            boolean paused = AurisLicence.substring(1, 2).trim().equalsIgnoreCase("1");
            AppState.paused = paused;

            String licenceSerial = AurisLicence.substring(2, 6).trim();
            // Licence layout: chars 0-1 noah option, char 1 paused flag, chars 2-5 serial, chars
            // 6-9 flags, and the rest the date string checked next.
            String countersStr = AurisLicence.substring(10).trim();

            System.out.println("Licence date: " + countersStr);

            if (!AudiogramHelper.isRecentDate(countersStr)) {
                return false;
            }
            
            if(!userDefined.equalsIgnoreCase(licenceSerial)) {
                System.out.println("Auris Serial number from EEPROM: " + userDefined
                    + " Auris Serial number from Licence: " + licenceSerial);
                return false;
            }
            AppState.passcode = licenceSerial;

            // read user-defined bits
            String flags = AurisLicence.substring(6, 10).trim();
            int flagBits = Integer.parseInt(flags);
            applyFlagBits(flagBits);

            // re-populate eeprom with: noah option + serial + flags + chip id
            String value = noahOption + padToFourChars(userDefined) + padToFourChars(flags);
            // The rewritten block is noah option, serial padded to four, flags padded to four,
            // then the unique chip id, the order the fallback path in initAudiometer reads back.
            String initString = value + uniqueChipId;
            String encryptedData = AudiogramUtil.encryptAes("J ENCRYPTION KEY", initString);
            AppState.audiometer.send("<SS" + encryptedData + ">");

        } catch (Exception ex) {
            return false;
        }

        return true;
    }

    private void loadNoahData() {
        ResourceBundle messages = AppConfig.getInstance().messages;

        try {

            // With no current action the user picks between the latest action (index 0, equal to
            // OK_OPTION) and a new session (index 1, equal to NO_OPTION); closing the pane leaves
            // the action null, which also starts a new session below.
            AppState.currentAction = AppState.noahClient.get_noahAction();
            if(AppState.currentAction == null){

                // no action was loaded - so show dialog
                // dialog with 2 options: select latest action or create new
                Object[] options = {messages.getString("noah_select"), messages.getString("noah_new")};
                // This dialog is never shown; it serves only as the option pane's parent, with a
                // close listener attached.
                JDialog dlg = new JDialog();

                // Always on top with a close handler
                dlg.setAlwaysOnTop(true);
                dlg.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
                dlg.addWindowListener(new WindowCloseListener(this));

                int result = JOptionPane.showOptionDialog(dlg, messages.getString("noah_select_or_new"), messages.getString("auris"),
                    JOptionPane.DEFAULT_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, options[0]);
                
                if (result == JOptionPane.OK_OPTION) {

                    // "select existing session"
                    // get latest AudiogramAction from Noah for selected patient
                    AppState.currentAction = AppState.noahClient.GetLatestAudiogramActionForCurrentPatient();
                } else if (result == JOptionPane.NO_OPTION) {

                    // "create new session"
                	AppState.testRegistry = new Patient2();
                }
            }

            // -------- write data  ----------

            if (AppState.currentAction != null) {
                // Data type 1: the public data is unmarshalled and converted into the registry,
                // and the private data is then merged in. If that merge fails, the registry keeps
                // only the public data.
                if (AppState.currentAction.DataType.Code == 1) {

                    byte[] publicData = AppState.noahClient.getPublicDataForAction(AppState.currentAction.Id);
                    AppState.testRegistry = AudiometryConverter.fromStandard(AudiogramUtil.unmarshalStandard(new ByteArrayInputStream(publicData)));
                    AppState.testRegistry.patientNumber = AppState.currentAction.Id;
                    AppState.testRegistry.sortKey = AppState.currentAction.CreateDate;

                    byte[] privateData = AppState.noahClient.getPrivateDataForAction(AppState.currentAction.Id);

                    try {

                        HearingTestData.deserialize(new String(privateData), AppState.testRegistry);

                    } catch (Exception e) {
                        System.out.println("Private data format is not correct: " + e.getMessage());
                        return;
                    }

                    return;

                } else if (AppState.currentAction.DataType.Code == 23 || AppState.currentAction.DataType.Code == 24) {

                    byte[] privateData = AppState.noahClient.getPrivateDataForAction(AppState.currentAction.Id);

                    // otoscopy
                    AppState.testRegistry = new Patient2();
                    AppState.testRegistry.patientNumber = AppState.currentAction.Id;
                    AppState.testRegistry.sortKey = AppState.currentAction.CreateDate;

                    ByteArrayInputStream bis = new ByteArrayInputStream(privateData);
                    ObjectInputStream ois = new ObjectInputStream(bis);
                    ois.setObjectInputFilter(ObjectInputFilter.Config.createFilter("java.**;javax.**;evertone.**;!*"));

                    AppState.testRegistry.notes = (ArrayList) ois.readObject();
                    // Only selected holders are used: channel 1 sets the audiogram image and any
                    // other channel the tympanogram image, and a later selected holder replaces an
                    // earlier one.
                    for (OtoscopeHolder holder : AppState.testRegistry.notes) {
                        if (!holder.selected) {
                            continue;
                        }
                        if (holder.channel == 1) {
                            AppState.testRegistry.audiogramImage = holder.image;
                        } else {
                            AppState.testRegistry.tympanogramImage = holder.image;
                        }
                    }

                } else {

                    System.out.println("Unknown noah code");
                    JOptionPane.showMessageDialog(null, "Unknown noah code", AppConfig.getInstance().messages.getString("error"), JOptionPane.ERROR_MESSAGE);
                    shutdown();
                    return;

                }

            } else {
                // no action, start new session
            	AppState.testRegistry = new Patient2();
            }

        } catch (Exception ex) {
            System.out.println("Error loading Noah data");
            System.out.println(ex);
            JOptionPane.showMessageDialog(null, "Error loading Noah data", AppConfig.getInstance().messages.getString("error"), JOptionPane.ERROR_MESSAGE);
            shutdown();
        }
    }

    /**
     * Pads on the right with spaces to four characters, so "12" becomes "12  "; longer strings are
     * returned unchanged.
     */
    private static String padToFourChars(String initStr) {
        int paddingSize = 4 - initStr.length();
        if (paddingSize < 0) {
            return initStr;
        }
        return initStr + " ".repeat(paddingSize);
    }
    
    /**
     * Stops activity in order: pause the current test, close the monitor, close the Noah client in
     * debug mode, send a stop command on the serial port, then reset routing and signal and close
     * the audiometer. It ends with System.exit, so it never returns.
     */
    public final void shutdown() {

        if (controller != null) {
            controller.pauseCurrent();
        }

        if (deviceMonitor != null) {
            deviceMonitor.close();
        }

        try {
            if (AppState.debugMode) {
                AppState.noahClient.closeAll();
            }
        } catch (Exception ex) {
            System.out.println(ex.getMessage());
        }

        // The stop command is sent only when a device version other than N/A has been recorded.
        if (!AppState.deviceVersion.equals("N/A")) {
            String stopCommand = "<PC0>";
            byte[] buffer = stopCommand.getBytes();
            AppState.serialPort.writeBytes(buffer, buffer.length);
        }

        // Errors while resetting the audiometer are only logged, so the frame is still disposed
        // and the JVM still exits.
        try {
            if (AppState.audiometer != null) {
                DeviceCommands.setOutputRouting(0, 0, AppState.settings.outputMode);
                AppState.audiometer.send("<SI0,0>");
                DeviceCommands.resetSignal(true);
                AppState.audiometer.close();
            }
        } catch (Exception ex) {
            System.out.println(ex.getMessage());
        }

        dispose();
        System.exit(0);
    }

}
