/*
 * Builds the settings dialog's left-hand menu: one borderless button per bundle string, stacked in
 * a vertical box between separators. Each button's listener turns every button black and itself
 * blue, finds its own index in menuButtons by reference, then clears the dialog's detailPanel and
 * adds the sub-panel for that index. The menuNames order therefore fixes both the enable rule and
 * the index-to-panel switch, so the three must change together. Buttons are enabled or disabled
 * once, at construction, from AppState.debugMode and AppState.audioMode.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.util.ResourceBundle;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;

public final class SettingsMenuPanel extends JPanel {

  private final SettingsDialog settings;
  private final Box menuBox;
  private String[] menuNames;
  private final JButton[] menuButtons;

  public SettingsMenuPanel(SettingsDialog settings) {
    final ResourceBundle bundle = AppConfig.getInstance().messages;
    this.menuNames = new String[]{
        bundle.getString("outputs"),
        bundle.getString("sett_pulsed_signal"),
        bundle.getString("vu_meter"),
        bundle.getString("signal_warble"),
        bundle.getString("frequency")
            + "/"
            + bundle.getString("db")
            + "/"
            + bundle.getString("ear"),
        bundle.getString("sett_db_arrows"),
        bundle.getString("sett_graph_config"),
        bundle.getString("sett_auto_frequencies"),
        bundle.getString("sett_offsite"),
        bundle.getString("sett_report_heading"),
        bundle.getString("sett_remote_device"),
        bundle.getString("sett_security"),
        bundle.getString("otoscope"),
        bundle.getString("data_nal")
    };
    // One slot per menu entry, all filled in the loop below before the constructor returns and so
    // before any click can reach a listener.
    this.menuButtons = new JButton[this.menuNames.length];
    this.settings = settings;
    setLayout(new BorderLayout());
    setBackground(UiConstants.backgroundColor);
    menuBox = Box.createVerticalBox();
    menuBox.setBackground(Color.WHITE);
    // Swing clamps a component's alignment to the 0 to 1 range, so 2.0 acts as 1.0.
    menuBox.setAlignmentX(2.0F);
    add(menuBox, "North");
    // One separator before the first button and one after each, so 14 entries give 15 separators.
    menuBox.add(createSeparator());

    for (int i = 0; i < this.menuNames.length; i++) {
      // Security is disabled in debug mode; in audio mode 1 only report heading, security and otoscope stay enabled.
      boolean enabled = (!AppState.debugMode || i != 11)
          && (AppState.audioMode != 1 || i == 9 || i == 11 || i == 12);
      // Example: with debugMode off and audioMode 1, only indices 9, 11 and 12 come out enabled;
      // with debugMode on, index 11 is disabled in every mode.
      JButton menuButton = createMenuButton(this, this.menuNames[i], enabled);
      menuBox.add(menuButton);
      menuButtons[i] = menuButton;
      this.menuBox.add(createSeparator());
    }
  }

  /**
   * Horizontal separator whose maximum height is capped at its preferred height, so the vertical
   * box cannot stretch it into a tall gap.
   */
  private static JSeparator createSeparator() {
    JSeparator separator = new JSeparator(0);
    separator.setMaximumSize(new Dimension(separator.getMaximumSize().width,
        separator.getPreferredSize().height));
    return separator;
  }

  /**
   * The panel is passed in so the listener can reach menuButtons and settings whenever the button
   * is clicked.
   */
  private static JButton createMenuButton(SettingsMenuPanel menuPanel,
      String name, boolean enabled) {
    final JButton button = new JButton(name);
    // A client property hint acted on only by look and feels that read JButton.buttonType; others
    // ignore it.
    button.putClientProperty("JButton.buttonType", "borderless");
    // The names line up on the left edge.
    button.setHorizontalAlignment(SwingConstants.LEFT);
    button.setFocusable(false);
    button.setEnabled(enabled);
    // Equal maximum and preferred sizes stop the vertical box from widening or heightening the
    // button.
    Dimension size = new Dimension(260, 35);
    button.setMaximumSize(size);
    button.setPreferredSize(size);
    button.setBackground(Color.WHITE);
    button.setOpaque(true);
    button.setFont(new Font("Tahoma", Font.BOLD, 15));
    button.addActionListener((event) ->
        {
          try {
            // Every button is reset to black first so only the clicked one stays blue.
            for (JButton menuButton : menuPanel.menuButtons) {
              menuButton.setForeground(Color.black);
            }
            button.setForeground(Color.blue);
            OptionsPanel optionsPanel = menuPanel.settings.detailPanel;
            // Index lookup by reference; if the button were absent, selected would stay 0 and the
            // first sub-panel would be shown.
            int selected = 0;
            for (int j = 0; j < menuPanel.menuButtons.length; j++) {
              if (menuPanel.menuButtons[j] == button) {
                selected = j;
                break;
              }
            }

            // The old sub-panel is removed before the new one is added, so the detail area holds
            // one at a time.
            optionsPanel.removeAll();
            optionsPanel.revalidate();
            optionsPanel.repaint();
            // Under BoxLayout the "Center" constraints passed below have no effect.
            optionsPanel.setLayout(new BoxLayout(optionsPanel, BoxLayout.Y_AXIS));

            // Each case adds one panel and returns; index 13 falls out of the switch to the final
            // return, and an index above 13 would add nothing.
            switch (selected) {
              case 0:
                optionsPanel.add(optionsPanel.settings.generalPanel, "Center");
                return;
              case 1:
                optionsPanel.add(optionsPanel.settings.displayPanel, "Center");
                return;
              case 2:
                optionsPanel.add(optionsPanel.settings.layoutPanel, "Center");
                return;
              case 3:
                optionsPanel.add(optionsPanel.settings.qualityPanel, "Center");
                return;
              case 4:
                optionsPanel.add(optionsPanel.settings.gainPanel, "Center");
                return;
              case 5:
                optionsPanel.add(optionsPanel.settings.directionPanel, "Center");
                return;
              case 6:
                optionsPanel.add(optionsPanel.settings.rollPanel, "Center");
                return;
              case 7:
                optionsPanel.add(optionsPanel.settings.frequencyPanel, "Center");
                return;
              case 8:
                optionsPanel.add(optionsPanel.settings.logoPanel, "Center");
                return;
              case 9:
                optionsPanel.add(optionsPanel.settings.watermarkPanel, "Center");
                return;
              case 10:
                optionsPanel.add(optionsPanel.settings.infoPanel, "Center");
                return;
              case 11:
                optionsPanel.add(optionsPanel.settings.usersPanel, "Center");
                return;
              case 12:
                optionsPanel.add(optionsPanel.settings.dataPanel, "Center");
                return;
              case 13:
                optionsPanel.add(optionsPanel.settings.extraPanel, "Center");
            }
          } catch (Exception e) {
            ResourceBundle bundle = AppConfig.getInstance().messages;
            // The last argument 0 is JOptionPane.ERROR_MESSAGE; with a null parent the dialog is
            // not tied to any window.
            JOptionPane.showMessageDialog(null,
                bundle.getString("error_internal") + ": "
                    + e.getMessage(), bundle.getString("error"),
                0);
          }
          return;
        });

    return button;
  }
}
