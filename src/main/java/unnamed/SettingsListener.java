/*
 * Callbacks from the settings panel: test toggling, reload, device errors, and a channel's new
 * speaker line or display.
 */
package unnamed;

import java.awt.GraphicsDevice;

import javax.sound.sampled.SourceDataLine;

public interface SettingsListener {
    void onTestToggled(boolean running);

    void onReloadRequested();

    void onDeviceError();

    void onSpeakerChanged(boolean testRunning, int channel, SourceDataLine dataLine);

    void onDisplayChanged(int channel, GraphicsDevice device);
}
