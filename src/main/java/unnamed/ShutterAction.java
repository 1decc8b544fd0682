package unnamed;

/**
 * Receives the shutter button action.
 */
public interface ShutterAction {
  /**
   * Called when the shutter button is released after a press.
   */
  void onAction();
}
