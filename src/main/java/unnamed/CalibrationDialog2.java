/*
 * Builds a modal calibration dialog. It reads the device's left and right microphone offsets, its
 * noise correction and a base noise figure, lets the user step each one by 5, and writes the
 * offsets and the correction back on Save. While the dialog is open, the owner window's audiometer
 * listener is detached and a java.util.Timer runs LevelRefreshTask, which writes a fresh noise
 * reading into noiseLabel every 500 ms. The arrow-button listener classes call adjustLeft,
 * adjustRight or adjustNoise, or change levelDb directly, and applyOffsets then sends levelDb plus
 * each channel's unsaved delta to the device. closeDialog stops the timer, reattaches the owner's
 * listener and disposes the window.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.util.ResourceBundle;
import java.util.Timer;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;

public final class CalibrationDialog2 extends JDialog {

	/**
	 * Test level shown in dbLabel. It is package-private because LevelUpListener and
	 * LevelDownListener step it by 5 directly.
	 */
	int levelDb=60;
	/**
	 * Noise correction read with <RQ> and sent as <SQ...> on Save. adjustNoise changes it in steps
	 * of 5 without touching the device.
	 */
	private int micCorrection=0;

	/**
	 * Stored channel offsets, read from the comma-separated <RN> reply and written back as <SN
	 * left,right> on Save. adjustLeft and adjustRight keep them within -100..100.
	 */
	private int leftOffset=0;
	private int rightOffset=0;
	/**
	 * Sum of noise-correction steps since the dialog opened or since the last Save.
	 * LevelRefreshTask adds it to each live reading, so an unsaved change shows at once.
	 */
	int adjustment = 0;
	/**
	 * Offset steps since the dialog opened or since the last Save. applyOffsets adds them to
	 * levelDb per channel; e.g. levelDb 60 with leftDelta -10 sends 50 for the left channel.
	 */
	private int leftDelta=0;
	private int rightDelta=0;
	/**
	 * Noise value read once at construction. adjustNoise checks its bounds against baseNoise +
	 * adjustment.
	 */
	private int baseNoise=0;

	/**
	 * Replaced on every startTimer call, because a cancelled java.util.Timer cannot schedule tasks
	 * again.
	 */
	private Timer refreshTimer;
	
	private final MainWindow owner;

	JLabel dbLabel;
	private JLabel leftLabel;
	private JLabel rightLabel;
	JLabel noiseLabel;
	private JLabel correctionLabel;

	public CalibrationDialog2(MainWindow owner) {
		super();

		setIconImages(AudiogramUtil.getIcons());

		this.owner = owner;

		final CalibrationDialog2 d=this;
		// The box listener taken off here for the queries is put back in closeDialog.
		AppState.audiometer.removeListener();

		final ResourceBundle messages=AppConfig.getInstance().messages;
		setBounds(50,100,400,400);

		getContentPane().setLayout(new BorderLayout());
		
		addWindowListener(new DialogCloseListener5(d));

		final JPanel panel=new JPanel();
		final Box box = Box.createVerticalBox();

		add(box,BorderLayout.NORTH);
		box.setBackground(Color.white);

		box.add(Box.createRigidArea(new Dimension(1,30)));

		JPanel panelTitle = new JPanel();
		panelTitle.setLayout(new FlowLayout(FlowLayout.CENTER));
		panelTitle.setBackground(Color.white);
		JLabel title = new JLabel(messages.getString("cali_microphone") + " ");

		//modify font size for title
		java.awt.Font labelFont = title.getFont();
		// OR-ing in BOLD keeps any existing style bit, such as italic, while the title becomes
		// bold and 6 points larger.
		title.setFont(new java.awt.Font(labelFont.getFontName(), labelFont.getStyle() | Font.BOLD, labelFont.getSize() + 6));
		panelTitle.add(title);
		box.add(panelTitle);

		box.add(Box.createRigidArea(new Dimension(5,20)));
	

		panel.setLayout(new FlowLayout(FlowLayout.LEFT));
		panel.setBackground(Color.white);
		panel.add(createLabel(messages.getString("cali_testing_at") + " "));

		JButton up = new JButton("\u25B2");
		up.addActionListener(new LevelUpListener(d, messages));
		panel.add(up, null);
		panel.add(Box.createRigidArea(new Dimension(5,1)));

		dbLabel = new JLabel();
		dbLabel.setOpaque(true);
		dbLabel.setBackground(Color.white);
		dbLabel.setText(levelDb + " " + messages.getString("db"));

		dbLabel.setHorizontalAlignment(SwingConstants.CENTER);

		java.awt.Font font = dbLabel.getFont();
				dbLabel.setFont(new java.awt.Font(font.getFontName(), font.getStyle(), font.getSize() + 4));

		styleValueLabel(dbLabel);

		panel.add(dbLabel);
		panel.add(Box.createRigidArea(new Dimension(5,1)));

		JButton down = new JButton("\u25BC");
		down.addActionListener(new LevelDownListener(d, messages));
		panel.add(down, null);

		//new panel for left channel correction
		JPanel panelLR = new JPanel();
		panelLR.setLayout(new FlowLayout(FlowLayout.LEFT));
		panelLR.setBackground(Color.white);
		panelLR.add(createLabel(messages.getString("cali_mic_correction")+"("+messages.getString("chan_left")+"): "));

		JButton upLR = new JButton("\u25B2");
		upLR.addActionListener(new LeftCorrectionUpListener(d));
		panelLR.add(upLR, null);
		panelLR.add(Box.createRigidArea(new Dimension(5,1)));

		leftLabel = new JLabel();
		leftLabel.setOpaque(true);
		leftLabel.setBackground(Color.white);

		leftLabel.setHorizontalAlignment(SwingConstants.CENTER);

		java.awt.Font leftFont = leftLabel.getFont();
		leftLabel.setFont(new java.awt.Font(leftFont.getFontName(), leftFont.getStyle(), leftFont.getSize() + 4));

		styleValueLabel(leftLabel);
		panelLR.add(leftLabel);

		panelLR.add(Box.createRigidArea(new Dimension(5,1)));

		JButton downLR = new JButton("\u25BC");
		downLR.addActionListener(new LeftCorrectionDownListener(d));
		panelLR.add(downLR, null);

		//right channel correction
		JPanel panelLR2 = new JPanel();
		panelLR2.setLayout(new FlowLayout(FlowLayout.LEFT));
		panelLR2.setBackground(Color.white);
		panelLR2.add(createLabel(messages.getString("cali_mic_correction")+"("+messages.getString("chan_right")+"): "));

		JButton upLR2 = new JButton("\u25B2");
		upLR2.addActionListener(new RightCorrectionUpListener(d));
		panelLR2.add(upLR2, null);
		panelLR2.add(Box.createRigidArea(new Dimension(5,1)));

		rightLabel = new JLabel();
		rightLabel.setOpaque(true);
		rightLabel.setBackground(Color.white);
		
		rightLabel.setHorizontalAlignment(SwingConstants.CENTER);

		java.awt.Font rightFont = rightLabel.getFont();
		rightLabel.setFont(new java.awt.Font(rightFont.getFontName(), rightFont.getStyle(), rightFont.getSize() + 4));

		styleValueLabel(rightLabel);
		panelLR2.add(rightLabel);

		panelLR2.add(Box.createRigidArea(new Dimension(5,1)));

		JButton downLR2 = new JButton("\u25BC");
		downLR2.addActionListener(new RightCorrectionDownListener(d));
		panelLR2.add(downLR2, null);

		/*
		 * Noise meter
		 */

		box.add(panel);
		box.add(panelLR);
		box.add(panelLR2);

		box.add(Box.createRigidArea(new Dimension(5,30)));

		JPanel panelTitle2 = new JPanel();
		panelTitle2.setLayout(new FlowLayout(FlowLayout.CENTER));
		panelTitle2.setBackground(Color.white);
		JLabel title2 = new JLabel(messages.getString("cali_mic_noise") + " ");

		//modify font size for title
		java.awt.Font labelFont2 = title2.getFont();
		title2.setFont(new java.awt.Font(labelFont2.getFontName(), labelFont2.getStyle() | Font.BOLD, labelFont2.getSize() + 6));
		panelTitle2.add(title2);
		box.add(panelTitle2);

		box.add(Box.createRigidArea(new Dimension(5,20)));

		JPanel panel2=new JPanel();
		panel2.setLayout(new FlowLayout(FlowLayout.LEFT));
		panel2.setBackground(Color.white);
		panel2.add(createLabel(messages.getString("noise_background") + ": "));

		noiseLabel = new JLabel();
		noiseLabel.setOpaque(true);
		noiseLabel.setBackground(Color.white);
		noiseLabel.setText("");

		noiseLabel.setHorizontalAlignment(SwingConstants.CENTER);

		font = noiseLabel.getFont();
		noiseLabel.setFont(new java.awt.Font(font.getFontName(), font.getStyle(), font.getSize() + 4));

		styleValueLabel(noiseLabel);

		panel2.add(noiseLabel);

		box.add(panel2);

		//new panel for mic correction
		JPanel panelNoiseCorrection = new JPanel();
		panelNoiseCorrection.setLayout(new FlowLayout(FlowLayout.LEFT));
		panelNoiseCorrection.setBackground(Color.white);
		panelNoiseCorrection.add(createLabel(messages.getString("cali_mic_correction") + ": "));

		JButton upNC = new JButton("\u25B2");
		upNC.addActionListener(new NoiseCorrectionUpListener(d));
		panelNoiseCorrection.add(upNC, null);
		panelNoiseCorrection.add(Box.createRigidArea(new Dimension(5,1)));

		correctionLabel = new JLabel();
		correctionLabel.setOpaque(true);
		correctionLabel.setBackground(Color.white);

		correctionLabel.setHorizontalAlignment(SwingConstants.CENTER);

		java.awt.Font correctionFont = correctionLabel.getFont();
		correctionLabel.setFont(new java.awt.Font(correctionFont.getFontName(), correctionFont.getStyle(), correctionFont.getSize() + 4));

		styleValueLabel(correctionLabel);

		panelNoiseCorrection.add(correctionLabel);
		panelNoiseCorrection.add(Box.createRigidArea(new Dimension(5,1)));

		JButton downNC = new JButton("\u25BC");
		downNC.addActionListener(new NoiseCorrectionDownListener(d));
		panelNoiseCorrection.add(downNC, null);

		box.add(panelNoiseCorrection);
		
        // Query initial values
        try {

	        	// The <RN> reply needs at least two comma-separated numbers, and the int cast
	        	// drops fractions, so "12.7,-3.2" gives 12 and -3. A short or non-numeric reply
	        	// throws; the catch shows an error, and any field not yet read keeps 0.
	        	String resp = AppState.audiometer.query("<RN>");
            System.out.println("Microphone corrections: "+resp);
            String[] parts = resp.split(",");
            leftOffset = (int)Double.parseDouble(parts[0]);
            rightOffset = (int)Double.parseDouble(parts[1]);
            // The base noise comes from DeviceCommands.readErrorCount. noiseLabel shows it only
            // until the first timer tick overwrites the label.
            baseNoise = DeviceCommands.readErrorCount();
            noiseLabel.setText(""+baseNoise);

            micCorrection = (int)Double.parseDouble(AppState.audiometer.query("<RQ>"));

            leftLabel.setText(""+leftOffset);
            rightLabel.setText(""+rightOffset);
            correctionLabel.setText(""+micCorrection);

            // Sets up output at the starting levelDb. This runs only if every query above
            // succeeded.
            DeviceCommands.configureOutput(levelDb, 1, 3);
        } catch (Exception e) {
            JOptionPane.showMessageDialog(null,e.getMessage(),messages.getString("error"),JOptionPane.ERROR_MESSAGE);
		}

		// Re-adding the box moves it to CENTER, because Swing removes a component from its current
		// place in the container before adding it again.
		getContentPane().add(box, BorderLayout.CENTER);

		final JPanel buttonPanel=new JPanel();
		buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
		getContentPane().add(buttonPanel, BorderLayout.SOUTH);

		final JButton saveButton = new JButton(messages.getString("save"));
		saveButton.setActionCommand(messages.getString("save"));
		buttonPanel.add(saveButton);
		// Timer.cancel does not end a task that is already running, so an <RE> query may still be
		// in progress during the half-second pause that comes before the writes.
		saveButton.addActionListener(arg -> {
			try {
				stopTimer();

				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				try {
					// set mic noise correction
					String req = "<SQ" + micCorrection + ">";
					// For example, micCorrection -10 sends <SQ-10>, and offsets 5 and -15 send
					// <SN5,-15>.
					AppState.audiometer.send(req);

					//set LR offset
					String req2 = "<SN" + leftOffset + "," + rightOffset + ">";
					AppState.audiometer.send(req2);
					// After the writes, the steps count as stored. Resetting adjustment removes
					// the correction from the live reading, and zero deltas make applyOffsets send
					// plain levelDb to both channels.
					adjustment = 0;
					leftDelta = 0;
					rightDelta = 0;
					applyOffsets();

					// set internal counter for correction
					AppState.counter = micCorrection;

				} catch (Exception e) {
					JOptionPane.showMessageDialog(null,e.getMessage(),AppConfig.getInstance().messages.getString("error"),JOptionPane.ERROR_MESSAGE);
				}

				// The timer restarts even when a write failed, because the inner catch has already
				// handled that error.
				startTimer();
			} catch (Exception e) {
				JOptionPane.showMessageDialog(null,e.getMessage(),messages.getString("error"),JOptionPane.ERROR_MESSAGE);
			}
		});

		final JButton closeButton = new JButton(messages.getString("close"));
		closeButton.setMnemonic('V');
		buttonPanel.add(closeButton);
		closeButton.addActionListener(arg -> {
			try {
				closeDialog();
			} catch (Exception e) {
				JOptionPane.showMessageDialog(null,e.getMessage(),messages.getString("error"),JOptionPane.ERROR_MESSAGE);
			}
		});

		// Start the refresh timer after a short delay
		try {
			// Polling starts half a second after the queries above, just before the dialog is
			// shown.
			Thread.sleep(500);
			startTimer();
		} catch (InterruptedException e3) {
			e3.printStackTrace();
		}
		// Because the dialog is modal, setVisible below blocks until the dialog is disposed, so
		// the constructor returns only after closeDialog.
		setModal(true);
		setResizable(false);
		// The window's close button does nothing by itself. DialogCloseListener5 routes it to
		// closeDialog, so the timer is stopped and the owner's listener is restored.
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		setLocationRelativeTo(null);
		setVisible(true);
	}

	/**
	 * Both the Close button and the window-close listener call this. Polling stops and a
	 * half-second pause follows before the owner's listener is reattached. dispose runs even if
	 * reattaching throws, because the catch only shows a message.
	 */
	final void closeDialog() {
		try {
			stopTimer();
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			AppState.audiometer.addListener(owner);
        } catch (Exception e2) {
            JOptionPane.showMessageDialog(null,e2.getMessage(), AppConfig.getInstance().messages.getString("error"), JOptionPane.ERROR_MESSAGE);
        }

		dispose();

	}

	// Helper to create labels with consistent styling
	private static JLabel createLabel(final String text) {
		final JLabel label = new JLabel(text, SwingConstants.RIGHT);
		label.setFont(new java.awt.Font("Tahoma", Font.PLAIN, 12));
		// The fixed preferred width of 120 lines up the arrow buttons across the left-aligned
		// FlowLayout rows whenever the label text fits.
		label.setPreferredSize(new Dimension(120, 20));
		return label;
	}

	// Style value labels
	private static void styleValueLabel(final JLabel label) {
		// Pinning the minimum, preferred and maximum size to 70x20 keeps the row from shifting
		// when the shown number changes width.
		label.setSize(70, 20);
		label.setPreferredSize(new Dimension(70, 20));
		label.setMinimumSize(new Dimension(70, 20));
		label.setMaximumSize(new Dimension(70, 20));
	}

	//offset LR channels
	final void adjustLeft(boolean up) {
		// This local shadows the field adjustment, so offset steps never change the noise
		// adjustment. Range check: leftOffset 100 stepped up would give 105, so nothing changes,
		// while 95 goes to 100.
		final int adjustment = up ? 5 : -5;
		final int newValue = adjustment + leftOffset;
		if (newValue > 100 || newValue < -100)
			return;
		leftOffset += adjustment;
		leftDelta += adjustment;
		leftLabel.setText("" + leftOffset);
		applyOffsets();
	}

	/**
	 * Same rule as adjustLeft, for the right channel: a step is refused if it would leave the
	 * range -100..100.
	 */
	final void adjustRight(boolean up) {
		final int adjustment = up ? 5 : -5;
		final int newValue = adjustment + rightOffset;
		if (newValue > 100 || newValue < -100)
			return;
		rightOffset += adjustment;
		rightDelta += adjustment;
		rightLabel.setText("" + rightOffset);
		applyOffsets();
	}

	/**
	 * The bound is checked on the sum before the step, so with baseNoise 112 and adjustment 0 one
	 * up step is allowed (112 < 115) and reaches 117, after which up does nothing. Going down
	 * stops once the sum is below -5, e.g. at -10.
	 */
	final void adjustNoise(boolean up) {
		if (up) {
			if (baseNoise + adjustment < 115) {
				micCorrection += 5;
				adjustment += 5;
			}
		} else if (baseNoise + adjustment >= -5) {
			micCorrection -= 5;
			adjustment -= 5;
		}
		correctionLabel.setText("" + micCorrection);
	}
	
	private void startTimer() {
		refreshTimer=new Timer();
		// The first run is immediate, then one every 500 ms on the Timer's own thread, not on the
		// Swing event thread.
		refreshTimer.scheduleAtFixedRate(new LevelRefreshTask(this), 0, 500);
	}
	
	private void stopTimer() {
		// The timer is null before the first startTimer call. A cancelled timer is not cleared,
		// and calling cancel on it again has no effect.
		if (refreshTimer!=null)
			refreshTimer.cancel();
	}
	
	/**
	 * Called after every level or offset step and on Save. Errors are shown in a dialog rather
	 * than thrown, so the button handlers need no catch.
	 */
	final void applyOffsets() {
		try {
			// For example, levelDb 60 with leftDelta 10 and rightDelta -5 sends 70 and 55.
			DeviceCommands.setSignalLimits(levelDb + leftDelta, levelDb + rightDelta);
		} catch (Exception e) {
			JOptionPane.showMessageDialog(null,e.getMessage(), AppConfig.getInstance().messages.getString("error"), JOptionPane.ERROR_MESSAGE);
		}
	}

}
