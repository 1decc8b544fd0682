/*
 * Receives AudiometerPanel's reports of level, step mode, output and transducer changes.
 */
package unnamed;

public interface AudiometerListener
{
	void onLevelChanged(int control, int value);
	
	void onModeChanged(boolean coarse);
	
	void onOutputChanged(int output);
	
	void onTransducerChanged();
}
