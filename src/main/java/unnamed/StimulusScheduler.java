/*
 * Plays a WordList's entries on one background thread. When an entry's time arrives it passes that
 * entry's label and 1-based position to the SequenceListener, then calls onSequenceComplete five
 * seconds after the last entry. start rewinds to the first entry and startWithDelay resumes at the
 * current one. stop cancels the pending task and changes state, so a step that fires anyway does
 * nothing.
 */
package unnamed;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public final class StimulusScheduler {

    private int state;
    private int index;
    /**
     * Absolute time in ms of the last scheduled step, passed back as the deviation for the next
     * wait.
     */
    private int delay;
    private final WordList sequence;
    private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
    private ScheduledFuture pending;
    SequenceListener listener;

    public StimulusScheduler(WordList source) {
        sequence = source;
    }

    public final void start() {
        state = 2;
        index = 0;
        scheduleStep(0);
    }

    /**
     * Keeps the current index and waits that entry's time minus deviation ms.
     */
    public final void startWithDelay(long deviation) {
        state = 2;
        scheduleStep((int) deviation);
    }

    public final void stop() {
        state = 1;
        StimulusScheduler self = this;
        if (self.pending != null) {
            self.pending.cancel(true);
        }
    }

    // Step values are absolute times in seconds; the wait is relative to the previous step. Past
    // the last word only the completion is left, 5 s on (also when resumed there).
    private void scheduleStep(int deviation) {
        if (sequence.words.size() <= index) {
            pending = executor.schedule(() -> {
                if (listener != null) {
                    listener.onSequenceComplete(index);
                }
            }, 5000L, TimeUnit.MILLISECONDS);
            return;
        }
        int stepQuarters = (int) (((LabeledValue) sequence.words.get(index)).value * 1000.0);
        // With values 1.0 and 2.5 the scheduler waits 1000 ms, then 2500 - 1000 = 1500 ms.
        pending = executor.schedule(this::runStep, stepQuarters - deviation, TimeUnit.MILLISECONDS);
        delay = stepQuarters;
    }

    private void runStep() {
        if (state != 2) {
            return;
        }
        if (listener != null) {
            LabeledValue value = (LabeledValue) sequence.words.get(index);
            listener.onStepBegin(value.label, index + 1);
        }
        index++;
        scheduleStep(delay);
    }

}
