/*
 * Offers two radio buttons, labelled by the nal_standard and nal_extended bundle strings, that
 * write the shared dialog's highFrequencies flag and mark settingsChanged. A button sets the flag
 * true only when its text matches the second name, compared without case. The initial selection
 * comes from AppState.settings.nalExtended rather than from the dialog.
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

public final class NalStandardPanel extends JPanel {

  private ResourceBundle bundle;
  private String[] standardNames;
  private JRadioButton[] radioButtons;
  private ButtonGroup buttonGroup;

  public NalStandardPanel(SettingsDialog dialog) {
    this.bundle = AppConfig.getInstance().messages;
    this.standardNames = new String[]{this.bundle.getString("nal_standard"),
        this.bundle.getString("nal_extended")
    };
    this.radioButtons = new JRadioButton[this.standardNames.length];
    this.buttonGroup = new ButtonGroup();

    setLayout(new BorderLayout());
    setBackground(Color.white);
    Box box = Box.createVerticalBox();
    add(box, "North");
    box.setBackground(Color.white);
    box.add(Box.createRigidArea(new Dimension(1, 10)));
    // Read after setBackground(Color.white), so the buttons take the panel's white background.
    Color background = getBackground();

    for (int i = 0; i < this.radioButtons.length; i++) {
      final JPanel panel = new JPanel();
      panel.setBackground(Color.white);
      panel
          .setLayout(new FlowLayout(FlowLayout.LEFT));
      this.radioButtons[i] = new JRadioButton(this.standardNames[i]);
      this.radioButtons[i].setBackground(background);
      this.buttonGroup.add(this.radioButtons[i]);
      this.radioButtons[i].addActionListener((event) ->
          {
            // The source button is identified by its text; if both bundle strings were equal
            // ignoring case, either button would set the flag true.
            boolean extended = ((JRadioButton) event.getSource())
                .getText().equalsIgnoreCase(NalStandardPanel.this.standardNames[1]);
            dialog.highFrequencies = extended;
            dialog.settingsChanged = true;
          }
      );

      panel.add(this.radioButtons[i]);
      box.add(panel);
    }

    System.out.println(AppState.settings.nalExtended);

    // setSelected fires no ActionEvent, so this preselection leaves dialog.highFrequencies and
    // settingsChanged as they were.
    if (AppState.settings.nalExtended) {
      this.radioButtons[1].setSelected(true);
    } else {
      this.radioButtons[0].setSelected(true);
    }
  }
}
