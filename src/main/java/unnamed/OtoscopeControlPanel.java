/*
 * Horizontal toolbar of otoscope controls: brightness and zoom sliders, left and right ear
 * buttons, a take-picture button and a start/stop video toggle. Every control starts disabled
 * until setControlsEnabled(true) is called. Each action is forwarded to the optional
 * ControlListener3, and events are dropped while it is null. The panel tracks videoActive itself
 * so one button can toggle video. The two ear buttons behave as a radio pair, reporting navy for
 * left and red for right.
 */
package unnamed;

import java.awt.Dimension;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JPanel;

public final class OtoscopeControlPanel extends JPanel {
    final RoundButton leftChannelButton;
    final LabeledSlider zoomButton;
    private final RoundButton videoButton;
    final LabeledSlider brightnessButton;
    private final RoundButton takePictureButton;
    private final RoundButton rightChannelButton;
    /**
     * Optional receiver of all control events; every forwarding site checks it for null.
     */
    ControlListener3 listener;
    /**
     * True between a start-video click and stopVideo, and decides what the next video click does.
     */
    boolean videoActive = false;

    public OtoscopeControlPanel() {
        setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
        AppConfig.getInstance();

        add(Box.createHorizontalGlue());

        brightnessButton = new LabeledSlider("brightness.png", 50, 15);
        brightnessButton.setEnabled(false);
        add(brightnessButton);
        add(Box.createRigidArea(new Dimension(10, 10)));

        leftChannelButton = new RoundButton("chan_left", 120, 30);
        leftChannelButton.setEnabled(false);
        add(leftChannelButton);
        // Left starts highlighted, so the pair begins on the left ear with its navy colour.
        leftChannelButton.setHighlighted(true);
        add(Box.createRigidArea(new Dimension(10, 10)));

        rightChannelButton = new RoundButton("chan_right", 120, 30);
        rightChannelButton.setEnabled(false);
        add(rightChannelButton);
        add(Box.createRigidArea(new Dimension(10, 10)));

        takePictureButton = new RoundButton("otoscope_take_picture", 120, 30);

        takePictureButton.addActionListener(e -> {
            if (listener != null) {
                listener.onTakePicture();
            }
        });
        takePictureButton.setEnabled(false);
        add(takePictureButton);
        add(Box.createRigidArea(new Dimension(10, 10)));

        videoButton = new RoundButton("otoscope_video", 120, 30);
        videoButton.setEnabled(false);
        add(videoButton);
        add(Box.createRigidArea(new Dimension(10, 10)));

        zoomButton = new LabeledSlider("zoom.png", 20, 10);
        zoomButton.setEnabled(false);
        // Listens on the inner slider, so every value change, including each step of a drag,
        // notifies the listener. The new value is not passed along and has to be read from the
        // slider.
        zoomButton.slider.addChangeListener((event) -> {
            if (listener != null) {
                listener.onZoomChanged();
            }
        });
        add(zoomButton);
        add(Box.createRigidArea(new Dimension(10, 10)));

        // Starting video highlights the button and locks zoom for its duration. Stopping goes
        // through stopVideo, which reverses both.
        videoButton.addActionListener((event) -> {
            if (videoActive) {
                stopVideo();
            } else {
                videoButton.setHighlighted(true);
                zoomButton.setEnabled(false);
                if (listener != null) {
                    listener.onStartVideo();
                }
                videoActive = true;
            }
        });

        leftChannelButton.addActionListener((event) -> {
            // Clicking the already-highlighted ear does nothing, so the listener hears only real
            // ear changes.
            if (!leftChannelButton.highlighted) {
                leftChannelButton.setHighlighted(true);
                rightChannelButton.setHighlighted(false);
                if (listener != null) {
                    listener.onChannelColorChanged(UiConstants.navyColor);
                }
            }
        });

        rightChannelButton.addActionListener(event -> {
            if (!rightChannelButton.highlighted) {
                rightChannelButton.setHighlighted(true);
                leftChannelButton.setHighlighted(false);
                if (listener != null) {
                    listener.onChannelColorChanged(UiConstants.redColor);
                }
            }
        });
    }

    /**
     * Changes only the highlights and raises no listener event.
     */
    public final void setChannelSelection(boolean isLeft) {
        leftChannelButton.setHighlighted(isLeft);
        rightChannelButton.setHighlighted(!isLeft);
    }

    /**
     * Switches all six controls together. Video state is untouched, so disabling while videoActive
     * leaves the flag set.
     */
    public final void setControlsEnabled(boolean enabled) {
        takePictureButton.setEnabled(enabled);
        videoButton.setEnabled(enabled);
        leftChannelButton.setEnabled(enabled);
        rightChannelButton.setEnabled(enabled);
        zoomButton.setEnabled(enabled);
        brightnessButton.setEnabled(enabled);
    }

    /**
     * Re-enables zoom in every case, independent of the state set by setControlsEnabled, and then
     * notifies the listener.
     */
    public final void stopVideo() {
        videoActive = false;
        videoButton.setHighlighted(false);
        zoomButton.setEnabled(true);
        if (listener != null) {
            listener.onStopVideo();
        }
    }
}
