package unnamed;

/**
 * Callback interface for graph parameter changes.
 *
 * <p>Implemented by {@link HearingTestPanel} to process graph interactions.</p>
 */
public interface GraphListener {
  /**
   * Called when either the level or the frequency changes.
   *
   * @param type  the parameter that changed (1 for level, 2 for frequency)
   * @param value the new value for that parameter
   */
  void onRangeChanged(int type, int value);

  /**
   * Called when the toggle state changes.
   *
   * @param held the new state
   */
  void onToggle(boolean held);

  /**
   * Called when a new output is selected.
   *
   * @param level the selected output number
   */
  void onSelect(int level);
}
