/*
 * Parallel fixed-size arrays of labels and WordListRegistry slots; every registry is created up
 * front, while labels start null.
 */
package unnamed;

public final class TestSlots {

    public final String[] labels;
    public final WordListRegistry[] slots;

    public TestSlots(int size) {
        labels = new String[size];
        slots = new WordListRegistry[size];
        for (int i = 0; i < slots.length; i++) {
            slots[i] = new WordListRegistry();
        }
    }

}
