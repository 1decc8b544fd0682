/*
 * Receives experiment actions, several of them triggered by commands arriving over the data
 * channel.
 */
package unnamed;

public interface ExperimentListener 
{
	void setLevel( int level );
	void sendFeedback( int code );
	void playNoise( String file );
	void showStimulus();
	void setBoxState( boolean isOpen );
	void runTransducers();
	void stop();
}
