/*
 * Keeps the running program's shared state as public static fields that any class reads and writes
 * directly, with no locking or change notice. Some fields start with defaults (empty lists and
 * strings, audio mode 2, "N/A" version), and the rest stay null or zero until assigned. The
 * private constructor means the class is never instantiated.
 */
package unnamed;

import com.fazecast.jSerialComm.SerialPort;

import java.util.ArrayList;

import noah.Action;
import noah.Noah;

/**
 * Global state of the running program, shared by the windows, tabs and devices.
 */
public final class AppState {

    public static Settings settings;

    public static AurisDevice audiometer;

    public static CalibrationTable3 dataStore;

    public static TestSlots configuration;

    /**
     * The test results of the current session.
     */
    public static Patient2 testRegistry = new Patient2();

    /**
     * The current patient.
     */
    public static Patient3 session;

    /**
     * Connection to the NOAH host and the action it handed over (NOAH mode only).
     */
    public static Noah noahClient;

    public static Action currentAction;

    /**
     * The logged-in account and the list of accounts.
     */
    public static StringPair handler;

    public static ArrayList<StringPair> pendingList = new ArrayList<>();

    /**
     * Remote devices for tele-audiology.
     */
    public static String serverName = "";

    public static ArrayList<ConfigEntry> devices = new ArrayList<>();

    public static ConfigEntry selectedDevice;

    /**
     * While set, AudiogramHelper.availableDevices offers DeviceCommands.STANDARD_MODELS instead of
     * the box's models.
     */
    public static boolean teleMode = false;

    public static boolean audioEnabled = false;

    public static boolean ready = false;

    /**
     * Serial port of the otoscope.
     */
    public static SerialPort serialPort;

    /**
     * 0 audiometer box with licence, 1 otoscope only, 2 demo (no box).
     */
    public static int audioMode = 2;

    /**
     * Licensed features: audiometry, speech, high frequency, auto test, VROA, Data NAL.
     */
    public static boolean[] channelEnabled = new boolean[6];

    /**
     * Running as a module of the NOAH host.
     */
    public static boolean debugMode = false;

    /**
     * Set by the licence: the automatic test runs no sequence while it is set.
     */
    public static boolean paused = false;

    /**
     * Which results are shared with the remote side (UiConstants index values).
     */
    public static int currentIndex = UiConstants.selectedIndex;

    public static int counter;

    public static String deviceVersion = "N/A";

    public static String serialNumber = "";

    public static String passcode = "";

    public static String lastResult = "";

    private AppState() {
    }
}
