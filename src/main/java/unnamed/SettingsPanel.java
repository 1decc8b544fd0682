/*
 * Lets the user pick which screen shows each of the left, right and center channels and which
 * audio device feeds the left and right ones, remembering the choices in per-user Preferences.
 * refreshDevices rebuilds both kinds of list from the current mixers and screens, restores saved
 * indexes or picks distinct non-primary screens, and reports every result to the SettingsListener.
 * Each combo box's item listener saves and reports later changes one at a time. Channels are
 * numbered 1 left, 2 right, 3 center throughout. The listeners index into the mixers and screens
 * arrays, which stay null until refreshDevices first fills them.
 */
package unnamed;

import com.formdev.flatlaf.ui.FlatLineBorder;

import java.awt.Dimension;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.prefs.Preferences;

import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class SettingsPanel extends JPanel {
    private final JComboBox leftDisplayBox;
    private final GraphicsEnvironment graphicsEnv;
    private final JComboBox rightDisplayBox;
    private final JComboBox leftSpeakerBox;
    private final JComboBox rightSpeakerBox;
    private final JComboBox centerDisplayBox;
    /**
     * Per-user store for the five saved selection indexes, keyed by this class's package.
     */
    private final Preferences prefs;
    /**
     * Parallel to the speaker boxes' items: index i in either box is the device at mixers[i].
     */
    private Mixer[] mixers;
    final RoundButton testButton;
    private GraphicsDevice[] screens;
    /**
     * Sent with every speaker change so the listener knows whether a test is running.
     */
    boolean testRunning = false;
    SettingsListener listener;

    public SettingsPanel() {
        // Fifteen cells filled row by row. A header row comes first, then one row per channel with
        // its label, display box and, for left and right only, a speaker box. The last row holds
        // the reload and test buttons, and blank labels fill the unused cells.
        this.setLayout(new GridLayout(5, 3, 20, 10));
        this.setBorder(new FlatLineBorder(new Insets(15, -90, 20, 20), UiConstants.dimGray, 1, 10));
        this.add(new JLabel());
        this.prefs = Preferences.userNodeForPackage(SettingsPanel.class);
        Line.Info sdi = new Line.Info(SourceDataLine.class);

        this.graphicsEnv = GraphicsEnvironment.getLocalGraphicsEnvironment();
        JLabel label = null;
        ResourceBundle bundle = AppConfig.getInstance().messages;

        label = new JLabel(bundle.getString("vroa_display").toUpperCase(AppConfig.getInstance().locale), SwingConstants.CENTER);
        label.setPreferredSize(new Dimension(150, label.getPreferredSize().height));
        this.add(label);

        label = new JLabel(bundle.getString("speakers").toUpperCase(AppConfig.getInstance().locale), SwingConstants.CENTER);
        label.setPreferredSize(new Dimension(150, label.getPreferredSize().height));
        this.add(label);

        label = new JLabel(bundle.getString("chan_left").toUpperCase(AppConfig.getInstance().locale), SwingConstants.RIGHT);
        label.setPreferredSize(new Dimension(150, label.getPreferredSize().height));
        this.add(label);

        this.leftDisplayBox = new JComboBox();
        this.leftDisplayBox.setPreferredSize(new Dimension(150, this.leftDisplayBox.getPreferredSize().height));
        this.leftDisplayBox.setFocusable(false);
        this.add(leftDisplayBox);

        this.leftSpeakerBox = new JComboBox();
        this.leftSpeakerBox.setPreferredSize(new Dimension(150, this.leftSpeakerBox.getPreferredSize().height));
        this.leftSpeakerBox.setFocusable(false);
        // Fires SELECTED both for user choices and while refreshDevices refills the box; if the
        // line cannot be obtained, null is saved nowhere but passed on to the listener.
        leftSpeakerBox.addItemListener(i -> {
            if (i.getStateChange() == ItemEvent.SELECTED) {
                SourceDataLine l = null;
                try {
                    l = (SourceDataLine) this.mixers[this.leftSpeakerBox.getSelectedIndex()].getLine(sdi);
                } catch (LineUnavailableException ex) {
                    ex.printStackTrace();
                }
                this.prefs.putInt("leftSpeakerIndex", this.leftSpeakerBox.getSelectedIndex());
                if (this.listener != null) this.listener.onSpeakerChanged(this.testRunning, 1, l);
            }
        });
        this.add(leftSpeakerBox);

        this.add(new JLabel(bundle.getString("chan_right").toUpperCase(), SwingConstants.RIGHT));
        this.rightDisplayBox = new JComboBox();
        this.rightDisplayBox.setPreferredSize(new Dimension(150, this.rightDisplayBox.getPreferredSize().height));
        this.rightDisplayBox.setFocusable(false);
        this.add(rightDisplayBox);

        this.rightSpeakerBox = new JComboBox();
        this.rightSpeakerBox.setPreferredSize(new Dimension(150, this.rightSpeakerBox.getPreferredSize().height));
        this.rightSpeakerBox.setFocusable(false);
        rightSpeakerBox.addItemListener(i -> {
            if (i.getStateChange() == ItemEvent.SELECTED) {
                SourceDataLine l = null;
                try {
                    l = (SourceDataLine) this.mixers[this.rightSpeakerBox.getSelectedIndex()].getLine(sdi);
                } catch (LineUnavailableException ex) {
                    ex.printStackTrace();
                }
                this.prefs.putInt("rightSpeakerIndex", this.rightSpeakerBox.getSelectedIndex());
                if (this.listener != null) this.listener.onSpeakerChanged(this.testRunning, 2, l);
            }
        });
        this.add(rightSpeakerBox);

        this.add(new JLabel(bundle.getString("chan_center").toUpperCase(), SwingConstants.RIGHT));
        this.centerDisplayBox = new JComboBox();
        this.centerDisplayBox.setPreferredSize(new Dimension(150, this.centerDisplayBox.getPreferredSize().height));
        this.centerDisplayBox.setFocusable(false);
        this.add(centerDisplayBox);

        this.add(new JLabel());
        this.add(new JLabel());

        // Reload rescans devices, then reports all three displays again if at least four screens
        // are present, before asking the listener to reload.
        RoundButton rb = new RoundButton("vroa_reload", 150, 30);
        rb.setFocusable(false);
        rb.addActionListener(j -> {
            this.refreshDevices();
            if (this.listener != null) {
                if (this.screens.length >= 4) {
                    this.listener.onDisplayChanged(1, this.screens[this.leftDisplayBox.getSelectedIndex()]);
                    this.listener.onDisplayChanged(3, this.screens[this.centerDisplayBox.getSelectedIndex()]);
                    this.listener.onDisplayChanged(2, this.screens[this.rightDisplayBox.getSelectedIndex()]);
                }
                this.listener.onReloadRequested();
            }
        });
        this.add(rb);

        this.testButton = new RoundButton("test_run", 150, 30);
        this.testButton.setFocusable(false);
        this.testButton.addActionListener(j -> {
            // Each press flips the test state, shows it on the button and tells the listener.
            this.testRunning = !this.testRunning;
            this.testButton.setHighlighted(this.testRunning);
            if (this.listener != null) this.listener.onTestToggled(this.testRunning);
        });
        this.add(this.testButton);

        // Picking a screen saves its index and reports that screen for channel 1; refreshDevices
        // loads screens before filling the box, so the lookup has an array to index.
        this.leftDisplayBox.addItemListener(e -> {
            if (e.getStateChange() == ItemEvent.SELECTED) {
                this.prefs.putInt("leftDisplayIndex", this.leftDisplayBox.getSelectedIndex());
                if (this.listener != null)
                    this.listener.onDisplayChanged(1, this.screens[this.leftDisplayBox.getSelectedIndex()]);
            }
        });

        this.rightDisplayBox.addItemListener(e -> {
            if (e.getStateChange() == ItemEvent.SELECTED) {
                this.prefs.putInt("rightDisplayIndex", this.rightDisplayBox.getSelectedIndex());
                if (this.listener != null)
                    this.listener.onDisplayChanged(2, this.screens[this.rightDisplayBox.getSelectedIndex()]);
            }
        });

        this.centerDisplayBox.addItemListener(e -> {
            if (e.getStateChange() == ItemEvent.SELECTED) {
                this.prefs.putInt("centerDisplayIndex", this.centerDisplayBox.getSelectedIndex());
                if (this.listener != null)
                    this.listener.onDisplayChanged(3, this.screens[this.centerDisplayBox.getSelectedIndex()]);
            }
        });
    }

    /**
     * Rebuilds the speaker and display lists and reports the selections to the listener, speakers
     * first. If fewer than four screens are found, it shows the retry dialog and leaves the
     * display boxes unchanged.
     */
    public final void refreshDevices() {
        List<String> muldev = new ArrayList<>();
        List<Mixer> mulmix = new ArrayList<>();
        Mixer.Info[] mi = AudioSystem.getMixerInfo();
        Line.Info sdi = new Line.Info(SourceDataLine.class);
        Mixer mix;
        for (var m : mi) {
            mix = AudioSystem.getMixer(m);
            if (mix.isLineSupported(sdi)) {
                String name = m.getName();
                // Devices named "Primary Sound Driver", or whose name ends with the configured
                // sound card name followed by a closing parenthesis, are left out of the speaker
                // lists.
                if (!name.equals("Primary Sound Driver") && !name.endsWith(AppConfig.getInstance().soundCardName + ")")) {
                    mulmix.add(mix);
                    muldev.add(name);
                }
            }
        }
        // mixers is replaced before the boxes are refilled, because refilling fires the item
        // listeners, which look up the new array by index.
        this.mixers = mulmix.toArray(Mixer[]::new);
        final String[] d = muldev.toArray(String[]::new);
        this.rightSpeakerBox.removeAllItems();
        this.leftSpeakerBox.removeAllItems();
        // Saved indexes are read before refilling, since adding the first item to an empty box
        // selects it and its listener would store 0 over the saved value; an index past the new
        // list falls back to 0.
        int lspi = this.prefs.getInt("leftSpeakerIndex", 0);
        int rspi = this.prefs.getInt("rightSpeakerIndex", 0);
        if (lspi >= d.length) lspi = 0;
        if (rspi >= d.length) rspi = 0;
        for (var dev : d) {
            this.rightSpeakerBox.addItem(dev);
            this.leftSpeakerBox.addItem(dev);
        }
        // With no devices the boxes stay empty, and the listener then gets null lines for both
        // channels.
        if (d.length > 0) {
            this.rightSpeakerBox.setSelectedIndex(rspi);
            this.leftSpeakerBox.setSelectedIndex(lspi);
        }

        SourceDataLine l1 = null, l2 = null;
        try {
            if (d.length > 0) {
                l1 = (SourceDataLine) this.mixers[this.leftSpeakerBox.getSelectedIndex()].getLine(sdi);
                l2 = (SourceDataLine) this.mixers[this.rightSpeakerBox.getSelectedIndex()].getLine(sdi);
            }
        } catch (LineUnavailableException e) {
            e.printStackTrace();
        }
        // Both speaker channels are reported here unconditionally, on top of any reports the item
        // listeners already fired while the boxes were refilled.
        if (this.listener != null) {
            this.listener.onSpeakerChanged(this.testRunning, 1, l1);
            this.listener.onSpeakerChanged(this.testRunning, 2, l2);
        }

        // Four screens are needed so three distinct non-primary screens can go to the channels;
        // the speaker reports above have already gone out when this check fails.
        this.screens = this.graphicsEnv.getScreenDevices();
        final int len;
        if ((len = this.screens.length) < 4) {
            this.showRetryDialog();
            return;
        }
        // Integer.MAX_VALUE is never a valid index, so a missing preference falls into the
        // reselection below just like an out-of-range one.
        int ldi = this.prefs.getInt("leftDisplayIndex", Integer.MAX_VALUE);
        int rdi = this.prefs.getInt("rightDisplayIndex", Integer.MAX_VALUE);
        int cdi = this.prefs.getInt("centerDisplayIndex", Integer.MAX_VALUE);
        int i;
        this.rightDisplayBox.removeAllItems();
        this.leftDisplayBox.removeAllItems();
        this.centerDisplayBox.removeAllItems();
        for (i = 0; i < this.screens.length; i++) {
            this.rightDisplayBox.addItem(String.valueOf(i + 1));
            this.leftDisplayBox.addItem(String.valueOf(i + 1));
            this.centerDisplayBox.addItem(String.valueOf(i + 1));
        }

        // Left gets the first non-primary screen when its saved index is missing or out of range.
        if (len <= ldi) {
            GraphicsDevice primar = this.graphicsEnv.getDefaultScreenDevice();
            for (int j = 0; j < this.screens.length; j++) {
                if (this.screens[j] != primar) {
                    ldi = j;
                    break;
                }
            }
        }
        // Right is also reselected when it collides with left, skipping both the primary screen
        // and left's index.
        if (len <= rdi || rdi == ldi) {
            GraphicsDevice primar = this.graphicsEnv.getDefaultScreenDevice();
            for (int j = 0; j < this.screens.length; j++) {
                if (this.screens[j] != primar && j != ldi) {
                    rdi = j;
                    break;
                }
            }
        }

        // Center avoids both. Example with screens [primary, A, B, C] and no saved values: left 1,
        // right 2, center 3. A saved index that is in range and unique is kept, even if it is the
        // primary screen.
        if (len <= cdi || cdi == ldi || cdi == rdi) {
            GraphicsDevice primar = this.graphicsEnv.getDefaultScreenDevice();
            for (int j = 0; j < this.screens.length; j++) {
                if (this.screens[j] != primar && j != ldi && j != rdi) {
                    cdi = j;
                    break;
                }
            }
        }

        // Each setSelectedIndex may fire that box's listener, which saves the index and reports
        // the screen; the explicit reports below then repeat them in the order left, center,
        // right.
        this.leftDisplayBox.setSelectedIndex(ldi);
        GraphicsDevice l = this.screens[ldi];
        this.rightDisplayBox.setSelectedIndex(rdi);
        GraphicsDevice r = this.screens[rdi];
        this.centerDisplayBox.setSelectedIndex(cdi);
        GraphicsDevice c = this.screens[cdi];
        if (this.listener != null) {
            this.listener.onDisplayChanged(1, l);
            this.listener.onDisplayChanged(3, c);
            this.listener.onDisplayChanged(2, r);
        }
    }

    /**
     * Blocks on a modal dialog until four screens are present or the user gives up. Retry re-reads
     * the screens and, once enough exist, reruns refreshDevices and returns; with too few it asks
     * again. Any other answer ends the loop.
     */
    private void showRetryDialog() {
        ResourceBundle bundle = AppConfig.getInstance().messages;
        final var options = new Object[]{bundle.getString("retry"), bundle.getString("vroa_close")};
        int res;
        while (true) {
            res = JOptionPane.showOptionDialog(null,
                    bundle.getString("vroa_connected_display"),
                    bundle.getString("warning"), JOptionPane.YES_NO_OPTION,
                    JOptionPane.QUESTION_MESSAGE,
                    null,
                    options,
                    options[0]);
            if (res == JOptionPane.YES_OPTION) {
                this.screens = this.graphicsEnv.getScreenDevices();
                if (this.screens.length >= 4) {
                    this.refreshDevices();
                    return;
                }
            } else break;
        }

        // Choosing close or dismissing the dialog reports a device error to the listener.
        if (res == JOptionPane.NO_OPTION || res == JOptionPane.CLOSED_OPTION) {
            if (this.listener != null) this.listener.onDeviceError();
        }
    }
}
