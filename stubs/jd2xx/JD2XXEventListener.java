/*
 * Stand-in for the FTDI D2XX Java wrapper (jd2xx), which no registry serves.
 * The listener type that JD2XX calls when bytes arrive (implemented by DeviceEventListener).
 */
package jd2xx;

import java.util.EventListener;

public interface JD2XXEventListener extends EventListener {

    void jd2xxEvent(JD2XXEvent event);
}
