/*
 * Handles events from a JD2XX device registered through AurisDevice.addListener. On received
 * characters it reads everything queued and sets the MainWindow controller's tabs-running flag to
 * true when the reply contains "P1" and to false when it contains "P0". Modem-status events are
 * only logged, and the handler is synchronized so that events are processed one at a time.
 */
package unnamed;

import jd2xx.JD2XX;
import jd2xx.JD2XXEvent;
import jd2xx.JD2XXEventListener;

public final class DeviceEventListener implements JD2XXEventListener
{
    private MainWindow receiver;

    public DeviceEventListener(MainWindow input)
    {
        this.receiver = input;
    }

    public final synchronized void jd2xxEvent(JD2XXEvent jd2xxEvent)
    {
        JD2XX device = (JD2XX) jd2xxEvent.getSource();

        int type = jd2xxEvent.getEventType();

        try
        {
            // rx char event
            if ((type & JD2XX.EVENT_RXCHAR) != 0)
            {
                // Waits 250 ms so more of the reply is queued before the read.
                Thread.sleep(250L);

                // check if there is anything in the response buffer
                int aval = device.getQueueStatus();

                String response = new String(device.read(aval));

                if (response.contains("P1")) receiver.controller.setTabsRunning(true);

                // "P1" is handled before "P0", so a reply holding both ends with the tabs not
                // running, 200 ms later.
                Thread.sleep(200L);

                if (response.contains("P0")) receiver.controller.setTabsRunning(false);
            }

            // modem status event
            if ((type & JD2XX.EVENT_MODEM_STATUS) != 0) System.out.println("Modem status event");
        }

        catch (Exception ex)
        {
            // Any failure, including an interrupted sleep, is only printed.
            System.out.println("IOException");
        }
    }

}
