package unnamed;

import java.util.ResourceBundle;
import java.util.TimerTask;

import javax.swing.JOptionPane;

/**
 * Each run reads the frame's level, shows it on the meter, and counts over-limit readings taken
 * while the sequencer is in phase 2. On the third such reading it pauses the test and asks whether
 * to go on.
 */
final class MeterUpdateTask extends TimerTask
{
	private ResourceBundle bundle;
	private AutoTestFrame frame;
	
	MeterUpdateTask(AutoTestFrame f, ResourceBundle r)
	{
		this.frame  = f;
		this.bundle = r;
	}
	
	@Override public final void run()
	{
		try
		{
			int level = frame.readLevel();
			
			MeterPanel meter = this.frame.meter;
			// Readings above 120 are capped at the top of the scale.
			meter.value = Math.min(level, 120.0);
			// A negative level gives a height of 0. For example, a level of 60 gives 230 * 60 /
			// 120 = 115 pixels.
			meter.barHeight = Math.max((int) (230.0 * meter.value / 120.0), 0);
			meter.repaint();

			if(((frame.sequencer.phase == 2) ? true : false) && (level > frame.level))
			{
				if (frame.overCount != -1)
				{
					frame.overCount++; /* don't add if reset to -1 */
				
					if (frame.overCount > 2) /* over the limit more than twice */
					{
						frame.pause();
					
						if (JOptionPane.showConfirmDialog(null, bundle.getString("auto_too_load"), bundle.getString("warning"), JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION)
						{
							// A value of -1 stops further counting until stop() sets overCount
							// back to 0.
							frame.overCount = -1;
							frame.resume();
						}
						else
						{
							frame.stop();
						}
					}
				}
			}
		}
		catch(Exception err)
		{
			frame.stop();
			JOptionPane.showMessageDialog(null, err.getMessage(), this.bundle.getString("error"), JOptionPane.ERROR_MESSAGE);
		}
	}
}
