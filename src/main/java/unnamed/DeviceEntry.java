package unnamed;

/**
 * A remote device of RemoteDevices.xml: its name (key) and its code (value), which is also the
 * room the call joins on the signalling server.
 */
public final class DeviceEntry {
    public final String key;
    public final String value;

    public DeviceEntry(String key, String value) {
        this.key = key;
        this.value = value;
    }
}
