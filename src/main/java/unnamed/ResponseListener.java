/*
 * Callbacks for a trial's response, release, skip and timeout, each carrying the trial index.
 */
package unnamed;

public interface ResponseListener {
    void onResponse(int stimulusId, int ear, int trialIndex, int responseValue);

    void onSkip(int trialIndex);

    void onTimeout(int trialIndex);

    void onRelease(int stimulusId, int ear, int trialIndex, int responseValue);
}
