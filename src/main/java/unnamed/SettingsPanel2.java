/*
 * Builds a vertical Swing column of toggle buttons for choosing the speech channel count, the ear,
 * the conduction mode and the noise type, and keeps these groups consistent with one another. Each
 * click handler updates an int state field, marks one button per group active, enables or disables
 * buttons in other groups that conflict with the new choice, and reports the change through the
 * listener. applySpeechChannel, onTwoChannelSelected and setConductionMode all route ear changes
 * through selectSpeechChannel, which holds the rule for when the ear may change. Labels and combo
 * entries come from the AppConfig message bundle.
 */
package unnamed;

import java.awt.Dimension;
import java.awt.Font;
import java.util.ResourceBundle;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public final class SettingsPanel2 extends JPanel {
    /**
     * One button per choice in each group; the handlers below mark exactly one per group active
     * with setActive and use setEnabled to block choices that conflict with the other groups.
     */
    private final LocalizedButton2 speechChannel1Button;
    final LocalizedButton2 speechChannel2Button;
    private final LocalizedButton2 speechChannel3Button;
    private final LocalizedButton2 channelLeftButton;
    private final LocalizedButton2 channelRightButton;
    private final LocalizedButton2 channelBothButton;
    private final LocalizedButton2 condAirButton;
    private final LocalizedButton2 condBoneButton;
    private final LocalizedButton2 condFreeButton;
    private final LocalizedButton2 testSpeechButton;
    private final LocalizedButton2 noisePinkButton;
    private final LocalizedButton2 noiseWhiteButton;
    /**
     * Offers the four two-channel ear pairings; onTwoChannelSelected stores its selected index, 0
     * to 3, as twoChanSelection 1 to 4.
     */
    final JComboBox earCombo;
    /**
     * Number of speech channels selected, 1 to 3, set only by applySpeechChannel.
     */
    int speechChannel;
    /**
     * Combo index plus one; starts at 3 and keeps that value until the combo first fires, and it
     * is what onResponse and onRelease report.
     */
    private int twoChanSelection;
    /**
     * Active ear button: 1 left, 2 right, 3 both.
     */
    int earSide;
    /**
     * 1 air, 2 free field, 3 bone, matching the handlers wired in the constructor.
     */
    int conductionMode;
    /**
     * 7 test speech, 5 pink, 6 white.
     */
    int noiseType;
    /**
     * Receives change notifications; the null checks in selectSpeechChannel, applySpeechChannel
     * and setConductionMode let those run before a listener is assigned.
     */
    ResponseListener listener;

    public SettingsPanel2() {
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

        add(Box.createVerticalGlue());

        add(createHeaderLabel("channels"));
        add(Box.createRigidArea(new Dimension(10, 3)));

        // State is assigned directly here rather than through the handlers, so construction sends
        // no listener callbacks.
        speechChannel = 1;
        twoChanSelection = 3;

        speechChannel1Button = new LocalizedButton2("speech_channel_1", 24, false);
        speechChannel1Button.addActionListener(event -> applySpeechChannel(1));
        add(speechChannel1Button);
        add(Box.createRigidArea(new Dimension(10, 3)));

        speechChannel2Button = new LocalizedButton2("speech_channel_2", 24, false);
        speechChannel2Button.addActionListener(event -> applySpeechChannel(2));
        add(speechChannel2Button);
        add(Box.createRigidArea(new Dimension(10, 3)));

        speechChannel3Button = new LocalizedButton2("speech_channel_3", 24, false);
        speechChannel3Button.addActionListener(event -> applySpeechChannel(3));
        add(speechChannel3Button);
        add(Box.createRigidArea(new Dimension(10, 3)));

        AppConfig config = AppConfig.getInstance();
        ResourceBundle msgs = config.messages;
        String leftRight = msgs.getString("speech_two_chan_l_r");
        String rightLeft = msgs.getString("speech_two_chan_r_l");
        String leftLeft = msgs.getString("speech_two_chan_l_l");
        String rightRight = msgs.getString("speech_two_chan_r_r");
        // The order of these four entries matters: onTwoChannelSelected maps index 2 to the left
        // ear, index 3 to the right ear, and indices 0 and 1 to both ears.
        String[] items = new String[]{leftRight, rightLeft, leftLeft, rightRight};

        earCombo = new JComboBox(items);
        earCombo.setPreferredSize(new Dimension(110, 24));
        earCombo.setMaximumSize(new Dimension(110, 24));
        earCombo.setBackground(java.awt.Color.white);
        earCombo.setFocusable(false);

        // An ItemListener is called for the deselected item as well as the newly selected one, so
        // one change can run onTwoChannelSelected twice; the second run finds earSide unchanged
        // and only repeats onSkip.
        earCombo.addItemListener((event) -> {
            onTwoChannelSelected();
        });

        IndentedComboRenderer renderer = new IndentedComboRenderer();
        renderer.setHorizontalAlignment(SwingConstants.CENTER);
        earCombo.setRenderer(renderer);
        add(earCombo);
        add(Box.createRigidArea(new Dimension(10, 5)));

        add(createHeaderLabel("ear"));
        add(Box.createRigidArea(new Dimension(10, 3)));

        channelLeftButton = new LocalizedButton2("chan_left", 24, false);
        channelLeftButton.addActionListener(event -> selectSpeechChannel(1, true));
        add(channelLeftButton);
        add(Box.createRigidArea(new Dimension(10, 3)));

        channelRightButton = new LocalizedButton2("chan_right", 24, false);
        channelRightButton.addActionListener(event -> selectSpeechChannel(2, true));
        add(channelRightButton);
        add(Box.createRigidArea(new Dimension(10, 3)));

        channelBothButton = new LocalizedButton2("chan_both", 24, false);
        channelBothButton.addActionListener(event -> selectSpeechChannel(3, true));
        add(channelBothButton);
        add(Box.createRigidArea(new Dimension(10, 5)));

        add(createHeaderLabel("conduction"));
        add(Box.createRigidArea(new Dimension(10, 3)));

        condAirButton = new LocalizedButton2("cond_air", 24, false);
        condAirButton.addActionListener(event -> setConductionMode(1));
        add(condAirButton);
        add(Box.createRigidArea(new Dimension(10, 3)));

        condBoneButton = new LocalizedButton2("cond_bone", 24, false);
        condBoneButton.addActionListener(event -> setConductionMode(3));
        add(condBoneButton);
        add(Box.createRigidArea(new Dimension(10, 3)));

        condFreeButton = new LocalizedButton2("cond_free_field", 24, false);
        condFreeButton.addActionListener(event -> setConductionMode(2));
        add(condFreeButton);
        add(Box.createRigidArea(new Dimension(10, 5)));

        add(createHeaderLabel("noise_type"));
        add(Box.createRigidArea(new Dimension(10, 3)));

        testSpeechButton = new LocalizedButton2("test_speech", 24, false);
        testSpeechButton.addActionListener(event -> setNoiseType(7));
        add(testSpeechButton);
        add(Box.createRigidArea(new Dimension(10, 3)));

        noisePinkButton = new LocalizedButton2("noise_pink", 24, false);
        noisePinkButton.addActionListener(event -> setNoiseType(5));
        add(noisePinkButton);
        add(Box.createRigidArea(new Dimension(10, 3)));

        noiseWhiteButton = new LocalizedButton2("noise_white", 24, false);
        noiseWhiteButton.addActionListener(event -> setNoiseType(6));
        add(noiseWhiteButton);
        add(Box.createRigidArea(new Dimension(10, 5)));

        add(Box.createVerticalGlue());

        // Any configured ear other than 1 starts on the right ear, so earSide is 1 or 2 after
        // construction, never 3.
        if (AppState.settings.ear == 1) {
            earSide = 1;
            channelLeftButton.setActive(true);
        } else {
            earSide = 2;
            channelRightButton.setActive(true);
        }

        conductionMode = 1;
        noiseType = 7;

        // These states match the field values above: one channel, so the combo is disabled; air
        // conduction; test speech; and Both disabled, because single-channel air allows only left
        // or right.
        speechChannel1Button.setActive(true);
        earCombo.setEnabled(false);
        condAirButton.setActive(true);
        testSpeechButton.setActive(true);
        channelBothButton.setEnabled(false);
    }

    /**
     * Changes the ear only when it differs from earSide, and for user-initiated calls only while a
     * single speech channel is selected; onTwoChannelSelected passes false so the combo's pairing
     * can set the ear for two or three channels. For example, with speechChannel 2 a click on
     * Right does nothing, while picking the right-right pairing sets earSide to 2 and calls
     * onTimeout(2).
     */
    public final void selectSpeechChannel(int channel, boolean userInitiated) {
        if (earSide != channel && (!userInitiated || speechChannel == 1)) {
            channelLeftButton.setActive(channel == 1);
            channelRightButton.setActive(channel == 2);
            channelBothButton.setActive(channel == 3);

            earSide = channel;
            if (listener != null) {
                listener.onTimeout(channel);
            }
        }
    }

    private void applySpeechChannel(int channel) {
        speechChannel = channel;
        speechChannel1Button.setActive(channel == 1);
        speechChannel2Button.setActive(channel == 2);
        speechChannel3Button.setActive(channel == 3);

        // The combo applies only to two or three channels; bone conduction is offered only for one
        // channel, and air only for one or two.
        earCombo.setEnabled(channel != 1);
        condAirButton.setEnabled(channel != 3);
        condBoneButton.setEnabled(channel == 1);

        // With one channel and bone conduction none of this branch runs, so the ear and noise
        // buttons keep their current enabled state.
        if (channel == 1) {
            if (conductionMode == 1 || conductionMode == 2) {
                channelLeftButton.setEnabled(true);
                channelRightButton.setEnabled(true);
                if (conductionMode != 2) {
                    testSpeechButton.setEnabled(true);
                    noisePinkButton.setEnabled(true);
                    noiseWhiteButton.setEnabled(true);
                    channelBothButton.setEnabled(false);
                } else {
                    channelBothButton.setEnabled(true);
                }
            }
        } else if (channel == 2) {
            // For two or three channels the ear follows the combo pairing, which also fixes which
            // ear buttons are enabled; noise choices are disabled only for two channels.
            onTwoChannelSelected();
            testSpeechButton.setEnabled(false);
            noisePinkButton.setEnabled(false);
            noiseWhiteButton.setEnabled(false);
        } else {
            onTwoChannelSelected();
            testSpeechButton.setEnabled(true);
            noisePinkButton.setEnabled(true);
            noiseWhiteButton.setEnabled(true);
        }

        // Because userInitiated is true, this restores the configured ear only when switching to
        // one channel; for two or three channels the gate in selectSpeechChannel makes it a no-op,
        // so the combo's ear stands.
        selectSpeechChannel(AppState.settings.ear, true);
        if (listener != null) {
            listener.onResponse(channel, conductionMode, twoChanSelection, earSide);
        }
    }

    /**
     * Maps the combo index to an ear (index 2 gives left, 3 gives right, 0 or 1 gives both) and
     * enables only the matching ear button, so no other ear can be picked.
     */
    private void onTwoChannelSelected() {
        int selected = earCombo.getSelectedIndex();
        twoChanSelection = selected + 1;

        if (selected == 2) {
            selectSpeechChannel(1, false);
            channelLeftButton.setEnabled(true);
            channelRightButton.setEnabled(false);
            channelBothButton.setEnabled(false);
        } else if (selected == 3) {
            selectSpeechChannel(2, false);
            channelLeftButton.setEnabled(false);
            channelRightButton.setEnabled(true);
            channelBothButton.setEnabled(false);
        } else {
            selectSpeechChannel(3, false);
            channelLeftButton.setEnabled(false);
            channelRightButton.setEnabled(false);
            channelBothButton.setEnabled(true);
        }

        listener.onSkip(twoChanSelection);
    }

    /**
     * Repeated clicks on the current mode are ignored, so they make no listener call.
     */
    private void setConductionMode(int mode) {
        if (conductionMode != mode) {
            condAirButton.setActive(mode == 1);
            condBoneButton.setActive(mode == 3);
            condFreeButton.setActive(mode == 2);

            if (mode == 2) {
                // Free field forces both ears, though through the user gate this takes effect only
                // with one channel; the noise choices are disabled for any channel count.
                selectSpeechChannel(3, true);
                testSpeechButton.setEnabled(false);
                noisePinkButton.setEnabled(false);
                noiseWhiteButton.setEnabled(false);
            } else if (speechChannel == 1) {
                testSpeechButton.setEnabled(true);
                noisePinkButton.setEnabled(true);
                noiseWhiteButton.setEnabled(true);
                // conductionMode still holds the previous mode here, which is why it is assigned
                // only afterwards: leaving free field for air, 2 to 1, puts earSide back to
                // AppState.settings.ear.
                if (conductionMode == 2) {
                    selectSpeechChannel(AppState.settings.ear, true);
                }
            }

            conductionMode = mode;
            if (listener != null) {
                listener.onRelease(mode, earSide, speechChannel, twoChanSelection);
            }

            // Bone conduction limits the panel to one speech channel.
            speechChannel2Button.setEnabled(mode != 3);
            speechChannel3Button.setEnabled(mode != 3);

            // Inside this branch the condition reduces to free field, so with one channel Both is
            // usable only in free-field mode.
            if (speechChannel == 1) {
                channelBothButton.setEnabled(conductionMode == 2 || speechChannel == 2);
            }
        }
    }

    /**
     * Only highlights the chosen noise and stores it; no listener is told.
     */
    private void setNoiseType(int type) {
        if (noiseType != type) {
            testSpeechButton.setActive(type == 7);
            noisePinkButton.setActive(type == 5);
            noiseWhiteButton.setActive(type == 6);
            noiseType = type;
        }
    }

    /**
     * Looks the key up in the message bundle and uppercases it with the configured locale, so that
     * locale's case rules apply.
     */
    private static JLabel createHeaderLabel(String key) {
        AppConfig config = AppConfig.getInstance();
        JLabel label = new JLabel(config.messages.getString(key).toUpperCase(config.locale));
        label.setAlignmentX(CENTER_ALIGNMENT);
        label.setFont(new Font("Segoe", Font.BOLD, 16));
        label.setForeground(UiConstants.textColor);
        return label;
    }
}
