/*
 * Lists one checkbox per screening frequency and keeps the dialog's working frequencies array
 * matched to the ticked boxes. Ticking a box appends its value and unticking removes it. After
 * every change, and once at construction, a text area lists the values from a fixed set that are
 * still missing, adding 6000 and 8000 when the dialog's highFrequencies flag is set.
 * getFrequencies copies the working array into the stored settings when the dialog saves.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;

import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JTextArea;

public final class FrequencyPanel extends JPanel {

    private SettingsDialog settings;
    /**
     * Indexed the same way as UiConstants.screeningFrequencies, which selectBoxes relies on to
     * tick box i for frequency i.
     */
    private JCheckBox frequencyBoxes[] = new JCheckBox[UiConstants.screeningFrequencies.length];
    private Box box;
    private JTextArea noteArea;

    @SuppressWarnings("OverridableMethodCallInConstructor")
    public FrequencyPanel(final SettingsDialog settings) {
        this.setLayout(new BorderLayout());
        this.setBackground(Color.white);
        this.settings = settings;
        box = Box.createVerticalBox();
        this.add(box, BorderLayout.NORTH);
        box.setBackground(Color.white);
        box.add(Box.createRigidArea(new Dimension(1, 10)));

        final Color color;
        color = this.getBackground();

        for (int i = 0; i < frequencyBoxes.length; i++) {
            final JPanel panel = new JPanel();
            panel.setBackground(Color.white);
            panel.setLayout(new FlowLayout(FlowLayout.LEFT));
            // The label is the frequency's text, which the listener parses back into a number, so
            // it must stay purely numeric.
            frequencyBoxes[i] = new JCheckBox("" + UiConstants.screeningFrequencies[i]);
            frequencyBoxes[i].setBackground(color);
            frequencyBoxes[i].addActionListener((event) -> {
                final JCheckBox checkBox1;
                int frequency;

                checkBox1 = (JCheckBox) (event.getSource());
                // Every click counts as a change, even one that leaves the array unchanged.
                settings.settingsChanged = true;
                frequency = Integer.parseInt(checkBox1.getText());
                if (checkBox1.isSelected()) {
                    // Add frequency but only if not already present
                    for (int j = 0; j < this.settings.frequencies.length; j++) {
                        if (this.settings.frequencies[j] == frequency) {
                            updateNote();
                            return;
                        }
                    }
                    // Appends by growing a copy one slot larger, so the array order follows the
                    // order in which boxes were ticked.
                    final int[] temp = new int[this.settings.frequencies.length + 1];
                    System.arraycopy(this.settings.frequencies, 0, temp, 0, this.settings.frequencies.length);
                    temp[temp.length - 1] = frequency;
                    this.settings.frequencies = temp;
                } else {
                    // Remove frequency but only if present
                    boolean remove = false;
                    int removeIndex = 0;
                    // Only the first match is found, so one click removes one copy of a duplicated
                    // value.
                    for (int j = 0; j < this.settings.frequencies.length; j++) {
                        if (this.settings.frequencies[j] == frequency) {
                            remove = true;
                            removeIndex = j;
                            break;
                        }
                    }
                    if (remove) {
                        // Copies every element except the one at removeIndex; for example, {500,
                        // 1000, 2000} with 1000 unticked has removeIndex 1 and becomes {500,
                        // 2000}.
                        final int[] temp = new int[this.settings.frequencies.length - 1];
                        for (int j = 0; j < temp.length; j++) {
                            if (j < removeIndex) {
                                temp[j] = this.settings.frequencies[j];
                            } else {
                                temp[j] = this.settings.frequencies[j + 1];
                            }
                        }
                        this.settings.frequencies = temp;
                    }
                }
                updateNote();
            });
            panel.add(frequencyBoxes[i]);
            box.add(panel);
        }
        // Created before the first updateNote call, which writes into it.
        noteArea = new JTextArea();
        this.add(noteArea, BorderLayout.CENTER);
        updateNote();

        // setSelected fires no action events, so ticking the stored frequencies here neither edits
        // the array nor marks the settings as changed.
        selectBoxes();
        disableUnsupportedBoxes();
    }

    private void selectBoxes() {
        for (int i = 0; i < UiConstants.screeningFrequencies.length; i++) {
            for (int j = 0; j < settings.frequencies.length; j++) {
                if (UiConstants.screeningFrequencies[i] == settings.frequencies[j]) {
                    frequencyBoxes[i].setSelected(true);
                }
            }
        }
    }

    private void updateNote() {
        boolean freq_500 = false;
        boolean freq_1500 = false;
        boolean freq_2000 = false;
        boolean freq_3000 = false;
        boolean freq_4000 = false;
        boolean freq_6000 = false;
        boolean freq_8000 = false;
        boolean displayNote = false;

        String note = "Additional frequencies required for NAL PLH:\n";

        // Records which of the listed frequencies are present; any other value is ignored.
        for (int frequency : settings.frequencies) {
            if (frequency == 500) {
                freq_500 = true;
            } else if (frequency == 1500) {
                freq_1500 = true;
            } else if (frequency == 2000) {
                freq_2000 = true;
            } else if (frequency == 3000) {
                freq_3000 = true;
            } else if (frequency == 4000) {
                freq_4000 = true;
            } else if (frequency == 6000) {
                freq_6000 = true;
            } else if (frequency == 8000) {
                freq_8000 = true;
            }
        }
        if (!freq_500) {
            displayNote = true;
            note += " 500";
        }
        if (!freq_1500) {
            displayNote = true;
            note += " 1500";
        }
        if (!freq_2000) {
            displayNote = true;
            note += " 2000";
        }
        if (!freq_3000) {
            displayNote = true;
            note += " 3000";
        }
        if (!freq_4000) {
            displayNote = true;
            note += " 4000";
        }
        if (settings.highFrequencies && !freq_6000) {
            displayNote = true;
            note += " 6000";
        }
        if (settings.highFrequencies && !freq_8000) {
            displayNote = true;
            note += " 8000";
        }
        // For example, with {500, 2000, 4000} and highFrequencies false, the text ends in " 1500
        // 3000"; when every required value is present, the area is cleared.
        if (!displayNote) {
            note = "";
        }
        noteArea.setText(note);
    }

    private void disableUnsupportedBoxes() {
        for (JCheckBox frequencyBox : frequencyBoxes) {
            // Matched by the box's label text, so the 1000 box stays visible and may be ticked
            // from stored settings, but the user cannot change it.
            if ((frequencyBox.getText().trim()).equalsIgnoreCase("1000")) {
                frequencyBox.setEnabled(false);
            }
        }
    }

    public final int[] getFrequencies() {
        // Also replaces the stored autoFreqs with a fresh copy, so later edits to the working
        // array do not reach the stored settings.
        AppState.settings.autoFreqs = new int[settings.frequencies.length];
        System.arraycopy(settings.frequencies, 0, AppState.settings.autoFreqs, 0, AppState.settings.autoFreqs.length);

        return AppState.settings.autoFreqs;
    }
}
