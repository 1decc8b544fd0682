/*
 * Receives ControlPanel's events: hold, masking, vroa, visualizer and data toggles, plus data,
 * reset and compare requests.
 */
package unnamed;

public interface ControlListener
{
	void onHoldChanged(boolean active);
	
	void onMaskingChanged(boolean active);
	
	void onDataRequested();
	
	void onDataChanged(boolean active);
	
	void onVroaChanged(boolean active);
	
	void onVisualizerChanged(boolean active);
	
	void onResetRequested();
	
	void onCompareRequested();
}
