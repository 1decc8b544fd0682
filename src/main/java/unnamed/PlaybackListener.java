/*
 * Callbacks fired by PlaybackControlPanel for its buttons and masking changes.
 */
package unnamed;

public interface PlaybackListener {
   void onStart();

   void onStop();

   void onMaskingChanged(boolean masking);

   void onReset();

   void onPause();

   void onResume();
}
