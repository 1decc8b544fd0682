/*
 * Stand-in for the FTDI D2XX Java wrapper (jd2xx), which no registry serves.
 * Written from the calls in AurisDevice and DeviceEventListener; no native library is used.
 *
 * By default no device is attached: createDeviceInfoList() returns 0 and open(int) throws an
 * IOException, so AurisDevice.open fails and the program runs in demo mode.
 * Only a test can attach a simulated box, by setting JD2XX.attached to a Simulator. The simulator
 * records every write and answers only with the replies the test gives it; it never makes up a
 * reply of its own. Setting JD2XX.attached back to null unplugs the box: the open handle then fails.
 *
 * Failures are Exceptions (IOException, TooManyListenersException), never Errors. write and read
 * into an array declare no checked exception (AurisDevice calls them outside a try); on a handle
 * that is not open they throw an UncheckedIOException.
 */
package jd2xx;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.List;
import java.util.Queue;
import java.util.TooManyListenersException;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

public class JD2XX {

    /** Event bit: bytes were received. */
    public static final int EVENT_RXCHAR = 1;
    /** Event bit: the modem status lines changed (the simulator never raises it). */
    public static final int EVENT_MODEM_STATUS = 2;

    /** The box plugged in, for tests only. Null (the default) means no device is attached. */
    public static volatile Simulator attached;

    /** Description of one attached device. */
    public static class DeviceInfo {
        public String description;
        public int id;
    }

    private Simulator box;
    private JD2XXEventListener listener;
    private int eventMask;

    /** Returns the number of attached devices: 0, or 1 while a simulator is attached. */
    public int createDeviceInfoList() {
        return attached == null ? 0 : 1;
    }

    public DeviceInfo getDeviceInfoDetail(int index) throws IOException {
        Simulator sim = attached;
        if (sim == null || index != 0) {
            throw new IOException("no device at index " + index);
        }
        DeviceInfo info = new DeviceInfo();
        info.description = sim.description;
        info.id = sim.id;
        return info;
    }

    /** Opens the device at the index. A new open takes the box over from an older handle. */
    public void open(int index) throws IOException {
        Simulator sim = attached;
        if (sim == null || index != 0) {
            throw new IOException("device not found at index " + index);
        }
        synchronized (sim) {
            sim.handle = this;
        }
        box = sim;
    }

    public void setBaudRate(int baudRate) throws IOException {
        device().baudRate = baudRate;
    }

    public void setDataCharacteristics(int dataBits, int stopBits, int parity) throws IOException {
        Simulator sim = device();
        sim.dataBits = dataBits;
        sim.stopBits = stopBits;
        sim.parity = parity;
    }

    /** Writes len bytes from off to the box and returns the number written. */
    public int write(byte[] data, int off, int len) {
        try {
            device().received(new String(data, off, len, StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return len;
    }

    /** Returns the number of received bytes waiting to be read. */
    public int getQueueStatus() throws IOException {
        return device().available();
    }

    /** Reads up to len waiting bytes into data at off, without waiting; returns the number read. */
    public int read(byte[] data, int off, int len) {
        try {
            // Returns only bytes already queued, possibly zero, and never blocks. The D2XX
            // driver's read instead waits for the requested count until its read timeout expires.
            return device().take(data, off, len);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Reads up to n waiting bytes, without waiting; the array is as long as what was read. */
    public byte[] read(int n) throws IOException {
        byte[] data = new byte[n];
        int count = device().take(data, 0, n);
        return count == n ? data : java.util.Arrays.copyOf(data, count);
    }

    public void addEventListener(JD2XXEventListener newListener) throws IOException, TooManyListenersException {
        device();
        if (listener != null) {
            throw new TooManyListenersException();
        }
        listener = newListener;
    }

    public void removeEventListener() throws IOException {
        device();
        listener = null;
    }

    /** Turns notification of the events in mask on or off. */
    public void notifyOnEvent(int mask, boolean enable) throws IOException {
        device();
        eventMask = enable ? eventMask | mask : eventMask & ~mask;
    }

    public void close() throws IOException {
        Simulator sim = device();
        synchronized (sim) {
            sim.handle = null;
        }
        box = null;
        listener = null;
        eventMask = 0;
    }

    /** Returns the open box, or throws if this handle is not open or the box was unplugged. */
    private Simulator device() throws IOException {
        Simulator sim = box;
        if (sim == null || sim != attached || sim.handle != this) {
            throw new IOException("device not open");
        }
        return sim;
    }

    /** Raises EVENT_RXCHAR on its own thread if a listener asked for it. */
    private void bytesArrived() {
        JD2XXEventListener target = listener;
        if (target != null && (eventMask & EVENT_RXCHAR) != 0) {
            Thread thread = new Thread(() -> target.jd2xxEvent(new JD2XXEvent(this, EVENT_RXCHAR)), "jd2xx-event");
            thread.setDaemon(true);
            thread.start();
        }
    }

    /**
     * A simulated box for tests. Every write is recorded in {@link #written}. A reply is looked up
     * for each write: from {@link #responder} when the test set one (command -> reply, null for
     * none); otherwise, when the write holds a query frame ("<R"), the next entry of
     * {@link #replies} is taken (none when the queue is empty). The reply becomes readable at once,
     * and an open handle with an EVENT_RXCHAR listener gets an event. {@link #deliver} sends
     * bytes unprompted, like the patient response button ("P1", "P0").
     */
    public static class Simulator {

        public String description = "Auris Box";
        public int id = 0x04036015;

        /** Every write received, one string per write call, in order. */
        public final List<String> written = new CopyOnWriteArrayList<>();
        /** Replies to queries, taken one per query write when no responder is set. */
        public final Queue<String> replies = new ConcurrentLinkedQueue<>();
        /** Optional: gives the reply for each written command (null = no reply). */
        public volatile Function<String, String> responder;

        /** Port settings last applied by the program. */
        public volatile int baudRate, dataBits, stopBits, parity;

        private final ArrayDeque<Byte> rx = new ArrayDeque<>();
        private JD2XX handle;

        /** Makes data readable from the box, as if the box had sent it. */
        public void deliver(String data) {
            JD2XX target;
            synchronized (this) {
                for (byte b : data.getBytes(StandardCharsets.UTF_8)) {
                    rx.add(b);
                }
                target = handle;
            }
            if (target != null) {
                target.bytesArrived();
            }
        }

        private void received(String command) {
            written.add(command);
            Function<String, String> answer = responder;
            String reply = answer != null ? answer.apply(command)
                    : command.contains("<R") ? replies.poll() : null;
            if (reply != null) {
                deliver(reply);
            }
        }

        private synchronized int available() {
            return rx.size();
        }

        private synchronized int take(byte[] data, int off, int len) {
            int count = 0;
            while (count < len && !rx.isEmpty()) {
                data[off + count++] = rx.poll();
            }
            return count;
        }
    }
}
