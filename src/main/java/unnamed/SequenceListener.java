/*
 * Receives StimulusScheduler's label for each step with its 1-based position, then a completion
 * call.
 */
package unnamed;

public interface SequenceListener {

    void onStepBegin(String label, int index);

    void onSequenceComplete(int index);

}
