/*
 * Drives the settings dialog through its buttons and fields on the Swing event thread, saves each
 * page, then restarts the settings and reopens the dialog to check that the same values came back.
 * Each test starts with Settings.ini deleted. The file that existed before the run is kept in
 * memory once and written back after the last test. Saving goes through the Save button or through
 * Close's save prompt, and both end in an information box that must be dismissed before the dialog
 * can close. Besides the stored values, the tests check effects elsewhere: commands sent to a
 * simulated box, a mail received by a local SMTP server, and the pixels of a printed report.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static unnamed.TestApp.*;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetupTest;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.UIManager;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Settings ▸ Settings: each page is edited, saved to Settings.ini, and found again after a restart.
 */
class SettingsDialogTest {

    /**
     * A relative path, so it resolves against the working directory of the test run, which is
     * where the saved settings are read back from.
     */
    private static final Path INI = Path.of("Settings.ini");
    /** A Settings.ini of the run folder from before the tests, put back after them. */
    private static byte[] kept;

    @BeforeAll
    static void keepIni() throws Exception {
        // Null records that no file existed, so restoreIni then leaves none behind.
        kept = Files.exists(INI) ? Files.readAllBytes(INI) : null;
    }

    @BeforeEach
    void startFromDefaults() throws Exception {
        // Removing the file before restartSettings makes every test begin from the defaults, not
        // from what an earlier test saved.
        Files.deleteIfExists(INI);
        restartSettings();
    }

    @AfterAll
    static void restoreIni() throws Exception {
        // Deleted first so that a run which began without the file also ends without it; otherwise
        // the kept bytes replace whatever the tests wrote.
        Files.deleteIfExists(INI);
        if (kept != null) {
            Files.write(INI, kept);
        }
    }

    /**
     * Save opens a modal information box, so the Save click is queued with clickLater instead of
     * awaited, and the box's OK button is then clicked so the call can return.
     */
    private static void save(SettingsDialog dialog) throws Exception {
        clickLater(findButton(dialog, text("save")));
        click(findButton(dialog(text("information")), UIManager.getString("OptionPane.okButtonText")));
    }

    /**
     * Only for a dialog with no unsaved edits: with edits, Close first asks whether to save, as
     * the first test answers by hand, and the assertion would then fail.
     */
    private static void close(SettingsDialog dialog) throws Exception {
        click(findButton(dialog, text("close")));
        assertFalse(dialog.isShowing());
    }

    @Test
    void signalDefaultsSavedOnCloseComeBackAfterRestartAndStartTheNextAudiometry() throws Exception {
        MainWindow window = openSession("Ann", "Lee");
        // The simulated box answers the <RA> query with TRANSDUCERS and nothing else; every
        // command the dialog sends is recorded in box.written.
        jd2xx.JD2XX.Simulator box = attachBox(command -> command.equals("<RA>") ? TRANSDUCERS : null);
        SettingsDialog d = openSettings(window);
        // The VU meter page measures the speech noise file (its level stays 30, scale 2, when it
        // cannot), and Calibrate gives the meters that scale.
        double scale = new VuCalibration().getScale();
        // The measured scale must differ from the fallback of 2, or the check after Calibrate
        // could not tell a measurement from the default.
        assertNotEquals(2.0, scale);
        click(findButton(d, text("vu_meter")));
        click(findButton(d.layoutPanel, text("vu_calibrate")));
        assertEquals(scale, d.zoomFactor);
        click(findButton(d, text("outputs")));
        click(findButton(d.generalPanel, text("output_ac2")));
        onEdt(() -> {
            d.displayPanel.onField.setText("300");
            d.qualityPanel.frequencyField.setText("50");
            return null;
        });
        click(findButton(d.displayPanel, text("test_run")));
        click(findButton(d.qualityPanel, text("test_run")));
        // The gain page's first ► button; this one step leaves 1500 Hz, the value checked in
        // Settings.ini, on the reopened page and in the next audiometry.
        click(findAll(d.gainPanel, JButton.class).stream().filter(b -> b.getText().equals("►")).findFirst().get());
        click(findButton(d.directionPanel, text("sett_db_down")));
        click(findButton(d.rollPanel, text("sett_graph_left_right")));
        click(findButton(d.frequencyPanel, "3000"));
        click(findButton(d.extraPanel, text("nal_extended")));
        // Close asks whether to save the edits: Yes saves them.
        clickLater(findButton(d, text("close")));
        click(findButton(dialog(text("setting")), UIManager.getString("OptionPane.yesButtonText")));
        click(findButton(dialog(text("information")), UIManager.getString("OptionPane.okButtonText")));
        // The dialog hides only after both boxes are dismissed, so its state is polled instead of
        // asserted at once.
        waitFor(() -> !d.isShowing());
        String sent = String.join("", box.written);
        // The 300 and 50 typed above must show up in the commands sent by the two test_run
        // buttons; if they don't, the message shows everything that was sent.
        assertTrue(sent.contains("<SR300,50>") && sent.contains("<SW50,1000>") && sent.contains("<SO4,4>"), sent);
        assertTrue(Files.readString(INI).contains("FREQUENCY=1500"));

        // After this restart every value below must come from the Settings.ini just written, not
        // from the dialog that edited it.
        restartSettings();
        assertEquals(scale, AppState.settings.vuMeterCalibration);
        SettingsDialog again = openSettings(window);
        assertTrue(findButton(again.generalPanel, text("output_ac2")).isSelected());
        assertEquals("300", again.displayPanel.onField.getText());
        assertEquals("50", again.qualityPanel.frequencyField.getText());
        assertTrue(findAll(again.gainPanel, JLabel.class).stream().anyMatch(l -> l.getText().equals("1500 " + text("hz"))));
        assertTrue(findButton(again.directionPanel, text("sett_db_down")).isSelected());
        assertTrue(findButton(again.rollPanel, text("sett_graph_left_right")).isSelected());
        assertTrue(findButton(again.frequencyPanel, "3000").isSelected());
        assertTrue(findButton(again.extraPanel, text("nal_extended")).isSelected());
        close(again);
        // Closing and reopening the audiometry tab on the event thread builds a new
        // AudiometerPanel, which must start at the saved 1500 Hz.
        AudiometerPanel next = onEdt(() -> {
            window.controller.closeTab(text("test_audiometry"));
            window.controller.openTab("test_audiometry");
            return findComponent(window.controller.tabs, AudiometerPanel.class);
        });
        assertEquals(1500, next.frequency);
    }

    @Test
    void testMailReachesTheServerAndAMalformedPortFails() throws Exception {
        // A dynamic port keeps the server off fixed ports that may already be taken on the test
        // machine.
        GreenMail server = new GreenMail(ServerSetupTest.SMTP.dynamicPort());
        server.start();
        try {
            // The account matches the user name and password typed into the panel, so the send
            // succeeds only if both reach the server.
            server.setUser("clinic@localhost", "clinic@localhost", "secret");
            SettingsDialog d = openSettings(mainWindow());
            click(findButton(d, text("sett_offsite")));
            EmailSettingsPanel p = d.logoPanel;
            onEdt(() -> {
                p.smtpServerField.setText("localhost");
                p.smtpPortField.setText(String.valueOf(server.getSmtp().getPort()));
                // No encryption, since the test server listens for plain SMTP.
                findComponent(p, JComboBox.class).setSelectedItem(text("sett_email_enc_none"));
                p.usernameField.setText("clinic@localhost");
                p.passwordField.setText("secret");
                return null;
            });
            AbstractButton test = findButton(p, text("test_run"));
            // The status label is found beside the test button, in the same parent container.
            JLabel status = findComponent(test.getParent(), JLabel.class);
            click(test);
            // The result text appears only after the send finishes, so the label is polled.
            waitFor(() -> status.getText().equals(text("sett_email_test_successful")));
            assertEquals(text("sett_email_test"), server.getReceivedMessages()[0].getSubject());
            onEdt(() -> {
                // A port that is not a number makes the next test send fail; the settings are
                // still saved afterwards, and the checks after the restart leave the port out.
                p.smtpPortField.setText("25x");
                return null;
            });
            click(test);
            waitFor(() -> status.getText().equals(text("sett_email_test_failed")));
            save(d);
            close(d);

            restartSettings();
            SettingsDialog again = openSettings(mainWindow());
            assertEquals("localhost", again.logoPanel.smtpServerField.getText());
            assertEquals("clinic@localhost", again.logoPanel.usernameField.getText());
            assertEquals("secret", again.logoPanel.getPassword());
            assertEquals(text("sett_email_enc_none"), again.logoPanel.getEncryption());
            close(again);
        } finally {
            // Stopped in finally so that a failing assertion does not leave the server holding its
            // port.
            server.stop();
        }
    }

    /**
     * Renders page 0 of a report with no entries into a 700 by 900 RGB image on the event thread,
     * so that two renders can be compared pixel by pixel.
     */
    private static BufferedImage printReport() throws Exception {
        return onEdt(() -> {
            BufferedImage image = new BufferedImage(700, 900, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = image.createGraphics();
            new ReportPage(new ArrayList<>()).print(g, new PageFormat(), 0);
            g.dispose();
            return image;
        });
    }

    @Test
    void reportHeadingComesBackAfterRestartAndHeadsTheReport() throws Exception {
        MainWindow window = openSession("Ann", "Lee");
        SettingsDialog d = openSettings(window);
        click(findButton(d, text("sett_report_heading")));
        ReportSettingsPanel p = d.watermarkPanel;
        click(p.headingRadio);
        onEdt(() -> {
            p.nameField.setText("Hill Clinic");
            return null;
        });
        // The color, font and logo buttons each open a modal dialog, so each click is queued, and
        // the dialog is then found by its title and answered.
        clickLater(findButton(p, text("sett_report_color")));
        JDialog colors = dialog(text("sett_report_color"));
        onEdt(() -> {
            findComponent(colors, JColorChooser.class).setColor(Color.RED);
            return null;
        });
        // The OK text is looked up through UIManager so that it matches the running look and feel.
        click(findButton(colors, UIManager.getString("ColorChooser.okText")));
        clickLater(findButton(p, text("sett_report_font")));
        JDialog fonts = dialog(text("sett_report_font"));
        onEdt(() -> {
            findComponent(fonts, JComboBox.class).setSelectedItem("Serif");
            return null;
        });
        click(findButton(fonts, text("save")));
        clickLater(findButton(p, text("sett_report_logo_file")));
        JFileChooser chooser = findComponent(dialog(text("sett_report_logo_file")), JFileChooser.class);
        onEdt(() -> {
            // approveSelection accepts the file as if it had been picked in the chooser; the
            // stored path is the absolute form of this relative file, as checked after the
            // restart.
            chooser.setSelectedFile(new File("icons/auris_logo.png"));
            chooser.approveSelection();
            return null;
        });
        save(d);
        close(d);

        restartSettings();
        SettingsDialog again = openSettings(window);
        ReportSettingsPanel heading = again.watermarkPanel;
        assertTrue(heading.headingRadio.isSelected());
        assertEquals("Hill Clinic", heading.nameField.getText());
        assertEquals(Color.RED, heading.color);
        assertEquals("Serif", heading.fontName);
        assertEquals(new File("icons/auris_logo.png").getAbsolutePath(), heading.logoPath);
        close(again);
        // The printed report draws the clinic name in its heading.
        BufferedImage named = printReport();
        // Only the name is cleared before the second render, so any difference between the two
        // pixel arrays shows that the name was drawn on the page.
        AppState.settings.companyName = "";
        // getRGB with offset 0 and a scan width of 700 reads the whole 700 by 900 image into one
        // array per render.
        assertFalse(java.util.Arrays.equals(named.getRGB(0, 0, 700, 900, null, 0, 700),
                printReport().getRGB(0, 0, 700, 900, null, 0, 700)));
    }

    @Test
    void otoscopeOptionsComeBackAfterRestart() throws Exception {
        SettingsDialog d = openSettings(mainWindow());
        click(findButton(d, text("otoscope")));
        click(findButton(d.dataPanel, text("sett_otoscope_mode")));
        click(findButton(d.dataPanel, text("sett_otoscope_export")));
        onEdt(() -> {
            // Set on the event thread like the other text fields, then saved and reloaded as text.
            d.dataPanel.timeoutField.setText("5");
            return null;
        });
        save(d);
        close(d);

        restartSettings();
        SettingsDialog again = openSettings(mainWindow());
        assertTrue(findButton(again.dataPanel, text("sett_otoscope_mode")).isSelected());
        assertTrue(findButton(again.dataPanel, text("sett_otoscope_export")).isSelected());
        assertEquals("5", again.dataPanel.timeoutField.getText());
        close(again);
    }
}
