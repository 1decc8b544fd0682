/*
 * Holds two int values, set once and read through package-private fields.
 */
package unnamed;

public final class IntPair {

	final int first;
	final int second;
	public IntPair(int first, int second) { this.first = first; this.second = second; }
}
