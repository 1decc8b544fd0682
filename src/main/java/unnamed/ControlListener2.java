package unnamed;

/**
 * Receives actions from the stimulus and reset buttons.
 */
public interface ControlListener2 {
  /**
   * Called when the held or reversed state changes.
   *
   * @param enabled the new state
   */
  void onReversedChanged(boolean enabled);

  /**
   * Called when the reset button has been pressed.
   */
  void onReset();
}
