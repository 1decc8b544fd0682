/*
 * Holds the mutable channel parameters read by the DeviceCommands builders; the defaults give mode
 * 1, deviceType 1 and a gain of 0, so levels come from levelCommand.
 */
package unnamed;

public final class DeviceSettings
{
    public String name = "";
    public String label = "";
    public int outputChannel = -1;
    public int frequency = -1;
    public double lowLevel = -1;
    public double highLevel = -1;
    public double gain = 0;
    public double offset = 0;
    public int mode = 1;
    /**
     * The default -1 makes applyConfig throw unless this is set to 1, 2 or 3.
     */
    public int signalType = -1;
    public int soundCard = 0;
    public int pulseStart = 0;
    public int pulseEnd = 0;
    public int width = 0;
    public int interval = 0;
    public int deviceType = 1;
    public int channelMode = 0;
    public boolean secondaryOutput = false;
    public boolean secondarySignal = false;
    public boolean isBone = false;
}
