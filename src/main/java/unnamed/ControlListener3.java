/*
 * Callbacks the otoscope control panel raises for capture, video, zoom and ear-channel changes.
 */
package unnamed;

import java.awt.Color;

public interface ControlListener3 {
    void onTakePicture();

    void onStartVideo();

    void onStopVideo();

    void onZoomChanged();

    void onChannelColorChanged(Color color);
}
