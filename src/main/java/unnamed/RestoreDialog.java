/*
 * Runs a calibration restore in three stages. The constructor builds and shows a dialog around a
 * ProgressPanel; approving a file in the panel enables the restore button; that button starts a
 * RestoreThread, which calls restoreCalibration. restoreCalibration reads the chosen text file,
 * checks its header, and sends identity commands and then one command series per six-entry
 * transducer block to AppState.audiometer, advancing the progress bar as it goes. The static
 * progressPanel and closeButton are how the static restore code reaches the live dialog, so each
 * new dialog replaces them.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Modal dialog that picks a calibration text file and replays its values to the audiometer through
 * AurisDevice.send.
 */
public final class RestoreDialog extends JDialog
{
    /**
     * The 25 frequencies used by writeFrequencyEntries. The fourth to sixth entries of each block
     * must hold at least this many values, matched by index.
     */
    private static int[] FREQUENCIES;
    public JButton restoreButton;
    static JButton closeButton;
    private static ProgressPanel progressPanel;
    
    static {
        RestoreDialog.FREQUENCIES = new int[] { 125, 250, 500, 750, 1000, 1500, 2000, 3000, 4000, 6000, 8000, 9000, 10000, 11000, 11200, 12500, 12000, 13000, 14000, 15000, 16000, 17000, 18000, 19000, 20000 };
    }
    
    public RestoreDialog() {
        super((JDialog)null);
        this.setIconImages(AudiogramUtil.getIcons());
        this.addWindowListener(new CloseListener(this));
        this.setBounds(100, 100, 600, 500);
        this.getContentPane().setLayout(new BorderLayout());
        final ResourceBundle messages = AppConfig.getInstance().messages;
        this.setTitle(messages.getString("restore"));
        RestoreDialog.progressPanel = new ProgressPanel(this);
        this.getContentPane().add(RestoreDialog.progressPanel, "Center");
        final JPanel panel;
        (panel = new JPanel()).setLayout(new FlowLayout(FlowLayout.RIGHT));
        this.getContentPane().add(panel, "South");
        this.restoreButton = new RoundButton("restore", 110, 25);
        panel.add(this.restoreButton);
        // Close stays disabled for the whole restore, and the restore code re-enables it on
        // success or failure. This catch only covers a failure to start the thread.
        this.restoreButton.addActionListener(e -> {
            try {
                RestoreDialog.closeButton.setEnabled(false);
                new RestoreThread().start();
            }
            catch (Exception ex) {
                RestoreDialog.closeButton.setEnabled(true);
                JOptionPane.showMessageDialog(null, ex.getMessage(), messages.getString("error"), JOptionPane.ERROR_MESSAGE);
            }
        });
        // Stays disabled until the progress panel reports an approved file.
        this.restoreButton.setEnabled(false);
        (RestoreDialog.closeButton = new RoundButton("close", 90, 25)).addActionListener(e -> this.dispose());
        panel.add(RestoreDialog.closeButton);
        // Made modal before being shown, so setVisible(true) blocks the caller until the dialog is
        // disposed.
        this.setModal(true);
        this.setResizable(false);
        // Window closing is handled by CloseListener.
        this.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        this.setLocationRelativeTo(null);
        this.setVisible(true);
    }
    
    public static void restoreCalibration() {
        int step = 0;
        final ResourceBundle messages = AppConfig.getInstance().messages;
        try {
            // Twelve steps: progress 0 at the start, 1 after the identity entries, then 2, 3 and
            // so on per block. The eleventh block therefore reaches 100%, and any later blocks no
            // longer move the bar.
            RestoreDialog.progressPanel.maxSteps = 12;
            step = 0 + 1;
            RestoreDialog.progressPanel.setProgress(0);
            final File toRestore = RestoreDialog.progressPanel.selectedFile;
            final FileInputStream is = new FileInputStream(toRestore);
            final InputStreamReader isr = new InputStreamReader(is, StandardCharsets.UTF_8);
            final BufferedReader reader = new BufferedReader(isr);
            // The buffer is sized from the byte length, which is enough because UTF-8 never
            // decodes to more chars than bytes.
            final char[] data = new char[(int)toRestore.length()];
            reader.read(data);
            reader.close();
            isr.close();
            is.close();
            final String dataString = new String(data);
            // Entries are separated by the two-character sequence \n followed by \r, not by either
            // character alone.
            final String[] lines = dataString.split("\n\r");
            // Entry 0 must equal the fixed header, ignoring case and surrounding spaces. Otherwise
            // the localized failure message is thrown and then shown by the catch below.
            if (lines == null || lines.length == 0 || !lines[0].trim().equalsIgnoreCase("EVERTONE CALIBRATION DATA FILE")) {
                throw new Exception(messages.getString("restore_file_fail"));
            }
            // Entries 1 to 4 hold the serial, the type, the revision as major,minor, and the
            // quality, each sent as its own command. Too few entries, or a revision without a
            // comma, throws an index exception that the catch below shows.
            final String serial = lines[1].trim();
            AppState.audiometer.send("<SD" + serial + ">");
            final String type = lines[2].trim();
            AppState.audiometer.send("<ST" + type + ">");
            final String[] revision;
            final String maj = (revision = lines[3].trim().split(","))[0].trim();
            final String min = revision[1].trim();
            final String cmdRev = "<SN" + maj + "," + min + ">";
            AppState.audiometer.send(cmdRev);
            final String quality = "<SQ" + lines[4].trim() + ">";
            AppState.audiometer.send(quality);
            step = step + 1;
            RestoreDialog.progressPanel.setProgress(1);
            int transducer = 1;
            // From entry 5 on, each block of six entries is a test mode, two value lists for
            // writeSpecialFrequencies and three for writeFrequencyEntries. Transducers are
            // numbered 1, 2 and so on, one per block. Example: 17 entries give two blocks,
            // starting at 5 and 11; an incomplete final block throws and ends the restore with an
            // error.
            for (int counter = 5; counter < lines.length; counter += 6) {
                AppState.audiometer.send("<SK" + transducer + ">");
                ++transducer;
                final String testMode = lines[counter].trim();
                AppState.audiometer.send("<SJ" + testMode + ">");
                final double[] fs1 = parseDoubles(lines[counter + 1]);
                final double[] hs1 = parseDoubles(lines[counter + 2]);
                writeSpecialFrequencies(fs1, hs1);
                final double[] vs = parseDoubles(lines[counter + 3]);
                final double[] fs2 = parseDoubles(lines[counter + 4]);
                final double[] hs2 = parseDoubles(lines[counter + 5]);
                writeFrequencyEntries(vs, fs2, hs2);
                RestoreDialog.progressPanel.setProgress(step++);
            }
            JOptionPane.showMessageDialog(null, messages.getString("restore_success"), messages.getString("information"), JOptionPane.INFORMATION_MESSAGE);
            RestoreDialog.closeButton.setEnabled(true);
            // Clicking close runs its dispose listener once the success message is dismissed.
            RestoreDialog.closeButton.doClick();
        }
        catch (Exception e) {
            // Any failure, such as a bad header, missing entries or an unparsable number,
            // re-enables close and shows the exception's message.
            RestoreDialog.closeButton.setEnabled(true);
            JOptionPane.showMessageDialog(null, e.getMessage(), messages.getString("error"), JOptionPane.ERROR_MESSAGE);
        }
    }
    
    /**
     * Splits on commas and parses each trimmed piece, so " 1.5, 2" gives [1.5, 2.0]. Each piece is
     * also printed, and a non-numeric piece throws NumberFormatException.
     */
    private static double[] parseDoubles(final String input) {
        final String[] fVals = input.split(",");
        final double[] rslt = new double[fVals.length];
        for (int i = 0; i < fVals.length; ++i) {
            System.out.println(fVals[i].trim());
            rslt[i] = Double.parseDouble(fVals[i].trim());
        }
        return rslt;
    }
    
    /**
     * Sends one frequency select plus a value pair for each audiometric frequency, reading index
     * counter + 1, so index 0 is never used. It then sends 9000, 10000 and 11000 from indices 12
     * to 14, so both arrays need at least 15 values.
     */
    private static void writeSpecialFrequencies(final double[] fs, final double[] hs) {
        for (int counter = 0; counter < UiConstants.audiometricFrequencies.length; ++counter) {
            String cmd = "<SF" + UiConstants.audiometricFrequencies[counter] + ">";
            cmd = cmd + "<SU" + fs[counter + 1] + "," + hs[counter + 1] + ">";
            AppState.audiometer.send(cmd);
        }
        String cmd = "<SF9000><SU" + fs[12] + "," + hs[12] + ">";
        AppState.audiometer.send(cmd);
        cmd = "<SF10000><SU" + fs[13] + "," + hs[13] + ">";
        AppState.audiometer.send(cmd);
        cmd = "<SF11000><SU" + fs[14] + "," + hs[14] + ">";
        AppState.audiometer.send(cmd);
    }
    
    /**
     * For each frequency, the select command is sent alone and then again prefixed to the
     * three-value command. For example, <SF125> is followed by <SF125><SC v,f,h>, built from index
     * 0 of each array.
     */
    private static void writeFrequencyEntries(final double[] vs, final double[] fs, final double[] hs) {
        for (int counter = 0; counter < RestoreDialog.FREQUENCIES.length; ++counter) {
            final String cmd = "<SF" + RestoreDialog.FREQUENCIES[counter] + ">";
            AppState.audiometer.send(cmd);
            final String cmd2 = cmd + "<SC" + vs[counter] + "," + fs[counter] + "," + hs[counter] + ">";
            AppState.audiometer.send(cmd2);
        }
    }
}
