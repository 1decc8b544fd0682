/*
 * Receives the microphone's new on/off state after each toggle.
 */
package unnamed;

public interface MicListener {
    void onMicToggled(boolean isOn);
}
