/*
 * Builds a white panel of three radio buttons, labelled from the message bundle, that set the
 * shared SettingsDialog's rollOffset to 1, 2 or 3 and mark settingsChanged. The first button
 * writes the dialog inline; the other two use GraphRightLeftListener and GraphCombinedListener,
 * which write the same two fields. At construction the button matching the dialog's current
 * rollOffset is preselected.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.util.ResourceBundle;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public final class GraphSettingsPanel extends JPanel {

  private JRadioButton leftRightButton;
  private JRadioButton rightLeftButton;
  private JRadioButton combinedButton;
  final SettingsDialog settings;

  GraphSettingsPanel(SettingsDialog dialog) {
    getBackground();
    setLayout(new BorderLayout());
    setBackground(Color.white);
    this.settings = dialog;
    Box box = Box.createVerticalBox();
    add(box, "North");
    box.setBackground(Color.white);
    // A 50 pixel spacer pushes the first row down from the top of the box.
    box.add(Box.createRigidArea(new Dimension(1, 50)));
    JPanel leftRightPanel = new JPanel();
    leftRightPanel
        .setLayout(new FlowLayout(FlowLayout.LEFT));
    leftRightPanel.setBackground(Color.white);
    final ResourceBundle bundle = AppConfig.getInstance().messages;
    // One group for all three buttons keeps at most one of them selected at a time.
    ButtonGroup group = new ButtonGroup();

    this.leftRightButton = new JRadioButton(
        bundle.getString("sett_graph_left_right"));
    this.leftRightButton.setBackground(Color.WHITE);
    group.add(this.leftRightButton);
    this.leftRightButton.addActionListener((event) -> {
      dialog.rollOffset = 1;
      dialog.settingsChanged = true;
    });
    leftRightPanel.add(this.leftRightButton);
    box.add(leftRightPanel);
    JPanel rightLeftPanel = new JPanel();
    rightLeftPanel
        .setLayout(new FlowLayout(FlowLayout.LEFT));
    rightLeftPanel.setBackground(Color.white);

    this.rightLeftButton = new JRadioButton(
        bundle.getString("sett_graph_right_left"));
    this.rightLeftButton.setBackground(Color.WHITE);
    group.add(this.rightLeftButton);
    this.rightLeftButton.addActionListener(new GraphRightLeftListener(dialog));
    rightLeftPanel.add(this.rightLeftButton);
    box.add(rightLeftPanel);
    JPanel combinedPanel = new JPanel();
    combinedPanel
        .setLayout(new FlowLayout(FlowLayout.LEFT));
    combinedPanel.setBackground(Color.white);

    this.combinedButton = new JRadioButton(
        bundle.getString("sett_graph_combined"));
    this.combinedButton.setBackground(Color.white);
    group.add(this.combinedButton);
    this.combinedButton.addActionListener(new GraphCombinedListener(dialog));
    combinedPanel.add(this.combinedButton);
    box.add(combinedPanel);
    // setSelected raises no ActionEvent, so this preselection leaves settingsChanged untouched;
    // any rollOffset other than 1 or 2, e.g. 0 or 7, selects the combined button without changing
    // the stored value.
    switch (dialog.rollOffset) {
      case 1:
        this.leftRightButton.setSelected(true);
        break;
      case 2:
        this.rightLeftButton.setSelected(true);
        break;
      case 3:
      default:
        this.combinedButton.setSelected(true);
    }
  }
}
