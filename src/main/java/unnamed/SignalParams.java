/*
 * Mutable holder for a signal's flags, level, offset, level range and amp index. The int
 * constructor zeroes the level, offset and range and clears enabled and running; the no-argument
 * one leaves the Java defaults.
 */
package unnamed;

public final class SignalParams {
    public boolean enabled;
    public boolean running;
    public boolean paused;
    public boolean active;
    public double levelDb;
    public double offsetDb;
    public double minLevel;
    public double maxLevel;
    public int ampIndex;

    public SignalParams(int ampIndex) {
        this.ampIndex = ampIndex;
        this.levelDb = 0.0;
        this.offsetDb = 0.0;
        this.enabled = false;
        this.running = false;
        this.minLevel = 0.0;
        this.maxLevel = 0.0;
    }

    public SignalParams() {
    }
}
