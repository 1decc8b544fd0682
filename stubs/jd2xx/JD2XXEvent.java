/*
 * Stand-in for the FTDI D2XX Java wrapper (jd2xx), which no registry serves.
 * An event from an open device: the source is the JD2XX handle, the type a JD2XX.EVENT_* bit.
 */
package jd2xx;

import java.util.EventObject;

public class JD2XXEvent extends EventObject {

    private final int eventType;

    public JD2XXEvent(Object source, int eventType) {
        super(source);
        this.eventType = eventType;
    }

    public int getEventType() {
        return eventType;
    }
}
