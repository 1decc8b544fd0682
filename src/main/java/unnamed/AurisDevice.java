/*
 * Finds a JD2XX USB device by its description, opens it at 9600 baud with 8 data bits, 1 stop bit
 * and no parity, then writes text commands to it and reads text replies. open must run first,
 * because it creates the shared device handle that the other methods use. When AppState.audioMode
 * is nonzero, commands are only logged and no hardware is touched. query writes a command, waits a
 * fixed time, then reads whatever bytes have arrived.
 */
package unnamed;

import java.nio.charset.StandardCharsets;

import jd2xx.JD2XX;
import lombok.SneakyThrows;

public final class AurisDevice
{
    /**
     * Stays null until open; with audioMode 0, send, query and close need open to have run first.
     */
    private JD2XX device;

    //open the USB port connection to the device with the given description
    @SneakyThrows
    public final void open(String name)
    {

        device = new JD2XX();

        // Stays -1 when no description matches, which leads to the exception below.
        int id = -1;
        int devCount = device.createDeviceInfoList();
        System.out.println("\nnumber of available devices: " + devCount);
        for (int x = 0;x < devCount;x  += 1)
        {
            System.out.println("********************** " + (x+1) + " ********************** ");

            JD2XX.DeviceInfo info = device.getDeviceInfoDetail(x);

            System.out.println("Device description: " + info.description);
            System.out.println("Device id: " + info.id);

            // The match trims the description and ignores case, so "auris" matches " AURIS "; the
            // break keeps the first match.
            if (info.description.trim().equalsIgnoreCase(name))
            {
                id = x;
                break;
            }
        }
        System.out.println("***********************************************");

        // @SneakyThrows lets this checked exception leave open without a throws clause.
        if (id == -1) throw new Exception("Auris hardware not found");

        // Opens the device by its index in the list built above.
        device.open(id);

        device.setBaudRate(9600);

        // 8 data bits, 1 stop bit, no parity
        device.setDataCharacteristics(8, 0, 0);
    }

    //send command along the USB serial connection
    public final void send(String command)
    {
        // getBytes uses the platform default charset, while read decodes replies as UTF-8.
        write(command.getBytes());
    }

    private void write(byte[] data)
    {
        // The command is logged in every mode, including when it is not written.
        System.out.println("***Command: " + new String(data));

        if (AppState.audioMode == 0) device.write(data, 0, data.length);
    }

    //send the query command to the device and return its response
    @SneakyThrows
    public final String query(String command)
    {
        // Returns "" without sending anything, so callers get an empty reply in non-hardware mode.
        if (AppState.audioMode != 0) return "";

        send(command);

        // The reply length is not known, so the read takes whatever has arrived after a fixed
        // wait; "<RS>" and "<RY>" get 800 ms instead of 500.
        int delay = 500;

        if (command.equalsIgnoreCase("<RS>") || command.equalsIgnoreCase("<RY>")) delay = 800;

        Thread.sleep(delay);

        // getQueueStatus gives the count of bytes waiting, and exactly that many are read; trim
        // drops surrounding whitespace.
        return read(device.getQueueStatus()).trim();
    }

    private String read(int noBytes)
    {
        if (AppState.audioMode != 0) return "";

        // A count of zero gives an empty array and an empty string.
        byte data[] = new byte[noBytes];
        device.read(data, 0, data.length);
        return new String(data, StandardCharsets.UTF_8);
    }

    /**
     * Registers a DeviceEventListener for received-character and modem-status events; any failure,
     * such as a null handle before open, returns false.
     */
    public final boolean addListener(MainWindow input)
    {
        try
        {
            DeviceEventListener listener = new DeviceEventListener(input);
            device.addEventListener(listener);
            device.notifyOnEvent(JD2XX.EVENT_RXCHAR | JD2XX.EVENT_MODEM_STATUS, true);
            return true;
        }
        catch (Exception e)
        {
            return false;
        }
    }

    public final boolean removeListener()
    {
        try
        {
            device.removeEventListener();
            return true;
        }
        catch (Exception e)
        {
            return false;
        }
    }

    public final boolean close()
    {
        try
        {
            // In non-hardware mode nothing is closed, but true is still returned.
            if (AppState.audioMode == 0) device.close();
            return true;
        }
        catch (Exception e)
        {
            return false;
        }
    }

}
