/*
 * Opens a session and goes to the Remote device page of the settings dialog. It checks that the
 * address and the single device read at start are shown. Picking that device makes it the selected
 * device and fills its name and code fields.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.EventQueue;

import javax.swing.JList;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * The remote devices of tele-audiology: RemoteDevices.xml of the run folder, read at the
 * program's start, and the pick on the Remote device page of Settings ▸ Settings.
 */
@Timeout(120)
class RemoteDeviceTest {

    @Test
    void theDeviceFileReadAtStartIsOnTheRemoteDevicePageWherePickingOneSelectsIt() throws Exception {
        MainWindow window = TestApp.openSession("Ann", "Lee");
        SettingsDialog dialog = TestApp.openSettings(window);
        TestApp.click(TestApp.findButton(dialog, "Remote device"));
        TelemetryPanel page = dialog.infoPanel;
        assertTrue(page.isShowing());
        JList<?> list = TestApp.findComponent(page, JList.class);
        assertEquals("tele.audiometer.example", TestApp.findComponent(page, JTextField.class).getText());
        assertEquals(1, list.getModel().getSize());
        assertEquals("Patient room 1", list.getModel().getElementAt(0));

        // The selection is made on the event thread and waited for, so the selection listener has
        // run before the assertions below.
        EventQueue.invokeAndWait(() -> list.setSelectedIndex(0));
        assertEquals("room1", AppState.selectedDevice.value);
        assertEquals("Patient room 1", page.deviceNameField.getText());
        assertEquals("room1", page.deviceCodeField.getText());
        EventQueue.invokeAndWait(dialog::dispose);
    }
}
