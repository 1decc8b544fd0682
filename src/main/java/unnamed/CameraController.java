/*
 * Drives a live otoscope camera view. A background worker thread (run) finds a matching capture
 * device, grabs 1280x720 frames, crops each to a square chosen by pan and zoom, and paints it into
 * the view panel, recording it too while video is active. The view, holder list and control panel
 * call back into panZoom, restartPreview and onImageCaptured. Taking a picture encodes the view
 * image as JPEG, stores it in the shared test registry and holder list, and may export it to disk.
 * The volatile flags capturing and running, written by both the UI side and the worker, decide
 * when the grab loop ends and whether another device scan follows.
 */
package unnamed;

import evertone.tests.otoscope.OtoscopeHolder;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.geom.Ellipse2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.ResourceBundle;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;

import javax.imageio.ImageIO;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

import org.bytedeco.javacv.Frame;
import org.bytedeco.javacv.FrameRecorder;
import org.bytedeco.javacv.OpenCVFrameConverter;
import org.bytedeco.javacv.OpenCVFrameGrabber;
import org.bytedeco.javacv.OpenCVFrameRecorder;
import org.bytedeco.opencv.opencv_core.Mat;
import org.bytedeco.opencv.opencv_core.Rect;
import org.bytedeco.videoinput.StringVector;
import org.bytedeco.videoinput.videoInput;

public final class CameraController extends TestPanel implements ModeListener, ZoomPanListener, CaptureListener, ControlListener3, Runnable {
    /**
     * Index of the device in use, -1 when none; run keeps the previous value so the next scan
     * prefers a later matching device.
     */
    private int cameraIndex = -1;

    /**
     * Left edge, top edge and side length in pixels of the square crop taken from each 1280x720
     * frame; panZoom keeps them within bounds.
     */
    private int cropX = 350;
    private int cropY = 0;
    private int cropSize = 720;

    /**
     * Zoom factor, derived in panZoom as the zoom slider value divided by 10.
     */
    private float zoom = 1.0f;

    private OpenCVFrameGrabber grabber = null;
    private FrameRecorder recorder = null;
    private final OpenCVFrameConverter.ToMat frameConverter;
    private final HolderListPanel holderPanel;

    final OtoscopePanel2 viewPanel;
    final OtoscopeControlPanel controlPanel;

    /**
     * capturing keeps the grab loop alive; running asks run for another device scan, and setting
     * it also ends the current grab loop.
     */
    private volatile boolean capturing = false;
    private volatile boolean running = true;
    private Thread worker;

    /**
     * Single-thread scheduler used by SerialEventHandler for its delayed channel switch;
     * pendingTask holds the latest task it scheduled.
     */
    ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
    ScheduledFuture pendingTask = null;

    /**
     * Registers itself as the mode listener, builds and wires the panels, then starts capture for
     * the current device mode. frameConverter is assigned before startCapture because the worker
     * thread it may launch uses the converter on every frame.
     */
    public CameraController(MainWindow mainWindow) {
        mainWindow.deviceMonitor.modeListener = this;

        setBorder(new EmptyBorder(0, 10, 10, 10));

        AppConfig config = AppConfig.getInstance();
        ResourceBundle messages = config.messages;

        JLabel title = new JLabel(messages.getString("otoscope").toUpperCase(config.locale), SwingConstants.CENTER);
        title.setFont(new Font("Segoe", Font.BOLD, 26));
        title.setBackground(UiConstants.paleColor);
        add(title, BorderLayout.NORTH);

        viewPanel = new OtoscopePanel2();
        viewPanel.zoomPanListener = this;
        add(viewPanel, BorderLayout.WEST);

        holderPanel = new HolderListPanel();
        holderPanel.captureListener = this;
        add(holderPanel, BorderLayout.CENTER);

        controlPanel = new OtoscopeControlPanel();
        controlPanel.listener = this;
        add(controlPanel, BorderLayout.SOUTH);

        JPanel filler = new JPanel();
        add(filler, "Filler");

        setComponentZOrder(title, 1);
        setComponentZOrder(holderPanel, 3);
        setComponentZOrder(controlPanel, 1);
        setComponentZOrder(filler, 2);

        startTest();

        frameConverter = new OpenCVFrameConverter.ToMat();

        startCapture(mainWindow.deviceMonitor.mode);
    }

    @Override
    public final void startTest() {

    }

    @Override
    public final void resumeTest() {

    }

    /**
     * Pausing only stops an active recording; the camera keeps streaming.
     */
    @Override
    public final void pauseTest() {
        onStopVideo();
    }

    @Override
    public final void setRunning(boolean running) {

    }

    @Override
    public final int getState() {
        return 1;
    }

    @Override
    public final void stopTest() {

    }

    @Override
    public final int getLevel() {
        return 1000;
    }

    @Override
    public final void refreshTest() {

    }

    @Override
    public final void setStep(int step) {

    }

    @Override
    public final void finishTest() {

    }

    @Override
    public final void setMuted(boolean muted) {

    }

    @Override
    public final void onShow() {

    }

    @Override
    public final void sendCommand(int command, boolean force) {

    }

    /**
     * Setting fadeDirection to 1 starts the flash that the panel plays over the next repaints.
     */
    @Override
    public final void onTakePicture() {
        viewPanel.fadeDirection = 1;

        OtoscopePanel2 panel = viewPanel;

        int width = panel.image.getWidth();
        int height = panel.image.getHeight();

        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB); // Store without transparency for JPEG encoding

        Graphics2D graphics = (Graphics2D) image.getGraphics();
        // The ellipse is inset by one pixel, so pixels outside the circle keep the new image's
        // default black.
        graphics.setClip(new Ellipse2D.Double(1,1,width-2,height-2));
        graphics.drawImage(panel.image, 0, 0, width, height, panel);
        graphics.dispose();

        BufferedImage picture = image;

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // An encoding IOException is ignored, so jpegBytes then holds whatever was written,
        // possibly nothing.
        try {
            ImageIO.write(picture, "jpg", baos);
            baos.flush();
        } catch (IOException e) {}
        byte[] jpegBytes = baos.toByteArray();
        OtoscopeHolder holder = new OtoscopeHolder();
        AppState.testRegistry.notes.add(holder);
        holder.image = jpegBytes;
        // The highlighted left button gives channel 1 and fills audiogramImage; otherwise channel
        // 2 fills tympanogramImage. Only while that registry slot is still empty is the new
        // picture also selected and marked for the report.
        if (controlPanel.leftChannelButton.highlighted) {
            if (AppState.testRegistry.audiogramImage == null) {
                holder.selected = true;
                holder.report = true;
                AppState.testRegistry.audiogramImage = jpegBytes;
            }
            holder.channel = 1;
        } else {
            if (AppState.testRegistry.tympanogramImage == null) {
                holder.selected = true;
                holder.report = true;
                AppState.testRegistry.tympanogramImage = jpegBytes;
            }
            holder.channel = 2;
        }
        holderPanel.addHolder(holder);
        holderPanel.repaint();

        // With export enabled, the same JPEG bytes go to a file in the images folder named by
        // makeOutputFile.
        if (AppState.settings.otoscopeImageExport) {
            File imageF = makeOutputFile(AppConfig.getInstance().messages, "images", ".jpg");

            try {
                FileOutputStream fos = new FileOutputStream(imageF);
                fos.write(jpegBytes);
                fos.close();
            } catch (IOException e) {
                System.out.println("Save image fail");
            }
        }

        AppState.testRegistry.markDirty();
    }

    /**
     * The recorder is sized cropSize x cropSize to match the cropped frames at this moment, and
     * copies bitrate and frame rate from grabber, so a grabber must already be running. On failure
     * recorder is reset to null and a localized message is printed.
     */
    @Override
    public final void onStartVideo() {
        ResourceBundle messages = AppConfig.getInstance().messages;
        File movie = makeOutputFile(messages, "video", ".mp4");

        System.out.println(movie);

        try {
            recorder = new OpenCVFrameRecorder(movie, cropSize, cropSize);
            recorder.setVideoCodecName("libx264");
            recorder.setVideoOption("preset", "ultrafast");

            recorder.setVideoBitrate(grabber.getVideoBitrate());
            recorder.setFrameRate(grabber.getFrameRate());
            recorder.setFormat("mp4");
            recorder.start();

        } catch (FrameRecorder.Exception e) {
            recorder = null;
            System.out.println(messages.getString("otoscope_record_fail"));
        }
    }

    /**
     * Stops the recorder if one was created; the field keeps its reference.
     */
    @Override
    public final void onStopVideo() {
        if (recorder != null) {
            try {
                recorder.stop();
            } catch (FrameRecorder.Exception e) {
                System.out.println("Record error: " + e);
            }
        }
    }

    /**
     * Passing zeros recomputes zoom and crop from the current slider value without panning.
     */
    @Override
    public final void onZoomChanged() {
        panZoom(0, 0, 0);
    }

    /**
     * Applies wheel and drag input to the crop window. A positive or negative zoomDelta moves the
     * slider one step within its range, but zoom is computed from currentValue, read before that
     * step. Pan deltas are divided by zoom, so at zoom 2.0 a 10 pixel drag moves the crop by 5
     * sensor pixels.
     */
    @Override
    public final void panZoom(int panX, int panY, int zoomDelta) {
        JSlider zoomSlider = controlPanel.zoomButton.slider;
        int currentValue = zoomSlider.getValue();

        if (zoomDelta > 0) {
            if (currentValue < zoomSlider.getMaximum()) zoomSlider.setValue(currentValue + 1);
        } else if (zoomDelta < 0) {
            if (currentValue > zoomSlider.getMinimum()) zoomSlider.setValue(currentValue - 1);
        }

        zoom = currentValue / 10.0f;

        cropX += (int) (panX / zoom);
        cropY += (int) (panY / zoom);

        // Example: slider value 20 gives zoom 2.0 and a 360 pixel crop; value 10 gives the full
        // 720.
        cropSize = ((int) (720 / zoom));

        int maxSensorY = 720;

        // The 1280 terms cancel, so cropX is kept between 350 and 350*zoom, and cropY between 0
        // and (720*zoom-720)/2. At zoom 2.0 that is cropX 350..700 and cropY 0..360; at zoom 1.0
        // both are fixed at 350 and 0.
        if (cropX < 350) cropX = 350;
        else {
            int diff = (int) (1280 + 350 * zoom - 1280);

            if (cropX > diff) cropX = diff;
        }

        if (cropY < 0) cropY = 0;
        else {
            int diff = (int) ((maxSensorY * zoom) - 720) / 2;
            if (cropY > diff) cropY = diff;
        }
    }

    /**
     * If a session is live, clearing capturing ends its grab loop; the calling thread then waits
     * 500 ms so the worker can release the device before a fresh worker rescans. The ring color
     * follows the selected channel: left is navy, right is red.
     */
    @Override
    public final void restartPreview() {
        if (capturing) {
            capturing = false;
            viewPanel.setViewState(ViewState2.INIT);

            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {}
        }

        worker = new Thread(this);
        running = true;
        worker.start();

        viewPanel.ringColor = controlPanel.leftChannelButton.highlighted ? UiConstants.navyColor : UiConstants.redColor;
    }

    /**
     * Stopping the grabber and clearing capturing ends the live loop, so the stored picture stays
     * on screen. Any exception from stop, including a missing grabber, is ignored. Channel 1 gives
     * a navy ring and any other value a red one.
     */
    @Override
    public final void onImageCaptured(Image image, int channel) {
        try {
            capturing = false;
            grabber.stop();
        } catch (Exception e) {}
        viewPanel.setImage(image);
        viewPanel.setViewState(ViewState2.ACTIVE);
        viewPanel.ringColor = channel == 1 ? UiConstants.navyColor : UiConstants.redColor;
    }

    @Override
    public final void onChannelColorChanged(Color color) {
        viewPanel.ringColor = color;
    }

    @Override
    public final void onModeChanged(int mode) {
        startCapture(mode);
    }

    /**
     * Each pass clears running at the top, so the outer loop repeats only if running is set again
     * during the pass. A scan that finds no matching device ends the thread.
     */
    @Override
    public final void run() {
        // One-element arrays shared with every SerialEventHandler built in this thread, so its
        // debounce time and detection flag persist across serial events.
        long[] lastEventTime = {0};
        boolean[] wasDetected = {false};

        while (running) {
            running = false;

            int lastIndex = cameraIndex;

            cameraIndex = -1;

            StringVector deviceList = videoInput.getDeviceList();
            String deviceName;

            System.out.println(deviceList.toString());
            System.out.println("");

            // Picks the first matching device after lastIndex, or else the first match. With
            // matches at 0 and 2, a lastIndex of 0 gives 2, while a lastIndex of 2 wraps back to
            // 0.
            for (int i = 0; i < deviceList.size(); i++) {
                deviceName = deviceList.get(i).getString();
                if (
                        deviceName.startsWith("HP HD Camera") ||
                        deviceName.startsWith("USB2.0 FHD UVC WebCam") ||
                        deviceName.startsWith("USB2.0 HD UVC WebCam") ||
                        deviceName.startsWith("Teslong Camera")
                ) {
                    if (cameraIndex == -1) cameraIndex = i;
                    if (i > lastIndex) {
                        cameraIndex = i;
                        break;
                    }
                }
            }

            if (cameraIndex != -1) {
                viewPanel.setViewState(ViewState2.INIT);

                try {
                    // A serial listener is added for each session and removed when the session
                    // ends.
                    if (AppState.serialPort != null) AppState.serialPort.addDataListener(new SerialEventHandler(this, lastEventTime, wasDetected));
                    capturing = true;
                    // Asks DirectShow for 1280x720 frames, the frame size that the crop bounds in
                    // panZoom assume.
                    grabber = OpenCVFrameGrabber.createDefault(cameraIndex);
                    grabber.setFormat("dshow");
                    grabber.setImageWidth(1280);
                    grabber.setImageHeight(720);
                    grabber.release();
                    grabber.start();

                    Thread.sleep(300);

                    viewPanel.setViewState(ViewState2.ACTIVE);
                    controlPanel.setControlsEnabled(true);

                    Frame frame;

                    Thread.sleep(100);

                    // The loop runs until capturing is cleared, running is set again, or a grab
                    // returns null. Each frame is cropped to the current square, turned into a
                    // gamma-adjusted image for the panel, and recorded while video is active.
                    while (capturing && !running) {
                        if ((frame = grabber.grabAtFrameRate()) != null) {
                            Mat mat = frameConverter.convert(frame).apply(new Rect(cropX, cropY, cropSize, cropSize));
                            frame = frameConverter.convert(mat);

                            // Slider value / 10 is used as the gamma of the conversion
                            double brightness = controlPanel.brightnessButton.slider.getValue() / 10.0f;

                            if (frame != null) {
                                viewPanel.image = viewPanel.converter.getBufferedImage(frame, brightness, false, null);
                                viewPanel.repaint();
                            }

                            if (controlPanel.videoActive) recorder.record(frame);
                        } else {
                            capturing = false;
                        }
                    }

                    // Normal end of a session: stop video, free the device, blank the view, show
                    // the no-camera state and disable controls before the outer loop checks
                    // running.
                    controlPanel.stopVideo();
                    grabber.stop();
                    grabber.release();

                    viewPanel.setImage(new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB));
                    viewPanel.setViewState(ViewState2.NO_CAM);
                    controlPanel.setControlsEnabled(false);

                    if (AppState.serialPort != null) AppState.serialPort.removeDataListener();
                } catch (Exception e) {
                    System.out.println("Frame grab exception");
                    System.out.println(e);

                    capturing = false;
                    controlPanel.stopVideo();

                    try {
                        grabber.stop();
                        grabber.release();
                    } catch (Exception ff) {}

                    viewPanel.setImage(new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB));
                    viewPanel.setViewState(ViewState2.NO_CAM);
                    controlPanel.setControlsEnabled(false);

                    if (AppState.serialPort != null) AppState.serialPort.removeDataListener();

                    running = true;
                    worker = new Thread(this);
                    worker.start();
                    return;
                }
            }
        }
    }

    @Override
    public final void onHide() {
        int currentIndex = AppState.currentIndex;
        int selectedIndex = UiConstants.selectedIndex;
    }

    /**
     * Builds "<first last> <dd.MM.yyyy> <EAR> <yyyyMMddHHmmss><ext>" inside the type subfolder of
     * a fixed relative data directory. A missing session, or a birth date that cannot be parsed as
     * dd/MM/yy, leaves that part empty.
     */
    private File makeOutputFile(ResourceBundle messages, String type, String ext) {
        String name = "";
        String age = "";

        try {
            name = AppState.session.firstName + " " + AppState.session.lastName;
        } catch(NullPointerException ignored) {

        }

        SimpleDateFormat originalFormat = new SimpleDateFormat("dd/MM/yy");
        SimpleDateFormat targetFormat = new SimpleDateFormat("dd.MM.yyyy");

        try {
            Date csvDate = originalFormat.parse(AppState.session.dateOfBirth);
            age = " " + targetFormat.format(csvDate);
        } catch (ParseException | NullPointerException e) {}

        SimpleDateFormat fmt = new SimpleDateFormat("yyyyMMddHHmmss");
        File dir = new File("../Auris Data/", type);
        // Creates the type subfolder when it does not exist yet.
        if (!dir.exists() || !dir.isDirectory()) {
            dir.mkdir();
        }

        // The ear label is the localized left or right channel name, upper-cased.
        String ear = " " + (controlPanel.leftChannelButton.highlighted ? messages.getString("chan_left") : messages.getString("chan_right")).toUpperCase() + " ";

        return new File(dir, name + age + ear + fmt.format(new Date()) + ext);
    }

    /**
     * Mode none, or standard mode while in debug mode, only clears capturing, which ends any live
     * grab loop. Otherwise both flags are set. A live worker stuck in its grab loop then leaves it
     * because running is set, and rescans; a new thread starts only when none is alive.
     */
    private void startCapture(int mode) {
        if (mode == DeviceMonitor.MODE_NONE) capturing = false;
        else if (AppState.debugMode && mode == DeviceMonitor.MODE_STANDARD) capturing = false;
        else {
            capturing = true;
            running = true;
            if (worker == null || !worker.isAlive()) {
                worker = new Thread(this);
                worker.start();
            }
        }
    }

}
