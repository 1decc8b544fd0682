package unnamed;

import com.formdev.flatlaf.ui.FlatLineBorder;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Toolkit;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.ResourceBundle;
import java.util.Timer;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * The Automated Hearing Screening procedure.
 */
public final class AutoTestFrame extends JFrame implements AdaptiveListener
{
	/**
	 * Package-visible so MeterUpdateTask can read its phase, and so the response button can
	 * forward presses to it.
	 */
	final AdaptiveThreshold sequencer;
	final MeterPanel		meter;

	private final ThresholdSeries[] channels;
	private final MainWindow	    app;
	private final RoundButton	    startButton;
	private RoundButton	    stopButton;
	private RoundButton 		pauseButton;
	private RoundButton 		resumeButton;
	private final JLabel 			statusLabel;

	private Timer timer;
	/**
	 * Counts meter ticks above level while the phase is 2. A value of -1 means the user chose to
	 * continue after the loudness warning, so counting stops until stop() sets it back to 0.
	 */
	int		  overCount	= 0;
	/**
	 * The ceiling for the current frequency, from computeLevel. The meter task compares each
	 * reading against it, and the meter draws it as its marker.
	 */
	int		  level;


	/**
	 * Constructor. Builds the UI and starts the meter timer.
	 */
	public AutoTestFrame(MainWindow app)
	{
		/* Execute the borderless fullscreen test. */

		AppConfig	   config = AppConfig.getInstance();
		ResourceBundle strings = config.messages;

		this.channels = AppState.testRegistry.autoTests;
		this.app = app;

		int length = AppState.settings.autoFreqs.length;

		int[] frequencies = new int[length];
		int j = 0;

		// The result keeps the order of UiConstants.screeningFrequencies and takes only the
		// entries that also appear in the settings.
		for(int i = 0;i<UiConstants.screeningFrequencies.length;i++)
		{
			for(int k = 0;k<AppState.settings.autoFreqs.length;k++)
			{
				if(UiConstants.screeningFrequencies[i] == AppState.settings.autoFreqs[k])
				{
					frequencies[j++] = UiConstants.screeningFrequencies[i];
					// Stopping at the first match means a frequency listed twice in the settings
					// is added only once.
					break;
				}
			}
		}

		// Only the filled entries are kept.
		frequencies = Arrays.copyOf(frequencies, j);

		/* create the threshold-seeking state machine */

		this.sequencer          = new AdaptiveThreshold(frequencies);
		// Set before any start, so every tone, threshold and frequency callback reaches this
		// frame.
		this.sequencer.listener = this;

		this.getContentPane().setLayout(new BorderLayout());

		Box box = Box.createVerticalBox();
		this.getContentPane().add(box, BorderLayout.CENTER);
		
		box.add(Box.createVerticalGlue());
		
		/* Main title. */

		JLabel title = new JLabel(strings.getString("auto_welcome"));
		title.setFont(new Font("Tahoma", Font.BOLD, 30));
		title.setAlignmentX(0.5f);
		box.add(title);
		
		box.add(Box.createRigidArea(new Dimension(1, 100)));
		
		JPanel bottomPanel = new JPanel();
		bottomPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
		
		/* Create instructions. */
		
		JPanel instructionPanel = new JPanel();
		instructionPanel.setBackground(UiConstants.paleColor);
		instructionPanel.setLayout(new BoxLayout(instructionPanel, BoxLayout.Y_AXIS));
		
		Insets insets1 = new Insets(35, 150, 35, 150);
		FlatLineBorder border = new FlatLineBorder(insets1, UiConstants.lightGray, 1, 20);
		instructionPanel.setBorder(border);
		
		/* Instructions header. */
		
		JLabel instructionsHeader = new JLabel(strings.getString("auto_instructions") + ":");
		instructionsHeader.setFont(new Font("Tahoma", Font.BOLD, 26));
		instructionsHeader.setAlignmentX(0.5f);
		instructionPanel.add(instructionsHeader);
		instructionPanel.add(Box.createRigidArea(new Dimension(1, 40)));
		
		/* Instruction items. */
		
		JLabel instruction = createInstructionLabel("auto_start", "start");
		instructionPanel.add(instruction);
		instructionPanel.add(Box.createRigidArea(new Dimension(1, 5)));
		
		instruction = createInstructionLabel("auto_pause", "pause");
		instructionPanel.add(instruction);
		instructionPanel.add(Box.createRigidArea(new Dimension(1, 5)));
		
		instruction = createInstructionLabel("auto_resume", "resume");
		instructionPanel.add(instruction);
		instructionPanel.add(Box.createRigidArea(new Dimension(1, 5)));
		
		instruction = createInstructionLabel("auto_stop", "stop");
		instructionPanel.add(instruction);
		instructionPanel.add(Box.createRigidArea(new Dimension(1, 5)));
		
		instruction = createInstructionLabel("auto_close", "close");
		instructionPanel.add(instruction);
		instructionPanel.add(Box.createRigidArea(new Dimension(1, 5)));
		
		JLabel pushText = new JLabel("<html>" + strings.getString("auto_push") + "</html>");
		pushText.setFont(new Font("Tahoma", Font.BOLD, 24));
		pushText.setAlignmentX(0.5f);
		instructionPanel.add(pushText);
		
		bottomPanel.add(instructionPanel);		
		bottomPanel.add(Box.createRigidArea(new Dimension(75, 1)));
		
		/* Level meter. */
		
		this.meter = new MeterPanel();		
		bottomPanel.add(this.meter);
		
		box.add(bottomPanel);
		
		/* Status line. */

		box.add(Box.createRigidArea(new Dimension(1, 30)));

		this.statusLabel = new JLabel(" ");
		this.statusLabel.setForeground(UiConstants.navyColor);
		this.statusLabel.setFont(new Font("Tahoma", Font.BOLD, 20));
		this.statusLabel.setAlignmentX(0.5f);
		box.add(this.statusLabel);
		
		box.add(Box.createRigidArea(new Dimension(1, 100)));

		RoundButton responseButton = new RoundButton("auto_push_here", 600, 90);
		// Reports a response the same way a P1 reply from the audiometer does in readLevel.
		responseButton.addActionListener(event -> this.sequencer.onResponse());
		responseButton.setAlignmentX(0.5f);
		responseButton.setVisible(false);
		box.add(responseButton);

		box.add(Box.createVerticalGlue());
		
		/* Control buttons. */

		JPanel controlPanel = new JPanel();
		controlPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
		this.getContentPane().add(controlPanel, BorderLayout.SOUTH);

		this.startButton = new RoundButton("start", 90, 25);
		this.startButton.setEnabled(true);
		controlPanel.add(this.startButton);

		// This runs only on a click after construction, so stopButton, pauseButton and
		// resumeButton, which are assigned below, are set by then.
		this.startButton.addActionListener(event ->
		{
			app.controller.pauseCurrent();

			this.startButton.setEnabled(false);
			this.stopButton.setEnabled(true);
			this.pauseButton.setEnabled(true);
			this.resumeButton.setEnabled(false);

			// A run always begins on the left ear (channel 1), which also sets the output routing.
			this.onEarChanged(1);

			// Only audioMode 0 drives the sequencer, and not while the licence has paused it. In
			// other cases the buttons change state but no tones are sequenced.
			if(AppState.audioMode == 0 && !AppState.paused)
				this.sequencer.start();
		});

		this.pauseButton = new RoundButton("pause", 100, 25);
		controlPanel.add(this.pauseButton);
		
		this.pauseButton.setEnabled(false);

		this.pauseButton.addActionListener(event ->
		{
			pause();
		});
		
		this.resumeButton = new RoundButton("resume", 110, 25);
		controlPanel.add(this.resumeButton);
		
		this.resumeButton.setEnabled(false);
		
		this.resumeButton.addActionListener(event ->
		{
			resume();
		});
		
		this.stopButton = new RoundButton("stop", 90, 25);
		this.stopButton.setEnabled(false);
		controlPanel.add(this.stopButton);

		this.stopButton.addActionListener(event ->
		{
			stop();
		});

		RoundButton closeButton = new RoundButton("close", 90, 25);
		controlPanel.add(closeButton);

		closeButton.addActionListener(event -> close(false));

		if(config.kiosk)
			responseButton.setVisible(true);

		// Needs at least one frequency, since an empty array throws here. The meter marker starts
		// at the first frequency's limit.
		this.level = computeLevel(frequencies[0]);
		this.meter.setMaxValue(this.level);
		
		/* Setup the meter and timer tasks. */

		AppState.audiometer.removeListener();

		// The box listener is taken off before the timer because the first task run, at delay 0,
		// queries it.
		try
		{
			this.timer = new Timer();			
			// Polls every 500 ms, starting at once, on the Timer's own thread rather than the
			// Swing event thread.
			this.timer.scheduleAtFixedRate(new MeterUpdateTask(this, strings), 0, 500);
		}
		catch(Exception e)
		{
			// If this fails, the frame is still shown but the meter never updates.
			JOptionPane.showMessageDialog(null, e.getMessage(), strings.getString("error"), JOptionPane.ERROR_MESSAGE);
		}
		
		// A minimum size equal to the whole screen keeps the maximised window covering it.
		this.setMinimumSize(Toolkit.getDefaultToolkit().getScreenSize());
		this.setExtendedState(this.getExtendedState() | JFrame.MAXIMIZED_BOTH);
		// setUndecorated must come before pack() and setVisible() make the frame displayable.
		// Called afterwards, it throws IllegalComponentStateException.
		this.setUndecorated(true);		
		this.pack();
		this.setResizable(false);
		this.setVisible(true);
	}


	/**
	 * Feed a tone into the output sound device.
	 *
	 * @param option     the presentation mode for the current stimulus.
	 * @param frequency  the current centre frequency to try.
	 * @param dbValue    the sound level (in dB HL) to try.
	 */
	@Override
	public final void onTonePresented(int option, int frequency, int dbValue)
	{
		AppConfig config = AppConfig.getInstance();
		DeviceSettings settings = new DeviceSettings();
		
		settings.outputChannel = AppState.settings.outputMode;

		// Output 1 uses the AC1 transducer name. Any other value uses AC2.
		if(AppState.settings.outputMode == 1)
		{
			settings.name = config.airTransducerAc1;
			settings.label = config.airTransducerAc1;
		}
		else
		{
			settings.name = config.airTransducerAc2;
			settings.label = config.airTransducerAc2;
		}

		settings.frequency = frequency;
		settings.lowLevel = dbValue;
		settings.mode = option;
		settings.signalType = 1;

		try
		{
			DeviceCommands.applyConfig(settings);
		}
		catch(Exception e)
		{
			JOptionPane.showMessageDialog(null, e.getMessage(), config.messages.getString("error"), JOptionPane.ERROR_MESSAGE);
			// A device error ends the run through stop(), which rewinds the sequencer to its first
			// frequency.
			this.stop();
		}
	}

	/**
	 * Cut the tone being fed into the output sound devce.
	 */
	@Override
	public final void onToneEnded()
	{
		DeviceCommands.resetSignal(false);
	}

	/**
	 * Called when a threshold has been found.
	 *
	 * @param channel    the channel for which a threshold has been found (1 == LEFT, 2 == RIGHT)
	 * @param fiveDown   the first dB HL value of the result.
	 * @param tenUp      the second dB HL value of the result.
	 * @param highLimit  'true' if the upper limit was hit.
	 */
	@Override
	public final void onThresholdFound(int channel, int fiveDown, int tenUp, boolean highLimit)
	{
		// Channel 1 maps to series 0. Every other value, including 2, maps to series 1.
		int channelIndex = (channel == 1) ? 0 : 1;
		channels[channelIndex].addResult(new Measurement(new int[] { fiveDown, tenUp }, 1, highLimit));
	}

	/**
	 * Change the UI to prompt the correct channel to work on.
	 *
	 * @param channel  the channel for which the test will next start (1 == LEFT, 2 == RIGHT)
	 */
	@Override
	public final void onEarChanged(int channel)
	{
		// Routing (1, 0) feeds the left side and (0, 1) the right. Any channel other than 1 counts
		// as right.
		if(channel == 1)
		{
			this.statusLabel.setForeground(UiConstants.navyColor);
			this.statusLabel.setText(AppConfig.getInstance().messages.getString("auto_test_left"));
			DeviceCommands.setOutputRouting(1, 0, AppState.settings.outputMode);
		}
		else
		{
			this.statusLabel.setForeground(UiConstants.redColor);
			this.statusLabel.setText(AppConfig.getInstance().messages.getString("auto_test_right"));
			DeviceCommands.setOutputRouting(0, 1, AppState.settings.outputMode);
		}
	}

	/**
	 * Called each time the central test frequency changes; updates the meter limit.
	 *
	 * @param frequency  the new centre frequency.
	 */
	@Override
	public final void onFrequencyChanged(int frequency)
	{
		this.level = computeLevel(frequency);
		this.meter.setMaxValue(this.level);
	}

	/**
	 * Called when the test is complete.
	 */
	@Override
	public final void onTestComplete()
	{
		/* If running the Automated procedure, analyse the results immediately. */

		if(AppConfig.getInstance().kiosk)
		{
			boolean leftResult;
			boolean rightResult; 

			leftResult = this.isLevelOk(0);
			rightResult = this.isLevelOk(1);
			
			// The overall result passes only when both ears pass.
			leftResult &= rightResult;
			
			ThresholdSeries.showResult(leftResult);
		}

		// Closing with isEnd true keeps the stored results.
		this.close(true);
	}
	
	/**
	 * Create an instruction label.
	 */
	private static JLabel createInstructionLabel(String lookup, String paramlookup)
	{
		AppConfig	   config = AppConfig.getInstance();
		ResourceBundle strings = config.messages;
		
		// The parameter text is passed as an argument, so its single quotes are not read as
		// MessageFormat quoting. The looked-up pattern itself follows MessageFormat rules, where a
		// literal apostrophe must be doubled.
		String message = MessageFormat.format(strings.getString(lookup), "<font color='#107fc1'>" + strings.getString(paramlookup) + "</font>");
		String text = "<html>" + message + "</html>";

		JLabel label = new JLabel(text);
		label.setFont(new Font("Tahoma", Font.BOLD, 24));
		label.setAlignmentX(0.5f);
		
		return label;
	}
	
	/**
	 * Pause the sequencer.
	 */
	final void pause()
	{
		this.resumeButton.setEnabled(true);
		this.pauseButton.setEnabled(false);
		
		// Phase 3 marks the pause. Over-level counting in MeterUpdateTask runs only in phase 2, so
		// it stops while paused.
		this.sequencer.phase = 3;
		this.sequencer.stopTone();
	}
	
	/**
	 * Resume the sequencer.
	 */
	final void resume()
	{
		this.resumeButton.setEnabled(false);
		this.pauseButton.setEnabled(true);
		
		this.sequencer.resume();
	}


	/**
	 * Stop the test and reset the sequencer to the first frequency.
	 */
	final void stop()
	{
		// Rewinds ear and frequency so that the next start begins again on the left ear at frequencies[0].
		this.sequencer.phase = 1;
		this.sequencer.stopTone();
		this.sequencer.earIndex = 1;
		this.sequencer.frequency = this.sequencer.frequencies[0];

		// Here the listener is this frame, so the meter marker returns to the first frequency's
		// limit.
		if(this.sequencer.listener != null)
			this.sequencer.listener.onFrequencyChanged(this.sequencer.frequencies[0]);

		this.statusLabel.setText(" ");
		// Resetting to 0 also re-arms the loudness warning after the user dismissed it with -1.
		this.overCount = 0;

		/* return the buttons to their initial states */

		this.startButton.setEnabled(true);
		this.stopButton.setEnabled(false);
		this.pauseButton.setEnabled(false);
		this.resumeButton.setEnabled(false);
	}
	
	
	/**
	 * Kill any background threads, reset the output routing and dispose of this frame.
	 *
	 * @param isEnd  'true' if procedure is reaching its natural end.
	 */
	private void close(boolean isEnd)
	{
		// A manual close discards both ears' results. A natural end keeps them.
		if(!isEnd)
		{
			this.stop();
			channels[0].clearResults();
			channels[1].clearResults();
		}

		/* stop any background threads */

		if(this.timer != null)
			this.timer.cancel();

		/* return output devices to their natural state */

		DeviceCommands.setOutputRouting(0, 0, AppState.settings.outputMode);

		if(AppState.audioMode == 0)
			AppState.audiometer.addListener(this.app);

		/* dispose of this frame */

		this.dispose();

		/*
		 * if running in auto-test mode, restart it. Otherwise, on a natural
		 * end, show the results tab and mark the session changed
		 */

		if(AppConfig.getInstance().kiosk)
			ThresholdSeries.restart(this.app);
		else
		{
			// Outside kiosk mode, a manual close leaves the controller and the registry untouched.
			if(isEnd)
			{
				this.app.controller.openAutoTest();
				AppState.testRegistry.markDirty();
			}
		}
	}
	
	/**
	* Retrieve the Pass/Fail result.
	*/
	private boolean isLevelOk(int index)
	{
		// An ear with no results passes.
		boolean isOk = true;
		
		for (Measurement m : channels[index].results)
		{
			// A single result with high above 20 fails the ear. For example, 20 passes and 25
			// fails.
			if (m.high > 20)
			{									
				isOk = false;
				break;
			}
		}
		
		return isOk;
	}
	
	/**
	 * Read the signal level (in dB).
	 *
	 * @return int
	 */
	final int readLevel()
	{
		int dbLevel;

		try
		{
			// Modes other than 0 take no audiometer reading and report a fixed 20.
			if(AppState.audioMode != 0) 
				return 20;

			/* query the meter level */
			
			String raw = AppState.audiometer.query("<RE>");
			// Strips the unit and the P0 marker so only the number remains.
			raw = raw.replace("dB", "");
			raw = raw.replace("P0", "");

			/* a 'P1' in the reply counts as a response */

			if (raw.contains("P1"))
			{
				raw = raw.replace("P1", "");
				
				this.sequencer.onResponse();
			}

			try
			{
				dbLevel = Integer.parseInt(raw.trim());				
			}
			catch (Exception nfe)
			{
				/* fall back to a fixed level when the reading isn't numeric */
				
				return 30;
			}
			
			// Readings are offset by 40, so a reply of "65dB" gives 25.
			return dbLevel - 40;
		}
		catch(Exception err)
		{
			JOptionPane.showMessageDialog(null, err.getMessage(), AppConfig.getInstance().messages.getString("error"), JOptionPane.ERROR_MESSAGE);
			// Any other failure shows the error and reports 0.
			return 0;
		}
	}

	
	/**
	 * Get the required dB level for the current frequency.
	 *
	 * @param frequency  the current frequency.
	 */
	private static int computeLevel(int frequency)
	{
		return CalibrationTable.getValue(frequency, AppConfig.getInstance().peltor ? 2 : 0);
	}
}
