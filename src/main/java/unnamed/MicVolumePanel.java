/*
 * Provides microphone controls: an on/off toggle, a volume stepper, a channel choice and a
 * hearing-condition choice. Volume, condition code and channel mode are kept in fields. Any change
 * to one of them sends all three together to DeviceCommands.configureOutput, but only while the
 * microphone is on. The toggle itself notifies micListener and sends no configuration, and
 * setMicOn changes the state without notifying anyone.
 */
package unnamed;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ItemEvent;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public final class MicVolumePanel extends JPanel {

    private final ToggleIconButton micButton;
    private final JLabel volumeLabel;

    public boolean micOn = false;
    /**
     * Kept between 0 and 120 in steps of 5, starting at 60.
     */
    int volume = 60;
    /**
     * Condition codes are 1, 3 and 2 for the first, second and third dropdown entries.
     */
    int headphoneCondition = 1;
    /**
     * Channel modes are 3 for the first entry (both), 1 for left and 2 for right.
     */
    int channelMode = 3;

    MicListener micListener;

    public MicVolumePanel() {
        micButton = new ToggleIconButton("microphone");
        micButton.addActionListener(e -> {
            micOn = !micOn;
            micButton.setStateIcon(micOn);
            if (micListener != null) micListener.onMicToggled(micOn);
        });

        add(micButton);

        var msg = AppConfig.getInstance().messages;

        // --- Volume UP button ---
        var upBtn = new JButton("\u25B2"); // up arrow
        upBtn.setToolTipText(msg.getString("mic_volume_up"));
        upBtn.setFocusable(false);
        upBtn.setRequestFocusEnabled(false);
        upBtn.addActionListener(e -> adjustVolume(true));
        add(upBtn);

        // --- Volume LABEL ---
        volumeLabel = new JLabel(String.valueOf(volume), SwingConstants.CENTER);

        // The width is fixed at 35 pixels, so the label keeps its size as the value goes from one
        // to three digits; the height stays the default.
        volumeLabel.setPreferredSize(
                new Dimension(35, volumeLabel.getPreferredSize().height));

        // If no font of this name is installed, Java substitutes a default font.
        volumeLabel.setFont(new Font("Segoe", Font.BOLD, 19));
        add(volumeLabel);

        // --- Volume DOWN button ---
        var downBtn = new JButton("\u25BC"); // down arrow
        downBtn.setToolTipText(msg.getString("mic_volume_down"));
        downBtn.setFocusable(false);
        downBtn.setRequestFocusEnabled(false);
        downBtn.addActionListener(e -> adjustVolume(false));
        add(downBtn);

        final var channels = new String[]{msg.getString("chan_both"), msg.getString("chan_left"), msg.getString("chan_right")};
        var chanBox = new JComboBox<>(channels);

        chanBox.setRequestFocusEnabled(false);
        chanBox.setMaximumSize(new Dimension(60, 28));

        chanBox.addItemListener(e -> {
            // Item listeners also receive a DESELECTED event for the old entry; only the new
            // selection is acted on.
            if (e.getStateChange() == ItemEvent.SELECTED) {
                var item = (String) e.getItem();
                // Items are matched against the same localized strings the box was filled with.
                if (item.equalsIgnoreCase(channels[0])) channelMode = 3;
                else if (item.equalsIgnoreCase(channels[1])) channelMode = 1;
                else if (item.equalsIgnoreCase(channels[2])) channelMode = 2;
                if (micOn) DeviceCommands.configureOutput(volume, headphoneCondition, channelMode);
            }
        });

        chanBox.setFocusable(false);
        chanBox.setRequestFocusEnabled(false);
        add(chanBox);

        // --- Hearing condition dropdown ---
        final var condition = new String[]{
                msg.getString("cond_headphone"),
                msg.getString("cond_bone"),
                msg.getString("cond_free_field")};
        var condBox = new JComboBox<>(condition);

        condBox.setMaximumSize(new Dimension(100, 28));

        condBox.addItemListener(e -> {
            if (e.getStateChange() == ItemEvent.SELECTED) {
                var item = (String) e.getItem();
                if (item.equalsIgnoreCase(condition[0])) {
                    headphoneCondition = 1;
                    chanBox.setEnabled(true);
                } else if (item.equalsIgnoreCase(condition[1])) {
                    headphoneCondition = 3;
                    // The second condition resets the channel to both (mode 3) and locks the box.
                    // Because headphoneCondition is already 3, the channel box's own listener may
                    // send configureOutput first, and this listener then sends it once more.
                    chanBox.setSelectedIndex(0);
                    chanBox.setEnabled(false);
                } else if (item.equalsIgnoreCase(condition[2])) {
                    headphoneCondition = 2;
                    chanBox.setEnabled(true);
                }
                if (micOn) DeviceCommands.configureOutput(volume, headphoneCondition, channelMode);
            }
        });

        condBox.setFocusable(false);
        condBox.setRequestFocusEnabled(false);
        add(condBox);
    }

    private void adjustVolume(boolean up) {

        // A step that would leave 0..120 keeps the old value. Going up from 120 gives 125, which
        // is over the cap, so it stays 120; going down from 0 stays 0; going up from 60 gives 65.
        final var newVolume = up ? (volume + 5) > 120 ? volume : (volume + 5) :
                (volume - 5) < 0 ? volume : (volume - 5);

        volume = newVolume;

        // apply to the device only while the microphone is on
        if (micOn) DeviceCommands.configureOutput(volume, headphoneCondition, channelMode);

        // The label follows the value even while the microphone is off.
        volumeLabel.setText(String.valueOf(newVolume));
    }

    /**
     * Sets the state and icon without notifying micListener or sending any configuration.
     */
    public void setMicOn(boolean micOn) {
        micButton.setStateIcon(micOn);
        this.micOn = micOn;
    }
}
