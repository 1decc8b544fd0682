/*
 * Builds a report-setup form. It has one checkbox per test key, an optional tympanometry grid with
 * volume, pressure, compliance and type for each ear, a comments area, and Generate, Close and
 * Cancel buttons. Every edit to a tympanometry field or type reruns validateInputs, which outlines
 * out-of-range fields and decides whether Generate may proceed. Generate and Close write the
 * current values back to AppState.testRegistry through saveSettings before calling the listener,
 * while Cancel calls onClose without saving. The initial field values and comments come from the
 * same registry, so a rebuilt panel shows what was last saved.
 */
package unnamed;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.ResourceBundle;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public final class ReportPanel extends JPanel implements DocumentListener {
    /**
     * True only while the tympanometry grid exists and its checkbox is ticked. When false,
     * validation always passes and saveSettings leaves the registry's tympanometry values alone.
     */
    private boolean tympanometryEnabled;
    private final JTextArea commentsArea;
    /**
     * The eight tympanometry controls stay null when the panel is built without tympanometry.
     * Their uses are either guarded by tympanometryEnabled or sit inside the branch that creates
     * them.
     */
    private HintTextField leftVolume;
    private HintTextField leftPressure;
    private HintTextField leftCompliance;
    private JComboBox leftType;
    private HintTextField rightVolume;
    private HintTextField rightPressure;
    private HintTextField rightCompliance;
    private JComboBox rightType;
    /**
     * Set by the owner after construction. The button handlers check it for null, and a null
     * listener only skips the callback.
     */
    ReportListener2 listener;

    /**
     * testKeys holds resource-bundle keys, and each one becomes a checkbox whose localized text,
     * not the key, is later passed to onGenerate. When withTympanometry is true the first key is
     * read, so the list must not be empty then.
     */
    public ReportPanel(final ArrayList testKeys, final boolean withTympanometry) {
        this.setLayout(new GridBagLayout());
        this.setBorder(new EmptyBorder(10, 10, 10, 10));
        // A shared tiny preferred size, so column widths come from the grid weights.
        final Dimension d = new Dimension(1, 20);
        final ResourceBundle messages = AppConfig.getInstance().messages;
        // A gridwidth of 5 spans all five tympanometry columns.
        final GridBagConstraints g;
        (g = new GridBagConstraints()).fill = GridBagConstraints.BOTH;
        g.gridx = 0;
        g.gridy = 0;
        g.gridwidth = 5;
        g.weightx = 1.0;
        g.weighty = 1.0;
        g.insets = new Insets(2, 2, 2, 2);
        final ArrayList<JCheckBox> list = new ArrayList<JCheckBox>();
        // Rows start at 1, and row always names the next free grid row. Each test checkbox starts
        // selected and takes its own row.
        int row = 1;
        for (final String key : (ArrayList<String>)testKeys) {
            g.gridy = row++;
            final JCheckBox checkBox;
            (checkBox = new JCheckBox(messages.getString(key))).setSelected(true);
            list.add(checkBox);
            this.add(checkBox, g);
        }
        if (withTympanometry) {
            this.tympanometryEnabled = true;
            // Index 5, the no-seal option, is the type that validateInputs accepts without any
            // measurements.
            final String[] options = { "A", "Ad", "As", "B", "C", "X (" + messages.getString("report_no_seal") + ")" };
            g.gridy = row++;
            // The header row and both ear rows use single-width cells with weight 0.2 across
            // columns 0 to 4.
            g.gridwidth = 1;
            g.weightx = 0.2;
            final JCheckBox tympCheckBox;
            (tympCheckBox = new JCheckBox(messages.getString("tympanometry"))).setSelected(true);
            tympCheckBox.setPreferredSize(d);
            list.add(tympCheckBox);
            this.add(tympCheckBox, g);
            g.gridx = 1;
            final JLabel volumeLabel;
            (volumeLabel = new JLabel(messages.getString("report_tymp_volume") + " (" + messages.getString("report_tymp_volume_units") + ")")).setHorizontalAlignment(SwingConstants.CENTER);
            volumeLabel.setPreferredSize(d);
            this.add(volumeLabel, g);
            g.gridx = 2;
            final JLabel pressureLabel;
            (pressureLabel = new JLabel(messages.getString("report_tymp_pressure") + " (" + messages.getString("report_tymp_pressure_units") + ")")).setHorizontalAlignment(SwingConstants.CENTER);
            pressureLabel.setPreferredSize(d);
            this.add(pressureLabel, g);
            g.gridx = 3;
            final JLabel complianceLabel;
            (complianceLabel = new JLabel(messages.getString("report_tymp_compliance") + " (" + messages.getString("report_tymp_compliance_units") + ")")).setHorizontalAlignment(SwingConstants.CENTER);
            complianceLabel.setPreferredSize(d);
            this.add(complianceLabel, g);
            g.gridx = 4;
            final JLabel typeLabel;
            (typeLabel = new JLabel(messages.getString("report_type"))).setHorizontalAlignment(SwingConstants.CENTER);
            typeLabel.setPreferredSize(d);
            this.add(typeLabel, g);
            final String to = messages.getString("report_tymp_to");
            g.gridy = row++;
            g.gridx = 0;
            // The right border keeps the ear label off the first field.
            final JLabel leftLabel;
            (leftLabel = new JLabel(messages.getString("chan_left"))).setHorizontalAlignment(SwingConstants.RIGHT);
            leftLabel.setPreferredSize(d);
            leftLabel.setBorder(new EmptyBorder(0, 0, 0, 10));
            this.add(leftLabel, g);
            g.gridx = 1;
            (this.leftVolume = new HintTextField(AppState.testRegistry.leftVolume)).getDocument().addDocumentListener(this);
            // Each field is seeded from the registry and listens to its own document. The hints
            // mirror the bounds checked in validateInputs (0 to 3 for volume and compliance, -400
            // to 200 for pressure), so change both together.
            this.leftVolume.setHint("0 " + to + " 3");
            this.leftVolume.setPreferredSize(d);
            this.add(this.leftVolume, g);
            g.gridx = 2;
            (this.leftPressure = new HintTextField(AppState.testRegistry.leftPressure)).getDocument().addDocumentListener(this);
            this.leftPressure.setHint("-400 " + to + " 200");
            this.leftPressure.setPreferredSize(d);
            this.add(this.leftPressure, g);
            g.gridx = 3;
            (this.leftCompliance = new HintTextField(AppState.testRegistry.leftCompliance)).getDocument().addDocumentListener(this);
            this.leftCompliance.setHint("0 " + to + " 3");
            this.leftCompliance.setPreferredSize(d);
            this.add(this.leftCompliance, g);
            g.gridx = 4;
            (this.leftType = new JComboBox(options)).setSelectedItem(AppState.testRegistry.leftType);
            // The type box preselects the stored text written by saveSettings; text that is not
            // among the options leaves the first option selected. Changing the type revalidates,
            // because picking or leaving the no-seal option changes which fields must be filled.
            this.leftType.addActionListener(e -> this.validateInputs());
            this.leftType.setPreferredSize(d);
            this.add(this.leftType, g);
            g.gridy = row++;
            g.gridx = 0;
            final JLabel rightLabel;
            (rightLabel = new JLabel(messages.getString("chan_right"))).setHorizontalAlignment(SwingConstants.RIGHT);
            rightLabel.setPreferredSize(d);
            rightLabel.setBorder(new EmptyBorder(0, 0, 0, 10));
            this.add(rightLabel, g);
            g.gridx = 1;
            (this.rightVolume = new HintTextField(AppState.testRegistry.rightVolume)).getDocument().addDocumentListener(this);
            this.rightVolume.setHint("0 " + to + " 3");
            this.rightVolume.setPreferredSize(d);
            this.add(this.rightVolume, g);
            g.gridx = 2;
            (this.rightPressure = new HintTextField(AppState.testRegistry.rightPressure)).getDocument().addDocumentListener(this);
            this.rightPressure.setHint("-400 " + to + " 200");
            this.rightPressure.setPreferredSize(d);
            this.add(this.rightPressure, g);
            g.gridx = 3;
            (this.rightCompliance = new HintTextField(AppState.testRegistry.rightCompliance)).getDocument().addDocumentListener(this);
            this.rightCompliance.setHint("0 " + to + " 3");
            this.rightCompliance.setPreferredSize(d);
            this.add(this.rightCompliance, g);
            g.gridx = 4;
            (this.rightType = new JComboBox(options)).setSelectedItem(AppState.testRegistry.rightType);
            this.rightType.addActionListener(e -> this.validateInputs());
            this.rightType.setPreferredSize(d);
            this.add(this.rightType, g);
            this.add(Box.createRigidArea(new Dimension(1, 10)));
            // Toggling tympanometry enables or disables the whole grid. Re-enabling revalidates so
            // the error outlines come back; disabling clears them, because validation then skips
            // these fields.
            tympCheckBox.addItemListener(e -> {
                this.tympanometryEnabled = tympCheckBox.isSelected();
                volumeLabel.setEnabled(this.tympanometryEnabled);
                pressureLabel.setEnabled(this.tympanometryEnabled);
                complianceLabel.setEnabled(this.tympanometryEnabled);
                typeLabel.setEnabled(this.tympanometryEnabled);
                leftLabel.setEnabled(this.tympanometryEnabled);
                rightLabel.setEnabled(this.tympanometryEnabled);
                this.leftVolume.setEnabled(this.tympanometryEnabled);
                this.leftPressure.setEnabled(this.tympanometryEnabled);
                this.leftCompliance.setEnabled(this.tympanometryEnabled);
                this.leftType.setEnabled(this.tympanometryEnabled);
                this.rightVolume.setEnabled(this.tympanometryEnabled);
                this.rightPressure.setEnabled(this.tympanometryEnabled);
                this.rightCompliance.setEnabled(this.tympanometryEnabled);
                this.rightType.setEnabled(this.tympanometryEnabled);
                if (this.tympanometryEnabled) {
                    this.validateInputs();
                }
                else {
                    this.leftVolume.putClientProperty("JComponent.outline", "");
                    this.leftPressure.putClientProperty("JComponent.outline", "");
                    this.leftCompliance.putClientProperty("JComponent.outline", "");
                    this.rightVolume.putClientProperty("JComponent.outline", "");
                    this.rightPressure.putClientProperty("JComponent.outline", "");
                    this.rightCompliance.putClientProperty("JComponent.outline", "");
                }
            });
            // Tympanometry is tied to audiometry only when audiometry is the first test. Unticking
            // audiometry disables and unticks tympanometry, which fires the listener above and
            // greys out the grid. Re-ticking audiometry re-enables the box but leaves it unticked.
            if (((String)testKeys.get(0)).equals("test_audiometry")) {
                final JCheckBox audiometryBox = list.get(0);
                audiometryBox.addItemListener(e -> {
                    if (audiometryBox.isSelected()) {
                        tympCheckBox.setEnabled(true);
                    }
                    else {
                        tympCheckBox.setEnabled(false);
                        tympCheckBox.setSelected(false);
                    }
                });
            }
        }
        // The comments label and comments area span all five columns again.
        g.gridy = row++;
        g.gridx = 0;
        g.gridwidth = 5;
        g.weightx = 1.0;
        final JLabel commentsLabel;
        (commentsLabel = new JLabel(messages.getString("report_comments") + ":")).setAlignmentX(0.0f);
        this.add(commentsLabel, g);
        g.gridy = row++;
        // The comments area is next-to-last in its column, and the button row follows.
        g.gridheight = GridBagConstraints.RELATIVE;
        (this.commentsArea = new JTextArea()).setLineWrap(true);
        // The area gets fewer rows as more grid rows are used above it. Three tests with
        // tympanometry leave row at 9 here, giving 35 - 9 = 26; without tympanometry row is 6,
        // giving 29.
        this.commentsArea.setRows(35 - row);
        this.commentsArea.setText(AppState.testRegistry.remarks);
        final JScrollPane pane;
        (pane = new JScrollPane(this.commentsArea)).setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
        this.add(pane, g);
        // Reset so the buttons occupy a single row directly below the comments area.
        g.gridheight = 1;
        // The buttons sit in columns 2, 3 and 4 of the last row, reusing row without advancing it.
        g.gridy = row;
        g.gridx = 2;
        g.gridwidth = 1;
        g.weightx = 0.2;
        final JButton button;
        (button = new JButton(messages.getString("report_generate"))).setPreferredSize(d);
        this.add(button, g);
        button.addActionListener(e -> {
            final ArrayList list2 = list;
            final ReportPanel this$0 = this;
            // Collects checkbox texts, so the listener receives localized labels, including the
            // tympanometry box when it is ticked.
            final ArrayList<String> selectedTests = new ArrayList<String>();
            final Iterator<JCheckBox> iterator = (Iterator<JCheckBox>)list2.iterator();
            while (iterator.hasNext()) {
                final JCheckBox checkBox;
                if ((checkBox = iterator.next()).isSelected()) {
                    selectedTests.add(checkBox.getText());
                }
            }
            final ResourceBundle messages2 = AppConfig.getInstance().messages;
            // If nothing is ticked, it informs the user and stops. Otherwise the values must
            // validate before saving and notifying; a failed check leaves the registry untouched
            // and asks the user to complete the tympanometry setup.
            if (selectedTests.isEmpty()) {
                JOptionPane.showMessageDialog(null, messages2.getString("report_no_tests"), messages2.getString("information"), JOptionPane.INFORMATION_MESSAGE);
            }
            else if (this$0.validateInputs()) {
                // Saved before the callback, so the registry already holds the current values when
                // the listener runs.
                this$0.saveSettings();
                if (this$0.listener != null) {
                    this$0.listener.onGenerate(selectedTests);
                }
            }
            else {
                JOptionPane.showMessageDialog(null, messages2.getString("report_setup_tymp"), messages2.getString("information"), JOptionPane.INFORMATION_MESSAGE);
            }
        });
        g.gridx = 3;
        final JButton closeButton;
        (closeButton = new JButton(messages.getString("close"))).setPreferredSize(d);
        this.add(closeButton, g);
        // Close saves like Generate but skips validation and the test selection.
        closeButton.addActionListener(e -> {
            this.saveSettings();
            if (this.listener != null) {
                this.listener.onClose();
            }
        });
        closeButton.setEnabled(false);
        g.gridx = 4;
        final JButton cancelButton;
        (cancelButton = new JButton(messages.getString("cancel"))).setPreferredSize(d);
        this.add(cancelButton, g);
        // Cancel only notifies, so edits made since the last save are not written to the registry.
        cancelButton.addActionListener(e -> {
            if (this.listener != null) {
                this.listener.onClose();
            }
        });
    }
    
    /**
     * All three document events revalidate, so the outlines follow every keystroke in any
     * tympanometry field.
     */
    @Override
    public final void changedUpdate(final DocumentEvent e) {
        this.validateInputs();
    }
    
    @Override
    public final void removeUpdate(final DocumentEvent e) {
        this.validateInputs();
    }
    
    @Override
    public final void insertUpdate(final DocumentEvent e) {
        this.validateInputs();
    }
    
    /**
     * Returns true when tympanometry is off. Otherwise an ear is valid if its type is the no-seal
     * option (index 5), which also clears that ear's outlines, or if all three of its fields parse
     * within range. The && chain stops at the first failing field, so later fields of that ear
     * keep their previous outline. For example, a left volume of 5 marks volume in error and
     * leaves pressure and compliance unchecked.
     */
    private boolean validateInputs() {
        if (this.tympanometryEnabled) {
            boolean validLeft = false;
            boolean validRight = false;
            if (this.leftType.getSelectedIndex() == 5) {
                this.leftVolume.putClientProperty("JComponent.outline", "");
                this.leftPressure.putClientProperty("JComponent.outline", "");
                this.leftCompliance.putClientProperty("JComponent.outline", "");
                validLeft = true;
            }
            else if (isInRange(this.leftVolume, 0.0f, 3.0f) && 
                     isInRange(this.leftPressure, -400.0f, 200.0f) && 
                     isInRange(this.leftCompliance, 0.0f, 3.0f)) {
                validLeft = true;
            }
            if (this.rightType.getSelectedIndex() == 5) {
                this.rightVolume.putClientProperty("JComponent.outline", "");
                this.rightPressure.putClientProperty("JComponent.outline", "");
                this.rightCompliance.putClientProperty("JComponent.outline", "");
                validRight = true;
            }
            else if (isInRange(this.rightVolume, 0.0f, 3.0f) && 
                     isInRange(this.rightPressure, -400.0f, 200.0f) && 
                     isInRange(this.rightCompliance, 0.0f, 3.0f)) {
                validRight = true;
            }
            if (validLeft && validRight) {
                return true;
            }
            return false;
        }
        return true;
    }
    
    /**
     * Marks the field and reports whether it holds a number in [min, max], with both bounds
     * inclusive. Blank text clears the outline yet returns false, so an empty field blocks
     * Generate without the error outline. Unparsable or out-of-range text sets the error outline.
     * Example: pressure -450 against -400 to 200 fails, while a volume of 3 passes because max is
     * inclusive.
     */
    private static boolean isInRange(final JTextField field, final float min, final float max) {
        if (!field.getText().isBlank()) {
            try {
                final float value;
                if ((value = Float.parseFloat(field.getText())) >= min && value <= max) {
                    field.putClientProperty("JComponent.outline", "");
                    return true;
                }
                field.putClientProperty("JComponent.outline", "error");
                return false;
            }
            catch (NumberFormatException e) {
                field.putClientProperty("JComponent.outline", "error");
                return false;
            }
        }
        field.putClientProperty("JComponent.outline", "");
        return false;
    }
    
    /**
     * Tympanometry values are stored only while enabled, so unchecking it keeps the previously
     * stored values. Comments are always stored, then the registry is marked as changed.
     */
    private void saveSettings() {
        if (this.tympanometryEnabled) {
            // Patient2 keeps the tympanometry values under the fields its comment lists.
            AppState.testRegistry.leftVolume = this.leftVolume.getText();
            AppState.testRegistry.leftPressure = this.leftPressure.getText();
            AppState.testRegistry.leftCompliance = this.leftCompliance.getText();
            // Stores the option's display text, for example "Ad", which the constructor's
            // setSelectedItem matches on the next build.
            AppState.testRegistry.leftType = this.leftType.getSelectedItem().toString();
            AppState.testRegistry.rightVolume = this.rightVolume.getText();
            AppState.testRegistry.rightPressure = this.rightPressure.getText();
            AppState.testRegistry.rightCompliance = this.rightCompliance.getText();
            AppState.testRegistry.rightType = this.rightType.getSelectedItem().toString();
        }
        AppState.testRegistry.remarks = this.commentsArea.getText();
        AppState.testRegistry.markDirty();
    }
}
