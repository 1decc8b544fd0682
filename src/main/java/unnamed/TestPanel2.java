/*
 * Builds the speech-test panel. It holds a test-type and sub-type selector pair with a button that
 * opens a results dialog, an output-channel and transducer selector pair, and two stepper controls
 * for signal and masking level. Choosing a test type reloads the sub-type names from the matching
 * configuration slot and then refreshes which controls are enabled. One transducer is remembered
 * per output channel and swapped into the transducer box when the output changes. Stepper changes
 * return through onValueChanged, which caps them and forwards a selector to the TestPanelListener.
 * Output changes and test starts reach that listener without a null check, so it must be assigned
 * first.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.Box;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

public final class TestPanel2
extends JPanel implements ValueListener, ActionListener {
  // Settings.
  int signalLevel;
  int maskingLevel;
  final StepperPanel signalControl;
  final StepperPanel maskingControl;
  /**
   * Only element 0 is read, as the ceiling applied in onValueChanged; no lower bound is applied
   * anywhere here.
   */
  int[] signalLimits;
  /**
   * Same rule as signalLimits: element 0 caps the masking level.
   */
  private int[] maskingLimits;
  /**
   * Passed to every registry lookup and to the results dialog; this class sets it only in the
   * constructor.
   */
  boolean sdMode;

  // Main panels.
  private final JPanel controlPanel;
  final JPanel outputPanel;

  // Test and output selectors.
  final JComboBox testTypeBox;
  /**
   * These boxes, with testTypeBox, are read directly by the matching renderer classes at paint
   * time to find the current selection.
   */
  final JComboBox subTypeBox;
  final JComboBox transducerBox;
  final JComboBox outputBox;

  // Message box.
  final JLabel messageLabel;

  // Speech view button.
  private final JButton speechViewButton;

  // Output-specific transducer choices.
  private String ac1Selection;
  /**
   * Last transducer chosen for each output channel, AC1 in ac1Selection. Both are seeded from
   * AppConfig and rewritten by the transducer box listener.
   */
  private String ac2Selection;

  // Event listener.
  TestPanelListener listener;

  /**
   * levels is handed unchanged to both steppers, and the two int levels are their starting values.
   */
  public TestPanel2(int[] levels, int[] signalLimits, int[] maskingLimits, int signalLevel, int maskingLevel) {
    // Setup sub-panel.
    setLayout(new CompassLayout());

    this.signalLevel = signalLevel;
    this.maskingLevel = maskingLevel;
    this.signalLimits = signalLimits;
    this.maskingLimits = maskingLimits;
    // Must be set before getSubTypeNames runs below, since the initial sub-type names depend on
    // it.
    sdMode = true;

    // Restore the transducer selections per output channel.
    ac1Selection = AppConfig.getInstance().airTransducerAc1;
    ac2Selection = AppConfig.getInstance().airTransducerAc2;

    Font boldFont = new Font("Segoe", Font.BOLD, 18);
    Font plainFont = new Font("Segoe", Font.PLAIN, 18);

    AppConfig mainConfig = AppConfig.getInstance();
    ResourceBundle messages = mainConfig.messages;

    // Add controls for top-left.
    this.controlPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 8));
    // Children are placed by region names: TopLeft, TopCenter, TopRight, BottomLeft and
    // BottomRight.
    add(this.controlPanel, "TopLeft");

    JLabel testTypeLabel = new JLabel(messages.getString("test_type").toUpperCase(mainConfig.locale), SwingConstants.CENTER);
    testTypeLabel.setFont(boldFont);
    this.controlPanel.add(testTypeLabel);

    this.controlPanel.add(Box.createRigidArea(new Dimension(5, 5)));

    // Build the test type combobox
    String[] testTypes = (AppState.configuration.labels.length == 0)
      ? new String[0]
      : AppState.configuration.labels;

    // With no labels the box is empty and its selected index is -1, but the slot lookup below
    // needs a valid index. So at least one label is expected.
    this.testTypeBox = new JComboBox(testTypes);

    // Set up a custom renderer for the testTypeBox
    TestTypeRenderer testTypeRenderer = new TestTypeRenderer(this, boldFont, plainFont);
    this.testTypeBox.setRenderer(testTypeRenderer);

    this.testTypeBox.setFont(boldFont);
    this.testTypeBox.setPreferredSize(new Dimension(160, this.testTypeBox.getPreferredSize().height));
    this.testTypeBox.setForeground(UiConstants.textColor);
    this.testTypeBox.setFocusable(false);
    // Order matters: updateSubTypeState reads the sub-type selection, which must already come from
    // the newly loaded model.
    this.testTypeBox.addActionListener(ex -> {
      updateSubTypes(sdMode);
      updateSubTypeState();
    });
    this.controlPanel.add(this.testTypeBox);

    // Build the subTypeBox
    int selectedIndex = this.testTypeBox.getSelectedIndex();
    controlPanel.add(Box.createRigidArea(new Dimension(10, 1)));

    String[] subTypeNames = getSubTypeNames(selectedIndex, sdMode);
    this.subTypeBox = new JComboBox(subTypeNames);

    // Update sub-type renderer.
    SubTypeRenderer subTypeRenderer = new SubTypeRenderer(this, boldFont, plainFont);
    this.subTypeBox.setRenderer(subTypeRenderer);

    // Continue configuring the combobox
    this.subTypeBox.setFont(boldFont);
    int preferredHeight = this.subTypeBox.getPreferredSize().height;
    this.subTypeBox.setPreferredSize(new Dimension(150, preferredHeight));
    this.subTypeBox.setForeground(UiConstants.textColor);
    this.subTypeBox.setFocusable(false);
    // Changing only the sub-type does not reload anything; it just re-checks whether the speech
    // view button can be used.
    this.subTypeBox.addActionListener(ex -> updateSubTypeState());
    this.controlPanel.add(this.subTypeBox);

    // BEGIN: Create the speech view button
    this.speechViewButton = new JButton(messages.getString("speech_view"));
    this.speechViewButton.setFocusable(false);
    this.speechViewButton.setForeground(UiConstants.textColor);
    this.speechViewButton.setFont(boldFont);
    // Opens the results dialog for the chosen word list, test type index and mode.
    this.speechViewButton.addActionListener(ex -> {
      try {
        // Get selected speech item
        WordList selectedSpeechItem = getSelectedSpeechItem();
        String listKey = selectedSpeechItem.name;
        int testTypeIndex = this.testTypeBox.getSelectedIndex();

        // Create and show the dialog
        ResultsDialog dialog = new ResultsDialog(listKey, testTypeIndex, sdMode);
        dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        dialog.setLocationRelativeTo(null);  // Center on screen
        // Modal is set before setVisible, so setVisible blocks until the dialog closes.
        dialog.setModal(true);
        dialog.setVisible(true);
      } catch (Exception ex2) {
        // Any failure, such as an out-of-range list index when no sub-type is selected, is shown
        // as an error box instead of propagating.
        JOptionPane.showMessageDialog(null,
                ex2.getMessage(),
                messages.getString("error"),
                JOptionPane.ERROR_MESSAGE);
      }
    });
    this.controlPanel.add(Box.createRigidArea(new Dimension(10, 1)));
    this.controlPanel.add(this.speechViewButton);
    // END: Create the speech view button
    
    // Title label.
    JLabel speechSdLabel = new JLabel(messages.getString("speech_srt_sd").toUpperCase(mainConfig.locale), SwingConstants.CENTER);
    speechSdLabel.setFont(new Font("Segoe", Font.BOLD, 26));
    add(speechSdLabel, "TopCenter");

    // Configure the output label.
    FlowLayout outputLayout = new FlowLayout(FlowLayout.RIGHT, 0, 0);

    this.outputPanel = new JPanel(outputLayout);
    this.outputPanel.setBorder(new EmptyBorder(10, 0, 10, 0));

    JLabel outputLabel = new JLabel(messages.getString("test_output").toUpperCase(mainConfig.locale));
    outputLabel.setForeground(UiConstants.textColor);
    outputLabel.setFont(boldFont);
    outputLabel.setPreferredSize(new Dimension(outputLabel.getPreferredSize().width, 30));
    this.outputPanel.add(outputLabel);

    this.outputPanel.add(Box.createRigidArea(new Dimension(5, 5)));

    // Build the output combobox
    this.outputBox = new JComboBox(new String[]{
      messages.getString("output_ac1"),
      mainConfig.messages.getString("output_ac2")});
    // outputMode is 1-based: 1 selects index 0 (AC1) and 2 selects index 1. This runs before the
    // item listener exists, so construction fires no onOutputChanged.
    this.outputBox.setSelectedIndex(AppState.settings.outputMode - 1);

    // Update output format.
    OutputRenderer outputBoxRenderer = new OutputRenderer(this, boldFont, plainFont);
    this.outputBox.setRenderer(outputBoxRenderer);

    this.outputBox.setFont(boldFont);
    this.outputBox.setForeground(UiConstants.textColor);
    this.outputBox.setFocusable(false);
    this.outputPanel.add(this.outputBox);

    this.outputPanel.add(Box.createRigidArea(new Dimension(10, 1)));

    // Build the transducer combobox
    JLabel transducerLabel = new JLabel(messages.getString("transducer").toUpperCase(mainConfig.locale));
    transducerLabel.setForeground(UiConstants.textColor);
    transducerLabel.setFont(boldFont);
    this.outputPanel.add(transducerLabel);

    this.outputPanel.add(Box.createRigidArea(new Dimension(5, 5)));

    // Transducer sub-panel.
    JPanel transducerPanel = new JPanel();
    transducerPanel.setLayout(new BorderLayout());
    // Starts hidden above the transducer box; nothing in this class shows it.
    messageLabel = new JLabel();
    messageLabel.setFont(boldFont);
    messageLabel.setForeground(UiConstants.textColor);
    messageLabel.setVisible(false);

    messageLabel.setAlignmentX(JLabel.LEFT_ALIGNMENT);
    transducerPanel.add(messageLabel, BorderLayout.NORTH);

    String[] transducerChoices = AudiogramHelper.availableDevices();
    transducerBox = new JComboBox(transducerChoices);
    // SELECTED is checked because a selection change also fires a DESELECTED event for the old
    // item; this way the listener is notified once per change.
    this.outputBox.addItemListener(ex -> {
      if (ex.getStateChange() == ItemEvent.SELECTED) {
        // A non-editable box ignores an item that is not in its list, so an unknown stored device
        // leaves the previous one shown. The transducer listener then stores the shown item for
        // the new channel.
        if (this.outputBox.getSelectedIndex() == 0)
          this.transducerBox.setSelectedItem(ac1Selection);
        else
          this.transducerBox.setSelectedItem(ac2Selection);
        // Notify the parent.
        this.listener.onOutputChanged(this.outputBox.getSelectedIndex() + 1);
      }
    });
    // Update transducer drop-down format.
    TransducerRenderer transducerCellRenderer = new TransducerRenderer(this, boldFont, plainFont);
    this.transducerBox.setRenderer(transducerCellRenderer);

    this.transducerBox.setFont(boldFont);
    this.transducerBox.setForeground(UiConstants.textColor);
    this.transducerBox.setFocusable(false);
    // Matches the selected output by its text being exactly AC1; any other text restores the AC2
    // memory.
    boolean outputSelection = this.outputBox.getSelectedItem().toString().equals("AC1");
    // Restored before the transducer listener is attached, so this first selection does not
    // overwrite either memory.
    this.transducerBox.setSelectedItem(outputSelection ? ac1Selection : ac2Selection);
    // Writes the new device into the memory of whichever channel is currently selected, using the
    // same AC1 text test as above.
    this.transducerBox.addItemListener(ex -> {
      if (ex.getStateChange() == ItemEvent.SELECTED) {
        if (this.outputBox.getSelectedItem().toString().equals("AC1"))
          this.ac1Selection = this.transducerBox.getSelectedItem().toString();
        else
          this.ac2Selection = this.transducerBox.getSelectedItem().toString();

        ex.getItem();
      }
    });
    transducerPanel.add(this.transducerBox, BorderLayout.SOUTH);
    this.outputPanel.add(transducerPanel);
    add(this.outputPanel, "TopRight");

    // Set up left stepper control.
    this.signalControl = new StepperPanel(
      "\u25bc",
      "\u25b2",
      "signal_level", "db", 
      AppState.settings.ear == 2
        ? UiConstants.redColor
        : UiConstants.navyColor,
      levels,
      signalLevel,
      new boolean[0],
      0x00);
    // Stepper changes come back to onValueChanged in this class.
    this.signalControl.listener = this;
    add(this.signalControl, "BottomLeft");
    
    // Set up right stepper control.
    this.maskingControl = new StepperPanel(
      "\u25bc",
      "\u25b2",
      "masking_level",
      "db",
      AppState.settings.ear == 1
        ? UiConstants.navyColor
        : UiConstants.redColor,
        levels,
      maskingLevel,
      new boolean[0],
      2);
    this.maskingControl.listener = this;
    add(this.maskingControl, "BottomRight");
    
    // Final colors come from here, overriding those given above. For example, ear 1 gives navy
    // signal and red masking, ear 2 gives the reverse, and any other value gives textColor for
    // both.
    setLevelsForMode(AppState.settings.ear);
  }

  /**
   * Switches the signal control to coarse steps and notifies the listener.
   */
  @Override
  public final void actionPerformed(ActionEvent ex) {
    this.signalControl.setCoarse(true);

    // Notify the parent.
    this.listener.onTestStart();
  }

  /**
   * Handle stepper value change.
   */
  @Override
  public final void onValueChanged(StepperPanel sender, int value) {
    // With no listener attached, the new value is not even stored in the level fields.
    if (this.listener != null) {
      if (sender == this.signalControl) {
        this.signalLevel = value;
        // Worked case: limit 90 and stepper value 95 set signalLevel to 90 and push 90 back into
        // the stepper.
        if (this.signalLimits[0] < this.signalLevel) {
          this.signalLevel = this.signalLimits[0];
          this.signalControl.setValue(this.signalLevel);
        }
      } else {
        // Any sender other than signalControl is treated as the masking stepper.
        this.maskingLevel = value;
        if (this.maskingLimits[0] < maskingLevel) {
          this.maskingLevel = this.maskingLimits[0];
          this.maskingControl.setValue(this.maskingLevel);
        }
      }
    }

    // Selector 1 means the signal level changed and 3 means the masking level changed.
    if (this.listener != null) {
      if (sender == this.signalControl)
        this.listener.onLevelChanged(1);
      else
        this.listener.onLevelChanged(3);
    }
  }

  /**
   * Configures the level colors.
   */
  public final void setLevelsForMode(int testType) {
    // Called with the ear setting from the constructor. 1 gives navy signal and red masking, 2
    // gives red and navy, and anything else gives textColor for both.
    if (testType == 1) {
      this.signalControl.setValueColor(UiConstants.navyColor);
      this.maskingControl.setValueColor(UiConstants.redColor);
    }
    else if (testType == 2) {
      this.signalControl.setValueColor(UiConstants.redColor);
      this.maskingControl.setValueColor(UiConstants.navyColor);
    } else {
      this.signalControl.setValueColor(UiConstants.textColor);
      this.maskingControl.setValueColor(UiConstants.textColor);
    }
  }

  /**
   * Configures the level colors.
   */
  public final void setLevelsForTransducer(int typeIndex) {
    // 1 gives navy and red, 2 gives red and navy, 3 gives navy for both, and any other index gives
    // red for both.
    if (typeIndex == 1) {
      this.signalControl.setValueColor(UiConstants.navyColor);
      this.maskingControl.setValueColor(UiConstants.redColor);
    } else if (typeIndex == 2) {
      this.signalControl.setValueColor(UiConstants.redColor);
      this.maskingControl.setValueColor(UiConstants.navyColor);
    } else if (typeIndex == 3) {
      this.signalControl.setValueColor(UiConstants.navyColor);
      this.maskingControl.setValueColor(UiConstants.navyColor);
    } else {
      this.signalControl.setValueColor(UiConstants.redColor);
      this.maskingControl.setValueColor(UiConstants.redColor);
    }
  }

  /**
   * Hides or shows the level and selection controls.
   */
  public final void setControlsVisible(boolean running) {
    // The TopCenter title label is not touched, so it stays visible while running.
    this.signalControl.setVisible(!running);
    this.maskingControl.setVisible(!running);
    this.controlPanel.setVisible(!running);
    this.outputPanel.setVisible(!running);
  }

  /**
   * Enables or disables the masking level control.
   */
  public final void setMaskingEnabled(boolean masked) {
    this.maskingControl.setEnabled(masked);
  }

  /**
   * Changes the signal level.
   */
  public final void setSignalLevel(int value) {
    // Unlike onValueChanged, no limit is applied here.
    this.signalLevel = value;
    this.signalControl.setValue(this.signalLevel);
  }

  /**
   * Changes the masking level.
   */
  public final void setMaskingLevel(int value) {
    this.maskingLevel = value;
    this.maskingControl.setValue(this.maskingLevel);
  }

  /**
   * Gets the name of the selected transducer.
   */
  public final String getSelectedTransducer() {
    // Needs a selection; with no devices listed, getSelectedItem is null.
    return this.transducerBox.getSelectedItem().toString();
  }

  /**
   * Gets the ordinal number of the selected output channel.
   */
  public final int getOutputNumber() {
    // 1-based, matching outputMode and the ordinal passed to onOutputChanged.
    return this.outputBox.getSelectedIndex() + 1;
  }

  /**
   * Reports whether the selected test is at the end of the list or not.
   */
  public final boolean isLastTestType() {
    // If the selected test is the last available test type:
    if (this.testTypeBox.getSelectedIndex() == this.testTypeBox.getItemCount() - 1)
      return true;

    // Reached for any earlier index, e.g. index 1 of 4. An empty box gives -1 == 0 - 1 and so
    // returns true.
    return false;
  }

  /**
   * Reloads the sub type choices for the selected test type.
   */
  final void updateSubTypes(boolean sdMode) {
    // The sdMode parameter shadows the field; the caller decides which mode is listed.
    int selectedIndex = this.testTypeBox.getSelectedIndex();
    String[] subTypes = getSubTypeNames(selectedIndex, sdMode);
    // A model built from an array selects its first name, so the box keeps a selection unless the
    // list is empty.
    DefaultComboBoxModel model = new DefaultComboBoxModel<>(subTypes);
    this.subTypeBox.setModel(model);
  }

  /**
   * Lists the names of the sub types for a specified test type index.
   */
  private static String[] getSubTypeNames(int index, boolean sdMode) {
    // index must be a valid position in slots, so -1 from an empty test-type box fails here.
    WordListRegistry registry = AppState.configuration.slots[index];
    return registry.listNames(sdMode);
  }

  /**
   * Provides the currently selected speech word list.
   */
  final WordList getSelectedSpeechItem() {
    // Uses the sub-type box index into getLists, so that list must follow the same order as the
    // names from listNames.
    WordListRegistry registry = AppState.configuration.slots[this.testTypeBox.getSelectedIndex()];
    List<WordList> items = registry.getLists(sdMode);
    return items.get(this.subTypeBox.getSelectedIndex());
  }

  /**
   * Updates the Sub Type drop-down box State.
   */
  private void updateSubTypeState() {
    // Get the registry.
    WordListRegistry registry = AppState.configuration
      .slots[this.testTypeBox.getSelectedIndex()];

    // If the registry lists are available:
    if (!registry.firstLists.isEmpty()) {
      this.subTypeBox.setEnabled(true);
      // Looks up the list by its shown name in the current mode; the button is enabled only when a
      // match exists.
      String active = this.subTypeBox.getSelectedItem().toString();
      List<WordList> currentLists = registry.findList(active, sdMode);
      this.speechViewButton.setEnabled(!currentLists.isEmpty());
    } 
    // Else: Registry lists unavailable.
    else {
      // With no lists, both controls are disabled, so the button cannot reach
      // getSelectedSpeechItem.
      this.subTypeBox.setEnabled(false);
      this.speechViewButton.setEnabled(false);
    }
  }
}
