/*
 * Single-method callback: playing is true when speech starts and false when it stops.
 */
package unnamed;

/**
 * Told on the Swing thread when the patient's side reports that it starts or stops playing speech.
 */
public interface StatusListener {
    void onSpeechStatus(boolean playing);
}
