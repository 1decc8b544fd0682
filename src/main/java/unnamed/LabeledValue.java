/*
 * Immutable pair of a text label and a numeric value.
 */
package unnamed;

public final class LabeledValue {
	public final double value;
	public final String label;

	public LabeledValue(String s, double d) {
		label = s;
		value = d;
	}
}
