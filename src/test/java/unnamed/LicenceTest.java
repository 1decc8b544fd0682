/*
 * Simulates the box with JD2XX.Simulator, whose responder answers the program's text commands,
 * then attaches it and opens a session. The <RS> answer is an AES-encrypted eeprom naming a chip
 * other than the one <RY> reports. The start must therefore fall back to demo mode: audioMode 2,
 * no licensed channel, and the demo label visible in the tool bar. Audiometry stays enabled in the
 * menu even in that mode.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.swing.JLabel;

import jd2xx.JD2XX;
import org.junit.jupiter.api.Test;

/**
 * The licence gate of the start: a box found at the start whose answers hold no licence for it is
 * used in demo mode only.
 */
class LicenceTest {

    @Test
    void aBoxWhoseEepromNamesAnotherChipLeavesTheProgramInDemoMode() throws Exception {
        // Made up here, and never valid: every licence flag, for a chip other than the box's own
        // (and no licence file).
        String eeprom = AudiogramUtil.encryptAes("J ENCRYPTION KEY", "00" + "1234" + "0063" + "OTHER-CHIP");
        JD2XX.Simulator box = new JD2XX.Simulator();
        // Any command not listed gets null, so only the answers the start needs are given.
        box.responder = command -> switch (command) {
            case "<RY>" -> "THIS-CHIP";
            case "<RS>" -> eeprom;
            case "<Rd>", "<RQ>" -> "1234";
            case "<Rz>" -> "1.0";
            default -> null;
        };
        JD2XX.attached = box;
        MainWindow window = TestApp.openSession("Ann", "Lee");
        // The test waits first for the eeprom request and then for the device search, so the
        // assertions see the outcome of the licence check.
        TestApp.waitFor(() -> box.written.contains("<RS>"));
        TestApp.waitForDeviceSearch();

        assertEquals(2, AppState.audioMode);
        for (boolean licensed : AppState.channelEnabled) {
            assertFalse(licensed);
        }
        assertTrue(TestApp.findAll(window.controller.toolBar, JLabel.class).stream()
                .anyMatch(l -> l.isVisible() && l.getText().equals(TestApp.text("toolbar_demo_mode"))));
        // The menu is refreshed on the event thread before the menu item's enabled state is read;
        // the lambda returns null only because onEdt expects a value.
        TestApp.onEdt(() -> {
            window.menuBar.refresh();
            return null;
        });
        assertTrue(TestApp.menuItem(window, TestApp.text("test_audiometry")).isEnabled());
    }
}
