package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.EventQueue;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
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
        JMenuBar bar = window.getJMenuBar();
        JMenuItem settings = null;
        for (int m = 0; m < bar.getMenuCount(); m++) {
            if (bar.getMenu(m).getText().equals("Settings")) settings = bar.getMenu(m).getItem(0);
        }
        EventQueue.invokeLater(settings::doClick);
        SettingsDialog dialog;
        while ((dialog = TestApp.waitForWindow(SettingsDialog.class, 500)) == null) {
            // without the noise files (other jobs ship them) the VU-meter page reports an error first
            JDialog error = TestApp.waitForWindow(JDialog.class, 1000);
            if (error != null && !(error instanceof SettingsDialog)) EventQueue.invokeAndWait(() -> TestApp.findButton(error, "OK").doClick());
        }
        EventQueue.invokeAndWait(TestApp.findButton(dialog, "Remote device")::doClick);
        TelemetryPanel page = dialog.infoPanel;
        assertTrue(page.isShowing());
        JList<?> list = TeleaudiologyCallTest.find(page, JList.class);
        assertEquals("tele.audiometer.example", TeleaudiologyCallTest.find(page, JTextField.class).getText());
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
