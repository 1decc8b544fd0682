/*
 * Notified at each NoisePlayer loop pass which of its two lines plays.
 */
package unnamed;

public interface PhaseListener 
{
	void onPhaseA(boolean state);
	void onPhaseB(boolean state);
}
