/*
 * Receives the talkback state after each click of its toggle button.
 */
package unnamed;

public interface TalkbackListener {
	
	void onTalkbackToggled(boolean isOn);
	
}
