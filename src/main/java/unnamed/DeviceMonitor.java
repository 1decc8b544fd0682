/*
 * Watches the USB bus for two devices and manages a serial-port handshake with the first of them.
 * Polling happens once during construction and then every second on a single scheduler thread.
 * Each poll asks scanDevices for a presence bitmask, then pollDevices turns it into flags. When
 * the first device appears it authenticates over serial and publishes the port and version to
 * AppState; when that device disappears it releases them. The second device is only tracked for
 * presence. Changes are pushed to the public listener fields, which the constructor's initial poll
 * runs before any caller can assign.
 */
package unnamed;

import com.fazecast.jSerialComm.SerialPort;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.usb4java.Context;
import org.usb4java.Device;
import org.usb4java.DeviceDescriptor;
import org.usb4java.DeviceList;
import org.usb4java.LibUsb;
import org.usb4java.LibUsbException;

public final class DeviceMonitor {

    /**
     * Values stored in mode and passed to listeners as plain ints.
     */
    public static int MODE_NONE = 0;
    public static int MODE_STANDARD = 1;
    private static int MODE_ADVANCED = 2;

    private final Context usbContext;
    private final ScheduledExecutorService scheduler;
    public int mode = MODE_NONE;
    /**
     * Last reported presence of the second device, so stateListener hears only transitions.
     */
    private boolean secondDevicePresent = false;
    public ModeListener modeListener;
    public StateListener stateListener;

    public DeviceMonitor() {
        usbContext = new Context();
        // A failed init throws before the scheduler exists, so no polling thread is started.
        int result = LibUsb.init(usbContext);
        if (result != LibUsb.SUCCESS) {
            throw new LibUsbException("Unable to initialize libusb.", result);
        }

        pollDevices(); // Initial poll

        scheduler = Executors.newSingleThreadScheduledExecutor();
        // Later polls and all their listener callbacks run on this scheduler thread, not the
        // caller's.
        scheduler.scheduleAtFixedRate(this::pollDevices, 1, 1, TimeUnit.SECONDS);
    }

    private void pollDevices() {
        int foundDevices = scanDevices();

        // Bit 1 marks the first device and bit 2 the second; for example, a scan result of 2 gives
        // false here and true on the next line.
        boolean otoscopePresent = foundDevices == 1 || foundDevices == 3;
        boolean poorManHeadsetPresent = foundDevices == 2 || foundDevices == 3;

        // The handshake runs only while mode is NONE, so an authenticated port is not reopened on
        // every poll.
        if (otoscopePresent && mode == MODE_NONE) {
            for (SerialPort port : SerialPort.getCommPorts()) {
                if (port.getPortDescription().equals("Evertone Otoscope")) {
                    port.closePort();
                    boolean open = port.openPort();
                    if (!open) {
                        System.out.println("can not start otoscope connection");
                        break;
                    }
                    // 9600 baud, 8 data bits, 1 stop bit, parity value 0.
                    port.setComPortParameters(9600, 8, 1, 0);
                    port.setFlowControl(SerialPort.FLOW_CONTROL_DISABLED);

                    // The reply to the first command is the check value that the decrypted reply
                    // to the second command must end with.
                    String res = sendCommand(port, "<RY>");
                    String encryptedData = sendCommand(port, "<RS>");
                    // If decryption throws, this stays empty, fails the length test below and
                    // closes the port.
                    String decryptedData = "";
                    try {
                        decryptedData = AudiogramUtil.decryptAes("ENCRYPTION_KEY_PLACEHOLDER", encryptedData);
                    } catch (Exception e) {
                        System.out.println("otoscope error: " + e.getMessage());
                    }

                    // Decrypted data: 4-char version, mode flag at index 4, check value from index 6
                    if (decryptedData.length() >= 6 && res.equals(decryptedData.substring(6))) {
                        mode = decryptedData.charAt(4) == '1' ? MODE_ADVANCED : MODE_STANDARD;
                        if (mode != MODE_NONE) {
                            AppState.serialPort = port;
                            AppState.deviceVersion = decryptedData.substring(0, 4);
                            if (modeListener != null) {
                                modeListener.onModeChanged(mode);
                            }
                            if (stateListener != null) {
                                stateListener.onModeChanged(mode);
                            }
                        } else {
                            port.closePort(); // If mode not set, close port
                        }
                    } else {
                        port.closePort(); // If response not match, close port
                    }
                    // Only the first port with a matching description is tried; if it fails, the
                    // next poll retries because mode is still NONE.
                    break;
                }
            }
        } else if (!otoscopePresent && mode != MODE_NONE) {
            mode = MODE_NONE;
            if (modeListener != null) {
                modeListener.onModeChanged(mode);
            }
            if (stateListener != null) {
                stateListener.onModeChanged(mode);
            }
            // Listeners are told about NONE before the shared port is closed and cleared.
            AppState.serialPort.closePort();
            AppState.serialPort = null;
            AppState.deviceVersion = "N/A";
        }

        if (poorManHeadsetPresent && !secondDevicePresent) {
            secondDevicePresent = true;
            if (stateListener != null) {
                stateListener.onSecondDeviceChanged(true);
            }
        } else if (!poorManHeadsetPresent && secondDevicePresent) {
            secondDevicePresent = false;
            if (stateListener != null) {
                stateListener.onSecondDeviceChanged(false);
            }
        }
    }

    /**
     * shutdown does not wait for a poll already running, and the port held in AppState is left
     * open.
     */
    public final void close() {
        scheduler.shutdown();
        LibUsb.exit(usbContext);
    }

    /**
     * Returns 0 to 3, the sum of 1 for the first vendor/product pair and 2 for the second; both
     * present gives 3.
     */
    private int scanDevices() {
        boolean device1Found = false;
        boolean device2Found = false;

        try {
            DeviceList list = new DeviceList();
            int result = LibUsb.getDeviceList(usbContext, list);
            if (result < 0) {
                throw new LibUsbException("Unable to get USB device list", result);
            }

            try {
                for (Device device : list) {
                    DeviceDescriptor descriptor = new DeviceDescriptor();
                    result = LibUsb.getDeviceDescriptor(device, descriptor);
                    if (result != LibUsb.SUCCESS) {
                        throw new LibUsbException("Unable to read USB device descriptor", result);
                    }

                    if (descriptor.idVendor() == 0x3EB && descriptor.idProduct() == 0x2044) {
                        device1Found = true;
                    }

                    if (descriptor.idVendor() == 0x403 && descriptor.idProduct() == 0x6015) {
                        device2Found = true;
                    }
                }
            } finally {
                // Passing true also unreferences each device as the list is freed.
                LibUsb.freeDeviceList(list, true);
            }
        } catch (Exception e) {
            // USB errors are ignored; devices found so far are reported
        }

        return (device1Found ? 1 : 0) + (device2Found ? 2 : 0);
    }

    /**
     * Writes the command, waits a fixed 500 ms, then reads only what has arrived by then; later
     * bytes stay buffered for the next read.
     */
    private static String sendCommand(SerialPort port, String command) {
        byte[] writeBuffer = command.getBytes();
        port.writeBytes(writeBuffer, writeBuffer.length);
        try {
            Thread.sleep(500);
        } catch (InterruptedException ignored) {

        }
        byte[] readBuffer = new byte[port.bytesAvailable()];
        port.readBytes(readBuffer, readBuffer.length);
        return new String(readBuffer, StandardCharsets.UTF_8).trim();

    }
}
