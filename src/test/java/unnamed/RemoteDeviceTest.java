package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.EventQueue;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.swing.JList;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * The remote devices of tele-audiology: RemoteDevices.xml of the run folder, read at the
 * program's start, and the pick on Settings ▸ Remote device.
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

        EventQueue.invokeAndWait(() -> list.setSelectedIndex(0));
        assertEquals("room1", AppState.selectedDevice.value);
        assertEquals("Patient room 1", page.deviceNameField.getText());
        assertEquals("room1", page.deviceCodeField.getText());
        EventQueue.invokeAndWait(dialog::dispose);
    }

    @Test
    void theDeviceFileGivesTheTrimmedServerAndTheDevicesInOrderAndAReloadReplacesThem(@TempDir Path dir) throws Exception {
        Path file = dir.resolve("RemoteDevices.xml");
        Files.writeString(file, "<RemoteDevices><Server>\n  tele.example.org \n</Server>"
                + "<Device name=\"Room A\" code=\"a1\"/><Device name=\"Room B\" code=\"b2\"/></RemoteDevices>");
        TeleaudiologyController.loadDeviceConfig(file.toString());
        assertEquals("tele.example.org", AppState.serverName);
        assertEquals(List.of("Room A:a1", "Room B:b2"), AppState.devices.stream().map(d -> d.key + ":" + d.value).toList());

        Files.writeString(file, "<RemoteDevices><Device name=\"Room C\" code=\"c3\"/></RemoteDevices>");
        TeleaudiologyController.loadDeviceConfig(file.toString());
        assertEquals("", AppState.serverName);
        assertEquals(List.of("Room C:c3"), AppState.devices.stream().map(d -> d.key + ":" + d.value).toList());
    }
}
