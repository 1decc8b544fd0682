/*
 * Callback for DeviceMonitor mode changes and second-device presence transitions.
 */
package unnamed;

public interface StateListener {
    void onModeChanged(int newMode);
    void onSecondDeviceChanged(boolean secondDevicePresent);
}
