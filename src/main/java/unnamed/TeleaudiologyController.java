/*
 * Every send and play action checks AppState.teleMode together with the static callPanel. Both
 * must be set for a command or a noise to go to the call; otherwise it goes to AppState.audiometer
 * and the local AudioPlayer. A null call panel therefore keeps everything local even in tele mode.
 */
package unnamed;

import java.io.File;
import java.util.ArrayList;

import javax.sound.sampled.AudioFormat;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Routes the box commands and the masking noise of the tests: to the local audiometer box and
 * sound card when no tele-audiology call runs, and over the call's data channel to the patient's
 * side while one runs (AppState.teleMode). It also reads the remote devices and computes the
 * binaural Data NAL levels.
 */
public final class TeleaudiologyController {

    /**
     * The call panel of the running call; set by CallPanel when it connects.
     */
    static CallPanel callPanel;

    /**
     * Reads the signalling server and the remote devices, for example
     * {@code <RemoteDevices><Server>host</Server><Device name="Room 1" code="room1"/></RemoteDevices>},
     * into AppState.serverName and AppState.devices.
     */
    public static void loadDeviceConfig(String fileName) throws Exception {
        // Parses with a default factory; a missing or malformed file throws out of the method
        // before AppState is changed.
        Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(fileName));
        NodeList servers = document.getElementsByTagName("Server");
        // Only the first Server element counts; with none, the server name becomes empty.
        AppState.serverName = servers.getLength() > 0 ? servers.item(0).getTextContent().trim() : "";
        NodeList devices = document.getElementsByTagName("Device");
        // Clears first, so loading again replaces the list instead of adding to it; a missing name
        // or code attribute becomes an empty string.
        AppState.devices.clear();
        for (int i = 0; i < devices.getLength(); i++) {
            Element device = (Element) devices.item(i);
            AppState.devices.add(new ConfigEntry(device.getAttribute("name"), device.getAttribute("code")));
        }
    }

    /**
     * Turning tele mode off also stops sharing results, since no call is there to take them.
     */
    public static void setTeleMode(boolean on) {
        AppState.teleMode = on;
        if (!on) AppState.currentIndex = UiConstants.selectedIndex;
    }

    /**
     * Sends a box command to the local box, or in tele mode to the patient's box as a "box"
     * message of the data channel.
     */
    public static void sendCommand(String command) {
        // Tele mode without a connected call panel still uses the local box.
        if (AppState.teleMode && callPanel != null) {
            callPanel.sendBox(command);
        } else {
            AppState.audiometer.send(command);
        }
    }

    /**
     * Plays the noise of the given type (4 narrow band at the frequency, 5 pink, 6 white, 7 speech
     * noise) looped on side 1 (left), 2 (right) or both; in tele mode the patient's side plays it.
     * Locally a mono file goes to the sound card channel of that side, which the box routes.
     */
    public static void playTone(int side, int noiseType, int frequency) throws Exception {
        if (AppState.teleMode && callPanel != null) {
            // Maps the test's noise type to the number the call panel takes: 4 gives 15, 5 gives
            // 18, 6 gives 17, and any other type, 7 included, gives 19.
            int noise = noiseType == 4 ? 15 : noiseType == 5 ? 18 : noiseType == 6 ? 17 : 19;
            // Side 1 sends only the first request, side 2 only the second, and any other value
            // sends both.
            if (side != 2) callPanel.playNoise(6, noise, frequency);
            if (side != 1) callPanel.playNoise(7, noise, frequency);
            return;
        }
        String file = AudiogramHelper.noiseFilePath(noiseType, frequency);
        AudioFormat format = Settings.getAudioFormat(file);
        if ((side != 1 && side != 2) || format.getChannels() != 1) {
            AudioPlayer.getInstance().playFile(file, false, true);
        } else {
            // Doubles the channel count and the frame size and keeps the rate and the encoding, so
            // a 2-byte mono frame becomes a 4-byte stereo frame.
            AudioFormat stereo = new AudioFormat(format.getEncoding(), format.getSampleRate(), format.getSampleSizeInBits(), 2,
                    format.getFrameSize() * 2, format.getFrameRate(), format.isBigEndian());
            // Side 1 asks remapChannels for mapping 2 and side 2 for mapping 3, and the result
            // plays in the two-channel format.
            AudioPlayer.getInstance().play(stereo, Settings.remapChannels(file, side == 1 ? 2 : 3), false, true);
        }
    }

    /**
     * Binaural Data NAL: each point holds the frequency (kind) and the right (startTime) and left
     * (endTime) levels; the loss at each frequency comes from the better ear's level, on the same
     * curve as one ear (PatientDatabase.computeCurve).
     */
    public ArrayList computeCorrectedLevels(ArrayList points, boolean extended) {
        ArrayList betterEar = new ArrayList();
        for (DeviceCommands point : (ArrayList<DeviceCommands>) points) {
            // Keeps the lower of the two levels and sets the second level to 0, so right 40 and
            // left 25 give 25.
            betterEar.add(new DeviceCommands(point.kind, Math.min(point.startTime, point.endTime), 0L));
        }
        return PatientDatabase.computeCurve(betterEar, extended, 0);
    }
}
