package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.security.Permission;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

import org.junit.jupiter.api.Test;

import noah.Noah;

/**
 * The program as a module of the NOAH host (argument "noah"), on a copy of the stand-in folder
 * app/noah: patient Maria Jensen with one audiogram.
 */
class NoahModeTest {

    private static ResourceBundle messages() {
        return AppConfig.getInstance().messages;
    }

    private static File noahFolder() throws IOException {
        File folder = Files.createTempDirectory(new File("../target").toPath(), "noah").toFile();
        for (File file : new File("noah").listFiles()) {
            Files.copy(file.toPath(), new File(folder, file.getName()).toPath());
        }
        System.setProperty("noah.dir", folder.getPath());
        System.clearProperty("noah.action");
        return folder;
    }

    private static Field instanceField() throws Exception {
        Field field = MainWindow.class.getDeclaredField("instance");
        field.setAccessible(true);
        return field;
    }

    /** Starts as Main does with "noah"; a main window of an earlier start is dropped. */
    private static Field launch() throws Exception {
        Field field = instanceField();
        MainWindow old = (MainWindow) field.get(null);
        if (old != null) {
            EventQueue.invokeAndWait(old::dispose);
            field.set(null, null);
        }
        Main.main(new String[]{"noah"});
        return field;
    }

    /** The main window of a new start; the latest-or-new question is answered with the key given. */
    private static MainWindow start(String answerKey) throws Exception {
        Field field = launch();
        if (answerKey != null) {
            click(dialogWith(messages().getString(answerKey)), messages().getString(answerKey));
        }
        long end = System.currentTimeMillis() + 30000;
        while (field.get(null) == null && System.currentTimeMillis() < end) {
            Thread.sleep(100);
        }
        return (MainWindow) field.get(null);
    }

    private static <T> List<T> find(Container container, Class<T> type) {
        List<T> found = new ArrayList<>();
        for (Component child : container instanceof JMenu ? ((JMenu) container).getMenuComponents() : container.getComponents()) {
            if (type.isInstance(child)) {
                found.add(type.cast(child));
            }
            if (child instanceof Container) {
                found.addAll(find((Container) child, type));
            }
        }
        return found;
    }

    private static JDialog dialogWith(String buttonText) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end; Thread.sleep(100)) {
            for (Window window : Window.getWindows()) {
                if (window instanceof JDialog && window.isShowing() && TestApp.findButton((JDialog) window, buttonText) != null) {
                    return (JDialog) window;
                }
            }
        }
        throw new AssertionError("no dialog with " + buttonText);
    }

    private static void click(Container container, String buttonText) {
        EventQueue.invokeLater(TestApp.findButton(container, buttonText)::doClick);
    }

    private static CurveEditorPanel openAudiometry(MainWindow window) throws Exception {
        EventQueue.invokeAndWait(() -> find(window.menuBar, JMenuItem.class).stream()
                .filter(item -> item.getText().equals(messages().getString("test_audiometry"))).findFirst().get().doClick());
        return find(window, CurveEditorPanel.class).stream().filter(Component::isShowing).findFirst().get();
    }

    @Test
    void startOpensTheWindowOnNoahsPatientWithoutTheLocalDatabase() throws Exception {
        noahFolder();
        MainWindow window = start("noah_new");
        assertTrue(window.isShowing());
        assertTrue(window.getTitle().endsWith("Maria Jensen (23/04/1956)"), window.getTitle());
        assertEquals("maria.jensen@example.com", AppState.session.email);
        assertEquals("+45 20 30 40 50", AppState.session.telephone);
        assertNull(PatientDatabase.connection);
    }

    @Test
    void latestAudiogramShowsItsPointsOnTheAudiometryChart() throws Exception {
        noahFolder();
        CurveEditorPanel chart = openAudiometry(start("noah_select"));
        assertEquals("1/1 250:20:1:true 500:25:1:true 1000:30:1:true 2000:35:1:true 4000:45:1:true 8000:50:1:true",
                NoahDataTest.describe(chart.points[0]));
        assertEquals("2/1 250:15:1:true 500:15:1:true 1000:20:1:true 2000:25:1:true 4000:30:1:true 8000:40:1:true",
                NoahDataTest.describe(chart.points[1]));
        assertEquals("1/3 1000:25:1:true", NoahDataTest.describe(chart.points[2]));
        assertEquals("First visit", AppState.testRegistry.remarks);
    }

    @Test
    void savedAudiogramWithANewPointIsWhatNoahHandsBackNextTime() throws Exception {
        File folder = noahFolder();
        MainWindow window = start("noah_select");
        CurveEditorPanel chart = openAudiometry(window);
        EventQueue.invokeAndWait(() -> chart.fireResponse(new Measurement(new int[]{3000, 55}, 1, true)));
        int slot = 0;
        while (AppState.testRegistry.airTests[slot].findResult(3000, 55) == null) {
            slot++;
        }
        Noah noah = AppState.noahClient;
        String saveAndClose = messages().getString("save") + " & " + messages().getString("close");
        EventQueue.invokeLater(find(window, AbstractButton.class).stream()
                .filter(b -> messages().getString("session_close").equals(b.getToolTipText())).findFirst().get()::doClick);
        click(dialogWith(saveAndClose), saveAndClose);
        for (long end = System.currentTimeMillis() + 30000; window.isDisplayable() && System.currentTimeMillis() < end; ) {
            Thread.sleep(100);
        }
        assertThrows(IOException.class, noah::getCurrentPatient, "NOAH is closed");
        assertTrue(new File(folder, "2.public").isFile() && new File(folder, "2.private").isFile());

        System.setProperty("noah.action", "2");
        start(null);
        assertNotNull(AppState.testRegistry.airTests[slot].findResult(3000, 55));
        assertNotNull(AppState.testRegistry.airTests[0].findResult(250, 20));
        assertEquals(2, AppState.testRegistry.patientNumber);
    }

    @Test
    void compareListsThePatientsNoahSessions() throws Exception {
        File folder = noahFolder();
        // a second visit holding the same audiogram
        Files.copy(new File(folder, "1.public").toPath(), new File(folder, "2.public").toPath());
        Files.writeString(new File(folder, "2.properties").toPath(),
                "Id=2\nCreateDate=02/09/2024 09\\:30\\:00\nDataType=1\nSession=02/09/2024 09\\:00\\:00\n");
        MainWindow window = start("noah_new");
        openAudiometry(window);
        click(window, messages().getString("compare"));
        CompareDialog dialog = TestApp.waitForWindow(CompareDialog.class, 30000);
        EventQueue.invokeAndWait(dialog.airCheckBox::doClick);
        List<String> dates = new ArrayList<>();
        for (JLabel label : dialog.labels) {
            dates.add(label.getText());
        }
        EventQueue.invokeAndWait(dialog::dispose);
        assertEquals(List.of("12/03/2024", "02/09/2024"), dates);
    }

    @Test
    void patientWithoutNameStopsWithTheCodesMessage() throws Exception {
        File folder = noahFolder();
        Files.writeString(new File(folder, "patient.properties").toPath(), "FirstName= \nLastName=\n");
        int[] exit = {-1};
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                if (EventQueue.isDispatchThread()) {
                    exit[0] = status;
                    throw new ThreadDeath();
                }
            }
        });
        try {
            Field field = launch();
            JDialog dialog = dialogWith("OK");
            String message = (String) find(dialog, JOptionPane.class).get(0).getMessage();
            click(dialog, "OK");
            for (long end = System.currentTimeMillis() + 30000; exit[0] == -1 && System.currentTimeMillis() < end; ) {
                Thread.sleep(100);
            }
            assertEquals(messages().getString("noah_patient_not_selected"), message);
            assertEquals(0, exit[0]);
            assertNull(field.get(null));
        } finally {
            System.setSecurityManager(null);
        }
    }
}
