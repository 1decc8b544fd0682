/*
 * Callbacks that AdaptiveThreshold invokes as it presents and ends tones, records a threshold,
 * switches ear or frequency, and finishes.
 */
package unnamed;

public interface AdaptiveListener {
        void onTonePresented(int earIndex, int frequency, int level);
        void onToneEnded();
        void onThresholdFound(int earIndex, int frequency, int level, boolean responded);
        void onEarChanged(int earIndex);
        void onFrequencyChanged(int frequency);
        void onTestComplete();
    }
