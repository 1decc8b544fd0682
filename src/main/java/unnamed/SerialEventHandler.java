/*
 * Reacts to serial data during a capture session. A message whose second character is not '0'
 * schedules a channel switch two seconds later, unless one is already pending. A '0' message
 * arriving while that switch is still pending cancels it and takes a picture instead. The arrays
 * shared with CameraController.run keep the last event time and the detection flag across events.
 */
package unnamed;

import com.fazecast.jSerialComm.SerialPort;
import com.fazecast.jSerialComm.SerialPortDataListener;
import com.fazecast.jSerialComm.SerialPortEvent;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

final class SerialEventHandler implements SerialPortDataListener {
    private long[] lastEventTime;
    private boolean[] wasDetected;
    private CameraController controller;

    SerialEventHandler(CameraController controller, long[] lastEventTime, boolean[] wasDetected) {
        this.controller = controller;
        this.lastEventTime = lastEventTime;
        this.wasDetected = wasDetected;
    }

    public final int getListeningEvents() {
        return SerialPort.LISTENING_EVENT_DATA_AVAILABLE;
    }

    public final void serialEvent(SerialPortEvent event) {
        // All available bytes are read on every event, even ones that are then skipped, so old
        // data is not left in the buffer.
        byte[] buffer = new byte[AppState.serialPort.bytesAvailable()];
        AppState.serialPort.readBytes(buffer, buffer.length);
        String string = new String(buffer, StandardCharsets.UTF_8);

        if (event.getEventType() == SerialPort.LISTENING_EVENT_DATA_AVAILABLE) {
            // Data more than 100 ms after lastEventTime is handled; otherwise lastEventTime is
            // only set to now. Messages shorter than two characters are ignored.
            if ((System.currentTimeMillis() - lastEventTime[0]) > 100) {
                if (string.length() < 2) {
                    return;
                }
                if (string.charAt(1) != '0') {
                    wasDetected[0] = true;

                    // Example: a non-'0' message followed within two seconds by a '0' message
                    // takes a picture; with no '0' message in time, the channel toggles and the
                    // ring color follows it.
                    if (controller.pendingTask == null || controller.pendingTask.isDone() || controller.pendingTask.isCancelled()) {
                        controller.pendingTask = controller.scheduler.schedule(() -> {
                            if (controller.controlPanel.leftChannelButton.highlighted) {
                                controller.controlPanel.setChannelSelection(false);
                                controller.viewPanel.ringColor = UiConstants.redColor;
                            } else {
                                controller.controlPanel.setChannelSelection(true);
                                controller.viewPanel.ringColor = UiConstants.navyColor;
                            }
                        }, 2, TimeUnit.SECONDS);
                    }

                    wasDetected[0] = false;
                } else if (!wasDetected[0]) {
                    if (controller.pendingTask != null && !controller.pendingTask.isDone()) {
                        controller.pendingTask.cancel(true);
                        // The picture is taken on the serial event thread, not the UI thread.
                        controller.onTakePicture();
                    }
                }
            } else {
                lastEventTime[0] = System.currentTimeMillis();
            }
        }
    }
}
