/*
 * Drives the calibration, microphone and restore menus against a simulated box that answers
 * commands through reply and records each command it is sent in box.written. One window and one
 * box are opened once for the class in start, so sent() builds up across tests unless a test
 * clears box.written or counts from an earlier size. Password gates are passed with enterPassword,
 * which fills the dialog and presses OK. Results are checked as command text in the joined output,
 * as widget state, or as entries in the shared AppState.dataStore table.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static unnamed.TestApp.*;

import java.awt.Color;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.UIManager;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Settings ▸ Calibration, Microphone and Restore behind the licence gate, with the simulated box.
 */
class CalibrationTest {

    /**
     * Shared by every test; created once in start.
     */
    private static MainWindow window;
    /**
     * Attached once in start; its written list keeps every command string in the order it was
     * sent.
     */
    private static jd2xx.JD2XX.Simulator box;
    /** The right-ear correction the box last stored with &lt;CD…&gt;, which &lt;RC&gt; reads back. */
    private static volatile String stored = "0.0";

    /** The box: technician, date, transducers, calibration value, microphone corrections, noise. */
    private static String reply(String command) {
        // Keeps the text between "<CD0,0," (7 characters) and the last '>' so a later RC reads it
        // back; for example "<SK1,1><SFS,1000><CD0,0,2.0>" stores "2.0".
        if (command.contains("<CD0,0,")) {
            stored = command.substring(command.indexOf("<CD0,0,") + 7, command.lastIndexOf('>'));
        }
        // Single commands must match exactly, but RC is matched with endsWith because it can
        // arrive after other commands in one write. The RC reply puts the stored value after
        // "0.0,". Any command not listed gets null.
        return command.equals("<RT>") ? "Tech" : command.equals("<RD>") ? "01/02/2026"
                : command.equals("<RA>") ? TRANSDUCERS : command.endsWith("<RC>") ? "RC\r0.0," + stored
                : command.equals("<RN>") ? "5,-5" : command.equals("<RQ>") ? "10" : command.equals("<RE>") ? "E40" : null;
    }

    /**
     * Runs once per class, so all tests share the session and box and can see commands written by
     * earlier tests.
     */
    @BeforeAll
    static void start() throws Exception {
        window = openSession("Ann", "Lee");
        box = attachBox(CalibrationTest::reply);
    }

    /**
     * The dialog is found by its title, then the field is filled on the event thread before OK is
     * pressed.
     */
    private static void enterPassword(String password) throws Exception {
        JDialog ask = dialog(text("menu_password"));
        onEdt(() -> {
            findComponent(ask, JPasswordField.class).setText(password);
            return null;
        });
        click(findButton(ask, UIManager.getString("OptionPane.okButtonText")));
    }

    /**
     * Joins without separators, so one contains check can span several writes.
     */
    private static String sent() {
        return String.join("", box.written);
    }

    @Test
    void aWrongPasswordIsRefusedAndALevelStoredAt1000HzGoesToTheBoxAndComesBack() throws Exception {
        // clickLater, because the menu opens a modal password dialog that would block a direct
        // click.
        clickLater(menuItem(window, text("calibration")));
        enterPassword("guess");
        // A wrong password ends in an information box; once it is dismissed, no CalibrationDialog
        // may appear within one second.
        click(findButton(dialog(text("information")), UIManager.getString("OptionPane.okButtonText")));
        assertNull(waitForWindow(CalibrationDialog.class, 1000));

        clickLater(menuItem(window, text("calibration")));
        enterPassword("PASSWORD_PLACEHOLDER");
        // The dialog opens only after the box has been read, so the wait may take up to 20
        // seconds.
        CalibrationDialog c = onEdt(() -> waitForWindow(CalibrationDialog.class, 20000));
        // DD65v2 is selected, and the list holds the four transducers reported through
        // TRANSDUCERS.
        assertEquals("DD65v2", findComponent(c.settingsPanel, JComboBox.class).getSelectedItem());
        assertEquals(4, findComponent(c.settingsPanel, JComboBox.class).getItemCount());
        assertEquals(1000, c.chartPanel.frequency);
        // The second "+" raises the measured level; two clicks take it from 0.0 to 2.0, as the CD
        // command shows.
        List<JButton> plus = findAll(c.settingsPanel, JButton.class).stream().filter(b -> b.getText().equals("+")).toList();
        click(plus.get(1));
        click(plus.get(1));
        clickLater(findButton(c, text("save")));
        // Save sends the date command; waiting for it means the earlier commands of this save have
        // been sent too.
        waitFor(() -> sent().contains("<SD" + AudiogramHelper.todayString() + ">"));
        // Key and frequency are sent before the correction; the technician name read by RT is sent
        // as well.
        assertTrue(sent().contains("<SK1,1><SFS,1000><CD0,0,2.0>") && sent().contains("<STTech>"), sent());
        // Read back: the table marks 1000 Hz done (yellow) and moves on; the box reports the value.
        assertTrue(AppState.dataStore.isEnabled("DD65v2", 1000, true));
        // Yellow marks a finished frequency, and the chart then moves on to the next one, 1500 Hz.
        assertEquals(Color.yellow, onEdt(() -> findButton(c.chartPanel, "1000").getBackground()));
        assertEquals(1500, c.chartPanel.frequency);
        // The value is read back through RC, which returns the stored "2.0".
        assertEquals(2.0, onEdt(() -> c.settingsPanel.readMeasuredDb()));
        // a warble is calibrated at 1000 Hz too
        click(findButton(c.settingsPanel, text("signal_warble")));
        // One click gives 1.0; for a warble it goes out as CCS rather than CD.
        click(plus.get(1));
        // Clearing the list makes sent() show only this save's commands.
        box.written.clear();
        clickLater(findButton(c, text("save")));
        waitFor(() -> sent().contains("<SD" + AudiogramHelper.todayString() + ">"));
        assertTrue(sent().contains("<SK1,1><SFS,1000><CCS,1.0>"), sent());
        // Bone conduction cannot play 125 and 8000 Hz.
        onEdt(() -> {
            // Choosing the bone transducer must disable the buttons for frequencies it cannot
            // play.
            findComponent(c.settingsPanel, JComboBox.class).setSelectedItem("AMC493B");
            return null;
        });
        assertFalse(findButton(c.chartPanel, "125").isEnabled() || findButton(c.chartPanel, "8000").isEnabled());
        assertTrue(findButton(c.chartPanel, "250").isEnabled());
        click(findButton(c, text("close")));
        assertFalse(c.isShowing());
    }

    @Test
    void restoreSendsEachValueOfTheFileAndRefusesAWrongHeader(@TempDir Path dir) throws Exception {
        // The 15-value line holds 0.5 to 14.5 and the 25-value line holds 0 to 24, so each
        // command's value shows which position it came from.
        String values15 = IntStream.range(0, 15).mapToObj(i -> i + ".5").collect(Collectors.joining(","));
        String values25 = IntStream.range(0, 25).mapToObj(i -> String.valueOf(i)).collect(Collectors.joining(","));
        Path file = dir.resolve("calibration.txt");
        // Lines are joined with "\n\r": a header, date, technician, three setting lines, two
        // 15-value lines and three 25-value lines.
        Files.writeString(file, String.join("\n\r", "EVERTONE CALIBRATION DATA FILE", "12/03/2025", "Lab", "3,1", "7",
                "2", values15, values15, values25, values25, values25));
        Path wrong = dir.resolve("other.txt");
        Files.writeString(wrong, "SOME OTHER FILE\n\r12/03/2025");

        int before = box.written.size();
        assertEquals(text("restore_success"), restore(file, "information"));
        List<String> commands = List.copyOf(box.written);
        commands = commands.subList(before, commands.size());
        // Six setting commands come first, then the per-frequency pairs. 125 Hz gets 1.5, the
        // value at position 1 of each 15-value line.
        assertEquals(List.of("<SD12/03/2025>", "<STLab>", "<SN3,1>", "<SQ7>", "<SK1>", "<SJ2>", "<SF125><SU1.5,1.5>"),
                commands.subList(0, 7));
        assertTrue(commands.contains("<SF8000><SU11.5,11.5>") && commands.contains("<SF11000><SU14.5,14.5>"));
        assertTrue(commands.contains("<SF1000><SC4.0,4.0,4.0>") && commands.contains("<SF20000><SC24.0,24.0,24.0>"));
        // The exact total of 70 ensures that no command is dropped or sent twice.
        assertEquals(6 + 14 + 50, commands.size());

        before = box.written.size();
        assertEquals(text("restore_file_fail"), restore(wrong, "error"));
        // A file with the wrong header sends nothing to the box.
        assertEquals(before, box.written.size());
    }

    /** Settings ▸ Restore with the file; returns the message of the dialog (title key) that ends it. */
    private static String restore(Path file, String titleKey) throws Exception {
        clickLater(menuItem(window, text("restore")));
        // Restore first asks a yes/no question, which is answered with Yes.
        click(findButton(dialog(text("information")), UIManager.getString("OptionPane.yesButtonText")));
        RestoreDialog r = onEdt(() -> waitForWindow(RestoreDialog.class, 20000));
        JFileChooser chooser = findComponent(r, JFileChooser.class);
        onEdt(() -> {
            chooser.setSelectedFile(file.toFile());
            chooser.approveSelection();
            return null;
        });
        click(r.restoreButton);
        // The dialog that ends the restore is found by the title key the caller expects.
        JDialog end = dialog(text(titleKey));
        String message = String.valueOf(findComponent(end, JOptionPane.class).getMessage());
        click(findButton(end, UIManager.getString("OptionPane.okButtonText")));
        // The restore dialog may close by itself; it is closed by its button only if it is still
        // showing.
        if (r.isShowing()) {
            click(RestoreDialog.closeButton);
        }
        waitFor(() -> !r.isShowing());
        return message;
    }

    @Test
    void theMicrophoneDialogSendsItsCorrections() throws Exception {
        clickLater(menuItem(window, text("microphone")));
        enterPassword("PASSWORD_PLACEHOLDER");
        CalibrationDialog2 m = onEdt(() -> waitForWindow(CalibrationDialog2.class, 20000));
        // The labels show the values the box gave for RN (5,-5) and RQ (10).
        assertTrue(findAll(m, JLabel.class).stream().map(JLabel::getText).toList().containsAll(List.of("5", "-5", "10")));
        List<JButton> up = findAll(m, JButton.class).stream().filter(b -> b.getText().equals("\u25B2")).toList();
        List<JButton> down = findAll(m, JButton.class).stream().filter(b -> b.getText().equals("\u25BC")).toList();
        // Each arrow press reaches the box at once as an SI/SL pair, before Save.
        click(up.get(1));
        click(down.get(2));
        click(up.get(3));
        assertTrue(sent().contains("<SI2,2><SL65,60>") && sent().contains("<SI2,2><SL65,55>"), sent());
        clickLater(findButton(m, text("save")));
        // Save sends SN10,-10 and SQ15, moved from the 5,-5 and 10 read when the dialog opened;
        // the SQ value is also kept in AppState.counter.
        waitFor(() -> sent().contains("<SN10,-10>"));
        assertTrue(sent().contains("<SQ15>"));
        assertEquals(15, AppState.counter);
        AbstractButton close = findButton(m, text("close"));
        click(close);
        assertFalse(m.isShowing());
    }

    @Test
    void eachEarKeepsItsOwnCalibration() throws Exception {
        // Works on the shared table directly, without the box.
        CalibrationTable3 table = AppState.dataStore;
        table.setLevel("IP30", 8000, 1.0, false);
        table.setLevel("IP30", 125, 1.0, false);
        // The same transducer and frequency give a different channel for each ear, so the ears
        // hold separate entries.
        assertEquals(250, table.findChannel("IP30", 8000, false));
        assertEquals(125, table.findChannel("IP30", 8000, true));
        table.setFlag("IP30", 2.5, 5, true);
        // setFlag on the true side sets that side's first flag only.
        assertTrue(table.isFirstFlag("IP30", true));
        assertFalse(table.isFirstFlag("IP30", false));
        // setLevel throws for TDH39 in this table.
        assertThrows(Exception.class, () -> table.setLevel("TDH39", 1000, 1.0, true));
    }
}
