/*
 * Told of StepperPanel value changes from button steps and coarse snapping.
 */
package unnamed;

public interface ValueListener 
{
	void onValueChanged( StepperPanel panel, int value );
}
