/*
 * Drives the otoscope camera tab and the pictures it keeps with a session. Pictures are 64×64
 * solid-colour images, made as JPEG bytes where a session would store them. They are found again
 * by the colour at their centre, within a tolerance that absorbs JPEG colour shifts. The tests
 * cover the view shown with no camera, pictures taken per ear and optionally written as files, a
 * stored session's pictures being picked for the report, device-monitor mode changes reaching the
 * toolbar and camera, and the database keeping only each ear's chosen picture.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import evertone.tests.otoscope.OtoscopeHolder;

import java.awt.Color;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class OtoscopeTest {

    /**
     * The four colours lie far apart: green and yellow differ by 250 in summed channel distance
     * and green and cyan by 220, so `near` never confuses them.
     */
    private static final Color GREEN = new Color(0, 180, 0), YELLOW = new Color(230, 200, 0),
            CYAN = new Color(0, 180, 220), MAGENTA = new Color(200, 0, 200);

    private static BufferedImage picture(Color color) {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics g = image.getGraphics();
        g.setColor(color);
        g.fillRect(0, 0, 64, 64);
        g.dispose();
        return image;
    }

    private static byte[] jpeg(Color color) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(picture(color), "jpg", out);
        return out.toByteArray();
    }

    /**
     * The sum of the absolute channel differences must stay under 40. For example, (10,170,5)
     * against green gives 10+10+5 = 25, so it counts as green.
     */
    private static boolean near(int rgb, Color color) {
        Color c = new Color(rgb);
        return Math.abs(c.getRed() - color.getRed()) + Math.abs(c.getGreen() - color.getGreen())
                + Math.abs(c.getBlue() - color.getBlue()) < 40;
    }

    /**
     * Only the centre pixel is sampled, which is enough for a solid-colour picture.
     */
    private static boolean centreIs(BufferedImage image, Color color) {
        return near(image.getRGB(image.getWidth() / 2, image.getHeight() / 2), color);
    }

    private static BufferedImage decode(byte[] jpeg) throws Exception {
        return ImageIO.read(new ByteArrayInputStream(jpeg));
    }

    /** Tests ▸ Otoscope on a window without tabs, as a session starts; then the camera tab it opens. */
    private static CameraController openOtoscope(MainWindow window) throws Exception {
        // Clearing the tabs on the event thread puts the window in the state a new session has
        // before the menu item opens the camera tab.
        EventQueue.invokeAndWait(window.controller.tabs::removeAll);
        TestApp.clickLater(TestApp.menuItem(window, TestApp.text("otoscope")));
        // Polls the selected tab up to 100 times, 100 ms apart, so it gives up after about 10
        // seconds.
        for (int i = 0; i < 100; i++) {
            Component tab = window.controller.tabs.getSelectedComponent();
            if (tab instanceof CameraController) {
                return (CameraController) tab;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no otoscope tab");
    }

    /** Right-clicks the picture and chooses the item of its menu. */
    private static void choose(OtoscopeView view, String item) throws Exception {
        // A right-button press opens the picture's popup menu, and the item is then found by its
        // localized text.
        AudiometryTest.mouse(view, MouseEvent.MOUSE_PRESSED, MouseEvent.BUTTON3, 10, 10);
        AbstractButton menuItem = TestApp.showingButton(TestApp.text(item));
        EventQueue.invokeAndWait(() -> {
            menuItem.doClick();
            // Closing the popup after the click leaves no menu showing for the next right-click.
            SwingUtilities.getAncestorOfClass(JPopupMenu.class, menuItem).setVisible(false);
        });
    }

    /**
     * Returns the first list view whose picture centre has the colour, and throws if there is
     * none.
     */
    private static OtoscopeView view(CameraController camera, Color color) {
        return TestApp.findAll(camera, OtoscopeView.class).stream()
                .filter(v -> centreIs((BufferedImage) v.image, color)).findFirst().orElseThrow();
    }

    /**
     * The `selected` and `report` flags are set together, as they are for each ear's chosen
     * picture.
     */
    private static OtoscopeHolder holder(byte[] image, int channel, boolean chosen) {
        OtoscopeHolder holder = new OtoscopeHolder();
        holder.image = image;
        holder.channel = channel;
        holder.selected = chosen;
        holder.report = chosen;
        return holder;
    }

    @Test
    void otoscopeOpensOnAPatientWithTheNoCameraView() throws Exception {
        MainWindow window = TestApp.openSession("Otto", "Viewer");
        CameraController camera = openOtoscope(window);
        // With no device the monitor stays in MODE_NONE and the channel buttons are disabled.
        assertEquals(DeviceMonitor.MODE_NONE, window.deviceMonitor.mode);
        assertFalse(camera.controlPanel.leftChannelButton.isEnabled());
        // The panel is painted into an image of its own size so its pixels can be sampled.
        BufferedImage view = new BufferedImage(camera.viewPanel.getWidth(), camera.viewPanel.getHeight(), BufferedImage.TYPE_INT_RGB);
        EventQueue.invokeAndWait(() -> camera.viewPanel.paint(view.getGraphics()));
        // the black disc with the crossed-out camera in its middle
        assertTrue(near(view.getRGB(view.getWidth() / 2, view.getHeight() / 5), Color.BLACK));
        // A point 30 left of and 15 above the centre falls on the light grey camera symbol.
        assertTrue(near(view.getRGB(view.getWidth() / 2 - 30, view.getHeight() / 2 - 15), Color.LIGHT_GRAY));
    }

    @Test
    void aPictureFromTheCameraBecomesAPictureOfItsEarAndAFileWhenTheOptionIsSet() throws Exception {
        MainWindow window = TestApp.openSession("Otto", "Framer");
        // Earlier files for this patient are removed so the counts below see only this run;
        // listFiles gives null when the folder does not exist yet.
        File images = new File("../Auris Data/images");
        File[] old = images.listFiles((dir, name) -> name.startsWith("Otto Framer"));
        for (File f : old == null ? new File[0] : old) {
            f.delete();
        }
        AppState.settings.otoscopeImageExport = true;
        CameraController camera = openOtoscope(window);
        // Where the capture loop would hand on a frame, the picture is shown, then taken.
        EventQueue.invokeAndWait(() -> {
            // Channel 1 is the left ear and channel 2 the right, as the file names checked below
            // show; switching the channel selection to false moves the capture to channel 2.
            camera.onImageCaptured(picture(GREEN), 1);
            camera.onTakePicture();
            camera.onImageCaptured(picture(YELLOW), 1);
            camera.onTakePicture();
            camera.controlPanel.setChannelSelection(false);
            camera.onImageCaptured(picture(CYAN), 2);
            camera.onTakePicture();
        });
        List<OtoscopeHolder> notes = AppState.testRegistry.notes;
        assertEquals(3, notes.size());
        // The first picture of each ear is the chosen one and goes into the report.
        assertTrue(notes.get(0).channel == 1 && notes.get(0).selected && notes.get(0).report);
        assertTrue(notes.get(1).channel == 1 && !notes.get(1).selected && !notes.get(1).report);
        assertTrue(notes.get(2).channel == 2 && notes.get(2).selected && notes.get(2).report);
        assertTrue(centreIs(decode(notes.get(0).image), GREEN));
        // The registry's audiogram and tympanogram image fields hold the chosen left and right
        // pictures.
        assertSame(notes.get(0).image, AppState.testRegistry.audiogramImage);
        assertSame(notes.get(2).image, AppState.testRegistry.tympanogramImage);
        assertTrue(AppState.testRegistry.needsSave());
        assertEquals(3, TestApp.findAll(camera, OtoscopeView.class).size());
        File[] left = images.listFiles((dir, name) -> name.startsWith("Otto Framer LEFT ") && name.endsWith(".jpg"));
        File[] right = images.listFiles((dir, name) -> name.startsWith("Otto Framer RIGHT ") && name.endsWith(".jpg"));
        // At least one left file and exactly one right file were written for this patient.
        assertTrue(left.length >= 1 && right.length == 1);
        assertTrue(centreIs(ImageIO.read(right[0]), CYAN));

        AppState.settings.otoscopeImageExport = false;
        // With the option off, a fourth picture is kept on channel 2, but no second right-ear file
        // appears.
        EventQueue.invokeAndWait(camera::onTakePicture);
        assertEquals(4, notes.size());
        assertEquals(1, images.listFiles((dir, name) -> name.startsWith("Otto Framer RIGHT ")).length);
    }

    @Test
    void aSessionWithTwoPicturesPerEarOpensWithThemAndThePicturesPickedReachTheReport() throws Exception {
        MainWindow window = TestApp.openSession("Otto", "Picker");
        // The session's pictures as they are kept with it: a serialized list of holders.
        ArrayList<OtoscopeHolder> stored = new ArrayList<>(List.of(holder(jpeg(GREEN), 1, true),
                holder(jpeg(YELLOW), 1, false), holder(jpeg(CYAN), 2, true), holder(jpeg(MAGENTA), 2, false)));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new ObjectOutputStream(bytes).writeObject(stored);
        Patient2 session = new Patient2();
        session.notes = (ArrayList<OtoscopeHolder>) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        // The audiogram image points at the chosen left picture (green) and the tympanogram image
        // at the chosen right one (cyan).
        session.audiogramImage = session.notes.get(0).image;
        session.tympanogramImage = session.notes.get(2).image;
        EventQueue.invokeAndWait(() -> {
            // The registry is swapped and the window re-initialised on the event thread before the
            // tab is opened.
            AppState.testRegistry = session;
            window.initWindow();
        });
        CameraController camera = openOtoscope(window);
        assertEquals(4, TestApp.findAll(camera, OtoscopeView.class).size());

        OtoscopeView yellow = view(camera, YELLOW);
        // A press followed by a release with the left button is a click, which shows the picture
        // in the large view.
        AudiometryTest.mouse(yellow, MouseEvent.MOUSE_PRESSED, MouseEvent.BUTTON1, 10, 10);
        AudiometryTest.mouse(yellow, MouseEvent.MOUSE_RELEASED, MouseEvent.BUTTON1, 10, 10);
        assertTrue(centreIs(camera.viewPanel.image, YELLOW), "a picture clicked in the list is shown large");
        // Selecting the yellow picture makes it the left ear's chosen one in place of green, and
        // the audiogram image follows it.
        choose(yellow, "otoscope_select");
        assertSame(session.notes.get(1).image, session.audiogramImage);
        assertTrue(session.notes.get(1).selected && !session.notes.get(0).selected);
        // After the report toggles, green is out of the report and magenta is in; the page check
        // below expects yellow, cyan and magenta but no green.
        choose(view(camera, GREEN), "otoscope_report");
        choose(view(camera, MAGENTA), "otoscope_report");
        assertFalse(session.notes.get(0).report);
        assertTrue(session.notes.get(3).report);

        ReportDialog dialog = ReportTest.openReport(window);
        // With no test results, otoscopy is the only section offered.
        assertEquals(List.of(TestApp.text("otoscopy")), ReportTest.sections(dialog));
        TestApp.clickLater(TestApp.showingButton(TestApp.text("report_generate")));
        assertNotNull(TestApp.showingButton(TestApp.text("pdf_generate")));
        // The buttons are placed before the page, so wait for the page itself.
        ReportPage page = TestApp.poll(10000, () -> TestApp.findAll(dialog, ReportPage.class).stream().findFirst().orElse(null));
        BufferedImage shown = new BufferedImage(page.getWidth(), page.getHeight(), BufferedImage.TYPE_INT_RGB);
        EventQueue.invokeAndWait(() -> page.paint(shown.getGraphics()));
        int[] counts = new int[4];
        Color[] colors = {GREEN, YELLOW, CYAN, MAGENTA};
        // Every second pixel is sampled in both directions, and for each colour the test counts
        // the samples near it.
        for (int y = 0; y < shown.getHeight(); y += 2) {
            for (int x = 0; x < shown.getWidth(); x += 2) {
                for (int i = 0; i < 4; i++) {
                    counts[i] += near(shown.getRGB(x, y), colors[i]) ? 1 : 0;
                }
            }
        }
        // Green must not appear at all, while each of the other three must cover more than 500
        // samples.
        assertTrue(counts[0] == 0 && counts[1] > 500 && counts[2] > 500 && counts[3] > 500,
                java.util.Arrays.toString(counts));
        TestApp.clickLater(TestApp.showingButton(TestApp.text("close")));
    }

    @Test
    void theDeviceMonitorsChangesReachTheToolBarAndTheCamera() throws Exception {
        MainWindow window = TestApp.openSession("Otto", "Plugger");
        CameraController camera = openOtoscope(window);
        // Once the camera tab is open, the toolbar listens for state changes and the camera for
        // mode changes.
        assertSame(window.controller.toolBar, window.deviceMonitor.stateListener);
        assertSame(camera, window.deviceMonitor.modeListener);
        assertEquals(2, AppState.audioMode);
        // An otoscope of the standard kind plugged in without a box: the otoscope-only mode.
        EventQueue.invokeAndWait(() -> window.deviceMonitor.stateListener.onModeChanged(DeviceMonitor.MODE_STANDARD));
        // Per the comments here, 1 is the otoscope-only mode; in it the mic button is hidden and
        // all tabs are closed.
        assertEquals(1, AppState.audioMode);
        assertFalse(window.controller.toolBar.micButton.isVisible());
        assertEquals(0, window.controller.tabs.getTabCount());
        // and unplugged again
        EventQueue.invokeAndWait(() -> {
            window.deviceMonitor.stateListener.onModeChanged(DeviceMonitor.MODE_NONE);
            window.deviceMonitor.modeListener.onModeChanged(DeviceMonitor.MODE_NONE);
        });
        assertEquals(2, AppState.audioMode);
        assertTrue(window.controller.toolBar.micButton.isVisible());
        assertFalse(camera.controlPanel.leftChannelButton.isEnabled());
        // The box unplugged: demo mode.
        AppState.audioMode = 1;
        EventQueue.invokeAndWait(() -> window.deviceMonitor.stateListener.onSecondDeviceChanged(false));
        assertEquals(2, AppState.audioMode);
    }

    @Test
    void theDatabaseBringsBackThePictureOfEachEarIntoTheListSelectedAndInTheReport() throws Exception {
        TestApp.mainWindow();
        Patient2 session = new Patient2();
        session.audiogramImage = jpeg(GREEN);
        session.tympanogramImage = jpeg(CYAN);
        session.notes.add(holder(session.audiogramImage, 1, true));
        session.notes.add(holder(jpeg(YELLOW), 1, false));
        session.notes.add(holder(session.tympanogramImage, 2, true));
        // The session is stored under an arbitrary patient number, and the finally block removes
        // it by the session's number read after the insert.
        int patient = 900013;
        PatientDatabase.insertPatientTest(session, patient);
        try {
            Patient2 back = (Patient2) PatientDatabase.getPatientTests(patient).get(0);
            // Three holders go in but two come back: the unchosen yellow picture is dropped, and
            // each returned holder is chosen, in the report and carries its ear's image.
            assertEquals(2, back.notes.size());
            for (OtoscopeHolder h : back.notes) {
                assertTrue(h.selected && h.report);
                assertArrayEquals(h.channel == 1 ? session.audiogramImage : session.tympanogramImage, h.image);
            }
            // Channels are 1 or 2, so a sum of 3 means one picture for each ear rather than two
            // for the same ear.
            assertEquals(1 + 2, back.notes.get(0).channel + back.notes.get(1).channel);
        } finally {
            PatientDatabase.deletePatientTest(session.patientNumber);
        }
    }
}
