/*
 * Pairs a talkback toggle button with a level slider from 1 to 10. A click flips the state,
 * updates the icon and notifies the listener. Slider moves send the level times ten to the device,
 * but only while talkback is on.
 */
package unnamed;

import javax.swing.JPanel;
import javax.swing.JSlider;

public final class TalkbackPanel extends JPanel {
	
	final ToggleIconButton talkbackButton;
	
	boolean talkbackOn = false;
	int channel = 0;
	
	private int level = 6;
	
	TalkbackListener talkbackListener;
	
	private JSlider levelSlider;
	
	public TalkbackPanel() {
		
		talkbackButton = new ToggleIconButton("talkback");
		talkbackButton.addActionListener(l -> {
			talkbackOn = !talkbackOn;
			talkbackButton.setStateIcon(talkbackOn);
			if (talkbackListener != null) talkbackListener.onTalkbackToggled(talkbackOn);
		});
		
		add(talkbackButton);
		
		levelSlider = new JSlider(JSlider.HORIZONTAL, 1, 10, level);
		levelSlider.addChangeListener(l -> {
			
			var currentLevel = levelSlider.getValue();
			
			// The stored level skips repeated events whose value has not changed. Moving to 7
			// sends band 70 on the current channel.
			if (level != currentLevel && talkbackOn) DeviceCommands.setFilterBand(channel, currentLevel * 10);
			
			level = currentLevel;
		});
		add(levelSlider);
	}
	
	public int getLevel() {
		return levelSlider.getValue() * 10;
	}
}
