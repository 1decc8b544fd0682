/*
 * A record of a low and high value with a level and four status flags; sorting orders records by
 * low alone.
 */
package unnamed;

/**
 * A measurement, ordered by its low value.
 */
public class Measurement implements Comparable<Measurement> {

    public int low;

    public int high;

    public int level;

    public boolean ready;

    public boolean done;

    public boolean active;

    public boolean valid;

    public Measurement() {

    }

    public Measurement(int[] t, int l, boolean i) {
        low = t[0];
        high = t[1];
        level = l;
        ready = i;
    }

    /**
     * The copy carries low, high, level and ready; done, active and valid start as false in the
     * copy.
     */
    public Measurement copy() {
        return new Measurement(new int[]{low, high}, level, ready);
    }

    @Override
    public int compareTo(Measurement j) {
        return Integer.compare(low, j.low);
    }
}
