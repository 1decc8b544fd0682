package unnamed;

/**
 * `TestPanel2` uses selector 1 for signal, 3 for masking, and 1-based output ordinals.
 */
public interface TestPanelListener {
  /**
   * Fires when a test's level changes.
   */
  void onLevelChanged(int selector);
  
  /**
   * Fires to start a test.
   */
  void onTestStart();
  
  /**
   * Fires when the output changes.
   */
  void onOutputChanged(int ordinal);
}
