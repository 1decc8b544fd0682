package unnamed;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadLocalRandom;
import java.util.concurrent.TimeUnit;

/**
 * Runs the level search per frequency and ear. The timed steps run on the scheduler thread;
 * onResponse runs on the caller's thread.
 */
public final class AdaptiveThreshold {
    final int[] frequencies;
    private final ScheduledExecutorService scheduler;
    private ScheduledFuture pendingTask;

    // current ear (1 or 2)
    int earIndex;
    // current presentation level in dB HL
    private int levelDb;
    // current test frequency
    int frequency;
    // level is still in the descending phase
    private boolean descending;
    // no response yet at the current frequency
    private boolean firstRun;
    // first level increase of the next run is 20 dB
    private boolean boostNext;
    // 1 is finished, 2 is running
    int phase;
    // is current tone playing
    private boolean toneOn;
    // unanswered presentations at the 90 dB HL ceiling
    private int heardCount;
    // responses given while no tone was playing
    private int missCount;
    // presentation counts per 5 dBHL step (index 0 = -10 dBHL)
    private int[] presentCounts;
    // response counts per 5 dBHL step (index 0 = -10 dBHL)
    private int[] heardCounts;
    // event listener
    AdaptiveListener listener;

    public AdaptiveThreshold(int[] frequencies) {
        this.frequencies = frequencies;
        this.earIndex = 1;
        this.frequency = frequencies[0];
        // A single thread means scheduled steps never run at the same time as each other.
        this.scheduler = Executors.newSingleThreadScheduledExecutor();
    }

    // lifecycle

    public final void start() {
        this.levelDb = 30;
        this.phase = 2;
        this.firstRun = true;
        this.descending = true;
        this.boostNext = true;
        this.heardCount = 0;
        this.missCount = 0;
        // 90 dB HL maps to (90 + 10) / 5 = 20, the last of 21 slots.
        this.presentCounts = new int[21]; // (levelDb - -10) / 5
        this.heardCounts = new int[21];
        pendingTask = this.scheduler.schedule(this::presentTone, 500, TimeUnit.MILLISECONDS);
    }

    /**
     * Keeps the level, counts and frequency and only restarts the schedule.
     */
    public final void resume() {
        this.phase = 2;
        pendingTask = this.scheduler.schedule(this::presentTone, 500, TimeUnit.MILLISECONDS);
    }

    // call on a patient response

    public final synchronized void onResponse() {
        // A press with no tone playing only increments missCount.
        if(toneOn) {
            if(this.phase == 2) {
                // Cancels the pending afterTone, so an answered tone is not also counted as a
                // miss.
                this.stopTone();
                if(this.listener != null) {
                    this.listener.onToneEnded();
                }

                // After the first response, level increases are 5 dB instead of 20 or 10.
                if(this.firstRun) this.firstRun = false;

                if(!this.descending) {
                    // Example: a response at 35 dB HL counts at index 9. If that is not yet a
                    // threshold, the next tone is at 25.
                    int idx = (this.levelDb - -10) / 5;
                    ++this.presentCounts[idx];
                    ++this.heardCounts[idx];

                    // response
                    if(!this.checkThreshold(idx)) {
                        this.levelDb -= 10;

                        // drop 10 dB and ascend again
                        if (this.levelDb < -10) {
                            this.levelDb = -10;
                        }
                    }
                } else {
                    // Example from 30: 20, 10, 0, -10, then -20 is clamped to -10 and the
                    // ascending phase begins.
                    this.levelDb -= 10;

                    // descending
                    if(this.levelDb < -10) {
                        // start to ascent
                        this.levelDb = -10;
                        this.descending = false;
                    }
                }

                // present the next tone (following any threshold and frequency advances)
                if (this.phase == 2) {
                    // The wait is 1000 to 2499 ms, since the upper bound is exclusive, so tones do
                    // not come at a fixed rhythm. The phase is rechecked because checkThreshold
                    // may have ended the test.
                    int delay = ThreadLocalRandom.current().nextInt(1000, 2500);
                    this.pendingTask = this.scheduler.schedule(this::presentTone, delay, TimeUnit.MILLISECONDS);
                }
            }
        } else ++this.missCount;
    }

    private synchronized void presentTone() {
        if(this.phase == 2) {
            this.toneOn = true;
            if(this.listener != null) {
                this.listener.onTonePresented(this.earIndex, this.frequency, this.levelDb);
            }

            // close the response interval after 2 s
            this.pendingTask = this.scheduler.schedule(this::afterTone, 2000, TimeUnit.MILLISECONDS);
        }
    }

    // clear pending action and stop sound immediately
    final void stopTone() {
        this.toneOn = false;
        if (this.pendingTask != null) {
            // cancel(true) may interrupt a task that is already running.
            this.pendingTask.cancel(true);
        }

        if(this.listener != null) {
            this.listener.onToneEnded();
        }
    }

    // call when response interval closes

    private synchronized void afterTone() {
        // Runs 2 s after a tone that got no response.
        if(!this.toneOn) {
            return;
        }
        if(this.listener != null) {
            this.listener.onToneEnded();
        }

        this.toneOn = false;

        // a miss after the first response ends the descending phase
        if(this.descending && !this.firstRun) {
            // A miss after at least one response switches the search to the ascending phase.
            this.descending = false;
        }

        int idx = (this.levelDb - -10) / 5;
        ++this.presentCounts[idx];

        // At 90 dB HL the level is not raised; each miss there increments the ceiling count.
        // Inside checkThreshold, a local heardCount shadows this field.
        if(this.levelDb == 90) {
            ++this.heardCount;

            // check if threshold reached
            this.checkThreshold(idx);
        } else {
            // increase level
            int newVal = this.levelDb;

            // Example from 30 with boostNext set: misses give 50, 60, 70, 80, 90, and then the
            // level stays capped at 90.
            if (this.firstRun) {
                // first increase is 20 dB, later ones 10 dB until the first response
                if (this.boostNext) {
                    newVal += 20;
                    this.boostNext = false;
                } else {
                    newVal += 10;
                }
            } else {
                // 5 dB steps after the first response
                newVal += 5;
            }

            // 90 dB HL is the highest level tested
            this.levelDb = Math.min(newVal, 90);
        }

        // present the next tone
        if(this.phase == 2) {
            this.pendingTask = this.scheduler.schedule(this::presentTone, 500, TimeUnit.MILLISECONDS);
        }
    }

    // checks ascending threshold runs at current level

    private boolean checkThreshold(int idx) {
        int presentCount = this.presentCounts[idx];
        int heardCount = this.heardCounts[idx];

        boolean isThreshold;

        // two responses out of two presentations
        isThreshold = presentCount == 2 && heardCount == 2;
        // Example: 2 of 2 is a threshold; 2 of 3 (0.67) is; 1 of 4 (0.25) is not. Only ascending
        // responses add to heardCounts.
        if(!isThreshold) {
            // 50% hit check
            isThreshold = presentCount > 2 && ((float)heardCount / presentCount) >= .5f;
        }

        // two misses at the 90 dB HL ceiling
        boolean zeroMTNotMet = this.heardCount == 2;
        // Two misses at 90 dB HL end the frequency and report responded = false.
        if(!isThreshold) {
            isThreshold = zeroMTNotMet;
        }

        if(isThreshold) {
            // report current ear, frequency and level
            if(this.listener != null) {
                this.listener.onThresholdFound(this.earIndex, this.frequency, this.levelDb, !zeroMTNotMet);
            }

            // clear the presentation and response counts for next frequency
            this.presentCounts = new int[21];
            // Counts and phase flags restart for each new frequency or ear.
            this.heardCounts = new int[21];
            this.firstRun = true;
            this.descending = true;

            // reset the ceiling miss count
            if(this.heardCount != 0) {
                this.heardCount = 0;
            }

            // advance frequency
            for(var i = 0; i < this.frequencies.length; i++) {
                // Finds the current frequency by value; with duplicate values the first match
                // wins.
                if(this.frequencies[i] == this.frequency) {
                    if(i != this.frequencies.length - 1) {
                        this.frequency = this.frequencies[i + 1];

                        // start the next frequency at 30 dB HL at most
                        if (this.levelDb > 30) {
                            // A threshold at or below 30 leaves the level unchanged, so the next
                            // frequency starts there and boostNext keeps its value.
                            this.levelDb = 30;

                            // set to increase from 30 dBHL by 20 dBHL at start of next frequency
                            this.boostNext = true;
                        }

                        if (this.listener != null) {
                            this.listener.onFrequencyChanged(this.frequency);
                        }
                    } else {
                        // finished last frequency; the next run starts with a 20 dB increase
                        this.boostNext = true;

                        // switch to the second ear
                        if(this.earIndex == 1) {
                            // The second ear restarts at the first frequency at 30 dB HL, with a
                            // 20 dB first increase.
                            this.earIndex = 2;
                            this.levelDb = 30;
                            this.frequency = this.frequencies[0];

                            if(this.listener != null) {
                                this.listener.onEarChanged(this.earIndex);
                                this.listener.onFrequencyChanged(this.frequency);
                            }
                        } else {
                            // test complete
                            this.phase = 1;
                            // Phase 1 stops all further scheduling.
                            this.earIndex = 1;
                            if (this.listener != null) {
                                this.listener.onTestComplete();
                            }
                        }
                    }

                    break;
                }
            }
        }

        return isThreshold;
    }
}
