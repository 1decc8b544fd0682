/*
 * Callback that receives DeviceMonitor's mode value each time it changes.
 */
package unnamed;

public interface ModeListener {
    void onModeChanged(int newMode);
}
