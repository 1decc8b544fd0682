/*
 * Holds only static final values. Panels read the colours, the frequency arrays and the index
 * values directly. The screening set has no 750 or 1500, so a 1500 Hz entry among the chosen
 * automatic frequencies is never tested, as AutoTestTest shows.
 */
package unnamed;

import java.awt.Color;

/**
 * Colours, frequency tables and index values shared by the user interface.
 */
public final class UiConstants {

    /**
     * Colours are given as red, green and blue components from 0 to 255.
     */
    public static final Color backgroundColor = new Color(244, 246, 250);
    public static final Color paleColor = new Color(232, 238, 247);
    public static final Color lightColor = new Color(214, 226, 244);
    public static final Color shadowColor = new Color(190, 198, 212);
    public static final Color textColor = new Color(40, 44, 52);
    public static final Color darkColor = new Color(60, 64, 72);
    public static final Color whiteColor = Color.WHITE;
    public static final Color lightGray = new Color(220, 220, 220);
    public static final Color mediumGray = new Color(160, 160, 160);
    public static final Color dimGray = new Color(105, 105, 105);
    public static final Color navyColor = new Color(0, 70, 160);
    public static final Color blueColor = new Color(30, 120, 220);
    public static final Color indigoColor = new Color(75, 60, 160);
    public static final Color purpleColor = new Color(120, 70, 170);
    public static final Color plumColor = new Color(170, 110, 170);
    public static final Color redColor = new Color(210, 30, 40);
    public static final Color redAlertColor = new Color(240, 40, 40);
    public static final Color greenColor = new Color(60, 170, 70);

    /**
     * Frequencies of pure-tone audiometry and calibration, and the high-frequency set shown at the
     * same button positions.
     */
    public static final int[] audiometricFrequencies = {125, 250, 500, 750, 1000, 1500, 2000, 3000, 4000, 6000, 8000};
    public static final int[] extendedFrequencies = {9000, 10000, 11200, 12500, 14000, 16000};

    /**
     * Frequencies that the automatic screening may test.
     */
    public static final int[] screeningFrequencies = {250, 500, 1000, 2000, 3000, 4000, 6000, 8000};

    /**
     * Same text as the third transducer name that the simulated box in AudiometerBoxTest reports
     * for <RA>.
     */
    public static final String freeFieldLabel = "FREE FIELD";

    /**
     * Values of AppState.currentIndex: results shared, all results shared, results hidden.
     */
    public static final int initialIndex = 0;
    public static final int maxIndex = 1;
    /**
     * setTeleMode stores this value when tele mode ends, so results are hidden while no call runs.
     */
    public static final int selectedIndex = 2;

    /**
     * Private, so the class is never instantiated.
     */
    private UiConstants() {
    }
}
