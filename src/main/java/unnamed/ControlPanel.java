/*
 * Lays out one row of controls (a status label, the stimulus button and round buttons) and
 * forwards each change to a ControlListener when one is set. Pressing and releasing the left mouse
 * button on the stimulus button drives setHolding. The reverse button latches the same hold state,
 * and both report through onHoldChanged. The held, reversed, masking and visualizer flags gate
 * each other: holding or reversing disables the visualizer, masking keeps it disabled, and an
 * active visualizer disables the other controls and blocks holding. Availability of vroa and data
 * NAL also depends on AppState's audio mode and channel flags.
 */
package unnamed;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ResourceBundle;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public final class ControlPanel extends JPanel implements MouseListener
{
	private final StimulusButton meter;
	final RoundButton maskingButton;
	private final RoundButton reverseButton;
	private final RoundButton dataNalButton;
	private final RoundButton dataButton;
	private final RoundButton vroaButton;
	private final RoundButton visualizerButton;
	private final RoundButton compareButton;
	private final RoundButton resetButton;
	private final JLabel statusLabel;
	private final String dbFormat;
	private final String hzSuffix;
	/**
	 * Toggle states; each setter or toggle acts only when the value really changes, so repeated
	 * calls send no duplicate events.
	 */
	private boolean held;
	boolean masking;
	private boolean reversed;
	private boolean dataActive;
	private boolean vroaActive;
	boolean visualizerActive;
	ControlListener controlListener;
	
	public ControlPanel()
	{
		this.setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
		ResourceBundle messages = AppConfig.getInstance().messages;
		// Pieces of the status text, built once from the messages.
		this.dbFormat = " " + messages.getString("db") + " @ ";
		this.hzSuffix = " " + messages.getString("hz");
		this.statusLabel = new JLabel();
		this.statusLabel.setFont(new Font("Segoe", Font.BOLD, 18));
		this.statusLabel.setVisible(false);
		this.add(this.statusLabel);
		this.add(Box.createHorizontalGlue());
		this.meter = new StimulusButton();
		this.meter.addMouseListener(this);
		this.add(this.meter);
		this.add(Box.createRigidArea(new Dimension(10, 10)));
		this.maskingButton = new RoundButton("masking", 120, 30);
		this.maskingButton.addActionListener((event) -> this.toggleMasking());
		this.add(this.maskingButton);
		this.add(Box.createRigidArea(new Dimension(10, 10)));
		this.reverseButton = new RoundButton("reverse", 120, 30);
		this.reverseButton.addActionListener((event) -> this.setReversed(!this.reversed));
		this.add(this.reverseButton);
		this.add(Box.createRigidArea(new Dimension(10, 10)));
		this.dataNalButton = new RoundButton("data_nal", 120, 30);
		this.dataNalButton.addActionListener((event) ->
		{
			if (this.controlListener != null)
			{
				this.controlListener.onDataRequested();
			}
			else
			{
				// Without a listener, the request is only noted on the console.
				System.out.println("southPanelListener NULL");
			}
		});
		this.add(this.dataNalButton);
		this.add(Box.createRigidArea(new Dimension(10, 10)));
		// The data button is created but not added to the panel
		this.dataButton = new RoundButton("data", 120, 30);
		this.dataButton.addActionListener((event) ->
		{
			// Flips the data flag, highlights the button and reports onDataChanged.
			boolean active = !this.dataActive;
			ControlPanel panel = this;
			if (this.dataActive != active)
			{
				panel.dataActive = active;
				panel.dataButton.setHighlighted(active);
				if (panel.controlListener != null)
				{
					panel.controlListener.onDataChanged(active);
				}
			}
		});
		this.vroaButton = new RoundButton("vroa", 120, 30);
		this.vroaButton.addActionListener((event) -> this.setVroa(!this.vroaActive));
		this.add(this.vroaButton);
		this.add(Box.createRigidArea(new Dimension(10, 10)));
		this.visualizerButton = new RoundButton("visualizer", 120, 30);
		// Turning the visualizer on disables every other control in the row, leaving only this
		// button to turn it off. Turning it off re-enables five of them and lets
		// updateButtonAvailability decide vroa and data NAL.
		this.visualizerButton.addActionListener((event) ->
		{
			boolean active = !this.visualizerActive;
			ControlPanel panel = this;
			if (this.visualizerActive != active)
			{
				panel.visualizerActive = active;
				panel.visualizerButton.setHighlighted(active);
				if (panel.controlListener != null)
				{
					panel.controlListener.onVisualizerChanged(active);
				}

				panel.meter.setEnabled(!active);
				panel.maskingButton.setEnabled(!active);
				panel.reverseButton.setEnabled(!active);
				panel.compareButton.setEnabled(!active);
				panel.resetButton.setEnabled(!active);
				if (active)
				{
					panel.vroaButton.setEnabled(false);
					panel.dataNalButton.setEnabled(false);
				}
				else
				{
					panel.updateButtonAvailability();
				}
			}
		});
		this.add(this.visualizerButton);
		this.add(Box.createRigidArea(new Dimension(10, 10)));
		this.compareButton = new RoundButton("compare", 120, 30);
		this.compareButton.addActionListener((event) ->
		{
			if (this.controlListener != null)
			{
				this.controlListener.onCompareRequested();
			}
		});
		this.add(this.compareButton);
		this.add(Box.createRigidArea(new Dimension(10, 10)));
		this.resetButton = new RoundButton("reset", 120, 30);
		this.resetButton.addActionListener((event) ->
		{
			if (this.controlListener != null)
			{
				this.controlListener.onResetRequested();
			}
		});
		this.add(this.resetButton);
		// Sets the starting vroa and data NAL availability from AppState.
		this.updateButtonAvailability();
	}
	
	@Override
	public final void mousePressed(MouseEvent event)
	{
		// Only the left button holds; other buttons are ignored.
		if (SwingUtilities.isLeftMouseButton(event))
		{
			this.setHolding(true);
		}
	}
	
	@Override
	public final void mouseReleased(MouseEvent event)
	{
		if (SwingUtilities.isLeftMouseButton(event))
		{
			this.setHolding(false);
		}
	}
	
	@Override
	public final void mouseExited(MouseEvent event)
	{
	}
	
	@Override
	public final void mouseEntered(MouseEvent event)
	{
	}
	
	@Override
	public final void mouseClicked(MouseEvent event)
	{
	}
	
	/**
	 * vroa needs audio mode 0 and channel flag 4, and data NAL needs audio mode 0 and channel flag
	 * 5. The flags are read from AppState at each call, so it must be called again after they
	 * change.
	 */
	public final void updateButtonAvailability()
	{
		this.vroaButton.setEnabled(AppState.audioMode == 0 && AppState.channelEnabled[4]);
		this.dataNalButton.setEnabled(AppState.audioMode == 0 && AppState.channelEnabled[5]);
	}
	
	public final void setHolding(boolean holding)
	{
		// Ignored while reversed, while the visualizer is active, or when nothing changes. Holding
		// disables reverse and the visualizer; on release, the visualizer comes back only if
		// masking is off.
		if (this.held != holding && !this.reversed && !this.visualizerActive)
		{
			this.reverseButton.setEnabled(!holding);
			this.visualizerButton.setEnabled(!holding && !this.masking);
			this.held = holding;
			this.meter.setIndicatorOn(holding);
			if (this.controlListener != null)
			{
				this.controlListener.onHoldChanged(holding);
			}
		}
	}
	
	public final void setReversed(boolean reversed)
	{
		if (this.reversed != reversed)
		{
			// A latched reverse disables the stimulus button and lights its indicator. It is
			// reported through onHoldChanged like a manual hold, so the listener sees no
			// difference.
			this.meter.setEnabled(!reversed);
			this.visualizerButton.setEnabled(!reversed && !this.masking);
			this.reversed = reversed;
			this.meter.setIndicatorOn(reversed);
			this.reverseButton.setHighlighted(reversed);
			if (this.controlListener != null)
			{
				this.controlListener.onHoldChanged(reversed);
			}
		}
	}
	
	public final boolean isHeld()
	{
		// True for either a manual hold or a latched reverse.
		return this.held || this.reversed;
	}
	
	public final void toggleMasking()
	{
		this.setMasking(!this.masking);
	}
	
	public final void setMasking(boolean masking)
	{
		if (this.masking != masking)
		{
			this.masking = masking;
			// The visualizer is offered only when masking, reverse and hold are all off.
			this.visualizerButton.setEnabled(!masking && !this.reversed && !this.held);
			this.maskingButton.setHighlighted(masking);
			if (this.controlListener != null)
			{
				this.controlListener.onMaskingChanged(masking);
			}
		}
	}
	
	/**
	 * Offers or withdraws the masking button; it does not switch masking itself.
	 */
	public final void setMaskingEnabled(boolean enabled)
	{
		this.maskingButton.setEnabled(enabled);
	}
	
	public final void setVroa(boolean active)
	{
		if (this.vroaActive != active)
		{
			this.vroaActive = active;
			this.vroaButton.setHighlighted(active);
			if (this.controlListener != null)
			{
				this.controlListener.onVroaChanged(active);
			}
		}
	}
	
	/**
	 * Enables or disables only the stimulus, masking and reverse buttons; the toggle states stay
	 * as they are.
	 */
	public final void setButtonsEnabled(boolean enabled)
	{
		this.meter.setEnabled(enabled);
		this.maskingButton.setEnabled(enabled);
		this.reverseButton.setEnabled(enabled);
	}
	
	public final void showStatus(boolean visible, int level, int frequency)
	{
		this.statusLabel.setVisible(visible);
		if (visible)
		{
			// Example: level 40 and frequency 1000 give "40 " + the db message + " @ 1000 " + the
			// hz message. Hiding the label leaves its old text in place.
			this.statusLabel.setText(level + this.dbFormat + frequency + this.hzSuffix);
		}
	}
	
	public final void setStatusColor(int ear)
	{
		this.statusLabel.setForeground(AudiogramHelper.colorForEar(ear));
	}
}
