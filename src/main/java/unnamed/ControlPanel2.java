package unnamed;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ResourceBundle;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * Controls the stimulus button for hearing tests. Manages the hold/release state and reverse switch.
 */
public final class ControlPanel2 extends JPanel implements MouseListener {
  private final String dbSuffix;
  private final String hzSuffix;
  private final JLabel headerLabel;
  private final StimulusButton indicator;
  private final RoundButton reverseButton;
  private boolean held, reversed;
  ControlListener2 listener;

  /**
   * Creates the control panel and its stimulus button.
   */
  public ControlPanel2() {
    this.setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
    ResourceBundle messages = AppConfig.getInstance().messages;
    // With the bundle values, showLevel produces text shaped like "40 dB @ 1000 Hz".
    this.dbSuffix = " " + messages.getString("db") + " @ ";
    this.hzSuffix = " " + messages.getString("hz");
    this.headerLabel = new JLabel();
    this.headerLabel.setFont(new Font("Segoe", Font.BOLD, 18));
    headerLabel.setVisible(false);
    this.add(headerLabel);
    this.add(Box.createHorizontalGlue());
    this.indicator = new StimulusButton();
    indicator.addMouseListener(this);
    this.add(indicator);
    this.add(Box.createRigidArea(new Dimension(10, 10)));
    this.reverseButton = new RoundButton("reverse", 120, 30);
    // Each click toggles the reversed state. The button is disabled while held, so the toggle
    // can't engage mid-press.
    reverseButton.addActionListener(_event_->setReversed(!reversed));
    this.add(reverseButton);
    this.add(Box.createRigidArea(new Dimension(10, 10)));
    RoundButton compareButton = new RoundButton("compare", 120, 30);
    compareButton.addActionListener(e->{
    });
    this.add(compareButton);
    this.add(Box.createRigidArea(new Dimension(10, 10)));
    RoundButton resetButton = new RoundButton("reset", 120, 30);
    resetButton.addActionListener(e->{
      if (listener != null)
        listener.onReset();
    });
    this.add(resetButton);
  }

  /**
   * Reports whether the stimulus is held or reversed.
   *
   * @return whether this point can start
   */
  public final boolean isActive() {
    // True while either state is on; HearingTestPanel sends points to the device only in that
    // case.
    return held || reversed;
  }

  /**
   * Starts the stimulus when the tester presses the button.
   */
  @Override
  public final void mousePressed(MouseEvent event) {
    // Only the left button holds the stimulus.
    if (SwingUtilities.isLeftMouseButton(event))
      setHeld(true);
  }

  /**
   * Stops the stimulus when the tester releases the button.
   */
  @Override
  public final void mouseReleased(MouseEvent event) {
    if (SwingUtilities.isLeftMouseButton(event))
      setHeld(false);
  }

  @Override
  public final void mouseExited(MouseEvent arg0) {
  }

  @Override
  public final void mouseEntered(MouseEvent arg0) {
  }

  @Override
  public final void mouseClicked(MouseEvent arg0) {
  }

  /**
   * Notifies the controller when the tester presses or releases the stimulus button.
   *
   * @param enabled the new hold state
   */
  public final void setHeld(boolean enabled) {
    // Ignored while reversed, and when there is no change, so the listener fires only on a real
    // transition.
    if (held != enabled && !reversed) {
      // The reverse button is disabled for the duration of a hold.
      reverseButton.setEnabled(!enabled);
      held = enabled;
      indicator.setIndicatorOn(enabled);

      if (listener != null)
        listener.onReversedChanged(enabled);
    }
  }

  /**
   * Turns the reversed state on or off.
   *
   * @param enabled the new reversed hold state
   */
  public final void setReversed(boolean enabled) {
    if (reversed != enabled) {
      // The press button is disabled while reversed and the indicator follows the reversed state.
      // Reversed does not check held, but the reverse button can't be clicked while held.
      indicator.setEnabled(!enabled);
      reversed = enabled;
      indicator.setIndicatorOn(enabled);
      reverseButton.setHighlighted(enabled);

      // Both states report through the same callback, so the listener can't tell a hold from a
      // reverse.
      if (listener != null)
        listener.onReversedChanged(enabled);
    }
  }

  /**
   * Shows the selected level and frequency.
   */
  public final void showLevel(boolean visible, int level, int frequency) {
    headerLabel.setVisible(visible);

    if (visible)
      headerLabel.setText(level + dbSuffix + frequency + hzSuffix);
  }

  /**
   * Sets the font color to match the ear that is currently being tested.
   *
   * @param channel the active ear
   */
  public final void setLevelColor(int channel) {
    this.headerLabel.setForeground(AudiogramHelper.colorForEar(channel));
  }
}
