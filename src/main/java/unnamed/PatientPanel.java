/*
 * Shows hearing-test results for each ear and for both ears together, built from session-1
 * threshold series, plus an optional row for entering a missing date of birth and gender. The
 * constructor picks the left and right series, builds the labels and calls refreshResults, which
 * rereads the shared AppState session and settings on each call. formatEar and formatBinaural keep
 * only the required frequencies, zero levels not above per-frequency limits, pass them to a curve
 * computation and subtract a gender and age prediction. Saving the form updates the session and
 * database, then refreshes.
 */
package unnamed;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.ResourceBundle;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public final class PatientPanel extends JPanel
{
	public JPanel nalRow;
	public HintTextField dobField;
	public JPanel genderRow;
	public JPanel resultsRow;
	
	/**
	 * Binaural text from the last refreshResults call; empty when fewer than the required
	 * frequencies could be paired.
	 */
	public String summary;
	
	/**
	 * Measurement objects of the left ear's session-1 series; stays an empty list when no such
	 * series exists.
	 */
	private ArrayList leftFrequencies;
	private ArrayList rightFrequencies;
	
	private final JLabel leftLabel;
	private final JLabel rightLabel;
	private final JLabel summaryLabel;
	
	public PatientPanel(ThresholdSeries[] series)
	{
		super();
		
		setLayout(new BoxLayout(this, BoxLayout.PAGE_AXIS));
		
		ResourceBundle messages = AppConfig.getInstance().messages;
		leftFrequencies = new ArrayList();
		rightFrequencies = new ArrayList();

		{
			nalRow = new JPanel(new FlowLayout(FlowLayout.LEFT));
			dobField = new HintTextField();
			// The hint shows the expected date layout after the localized label, matching the
			// dd/MM/yyyy pattern used on save.
			String hint = "DD/MM/YYYY";
			hint = messages.getString("patient_dob") + " " + hint;
			dobField.setHint(hint);
			dobField.setText("");

			genderRow = new JPanel(new FlowLayout(FlowLayout.LEFT));

			// The entry row is built only when the date of birth is empty or gender is 0;
			// otherwise nalRow, dobField and genderRow exist but are never added.
			if (AppState.session.dateOfBirth.isEmpty() || AppState.session.gender == 0) {
				add(nalRow);

				JLabel nal = new JLabel(messages.getString("nal_warning"));
				nal.setFont(new Font("SansSerif", Font.PLAIN, 14));
				nalRow.add(nal);

				JButton nalSetButton = new JButton(messages.getString("nal_set_now"));
				nalRow.add(nalSetButton);

				// The date field and gender row start hidden; the set-now button reveals them and
				// cancel hides them again.
				dobField.setVisible(false);
				dobField.setText(AppState.session.dateOfBirth);
				dobField.setFont(new Font("SansSerif", Font.PLAIN, 14));
				add(dobField);

				genderRow.setVisible(false);
				add(genderRow);

				JRadioButton female = new JRadioButton(messages.getString("patient_female"));
				female.setFont(new Font("SansSerif", Font.PLAIN, 14));
				JRadioButton male = new JRadioButton(messages.getString("patient_male"));
				male.setFont(new Font("SansSerif", Font.PLAIN, 14));

				// Gender code 1 selects female and 2 male; 0 leaves both buttons unselected.
				female.setSelected(AppState.session.gender == 1);
				male.setSelected(AppState.session.gender == 2);

				genderRow.add(female);
				genderRow.add(Box.createRigidArea(new Dimension(5, 1)));
				genderRow.add(male);
				genderRow.add(Box.createRigidArea(new Dimension(5, 1)));

				ButtonGroup group = new ButtonGroup();
				group.add(female);
				group.add(male);

				JButton cancelButton = new JButton(messages.getString("cancel"));
				genderRow.add(cancelButton);
				cancelButton.addActionListener(event -> {
					dobField.setVisible(false);
					genderRow.setVisible(false);
					nalSetButton.setVisible(true);
				});

				JButton saveButton = new JButton(messages.getString("save"));
				genderRow.add(saveButton);
				saveButton.addActionListener(event -> {
					System.out.println("noah panel");
					// validate the date of birth format
					DateTimeFormatter formatter = DateTimeFormatter.ofPattern("dd/MM/yyyy");
					// An unparsable date clears the stored date of birth and returns before gender
					// or the database is touched, leaving the form open.
					try {
						LocalDate date = LocalDate.parse(dobField.getText(), formatter);
						AppState.session.dateOfBirth = dobField.getText();
					} catch (Exception e) {
						System.out.println("DateTimeParseException: " + e);
						AppState.session.dateOfBirth = "";
						return;
					}
					// With neither button selected, the stored gender keeps its previous value.
					if (female.isSelected())
						AppState.session.gender = 1;
					else if (male.isSelected())
						AppState.session.gender = 2;

					// A database failure is only printed; the in-memory session keeps the new
					// values and the results still refresh.
					try {
						PatientDatabase.updatePatient(AppState.session);
					} catch (Exception e) {
						System.out.println("Error updating patient from NAL");
					}

					// Hiding nalRow removes the whole prompt, and refreshResults then recomputes
					// with the new age and gender.
					dobField.setVisible(false);
					genderRow.setVisible(false);
					nalRow.setVisible(false);
					refreshResults();
				});

				nalSetButton.addActionListener(event -> {
					dobField.setVisible(true);
					genderRow.setVisible(true);
					nalSetButton.setVisible(false);
				});
			}
		}

		leftFrequencies = new ArrayList();
		rightFrequencies = new ArrayList();

		// fetch for first session
		for (ThresholdSeries current : series)
		{
			// Within session 1, ear 1 is left and any other ear value is right; when several
			// series match, the last one wins.
			if (current.session == 1)
			{
				if (current.ear == 1)
				{
					leftFrequencies = current.results;
					continue;
				}

				rightFrequencies = current.results;
			}
		}

		resultsRow = new JPanel(new FlowLayout(FlowLayout.LEFT));
		add(resultsRow);
		
		leftLabel = new JLabel();
		leftLabel.setFont(new Font("SansSerif", Font.PLAIN, 14));
		leftLabel.setForeground(UiConstants.navyColor);
		resultsRow.add(leftLabel);
		
		resultsRow.add(Box.createRigidArea(new Dimension(10, 1)));
		
		rightLabel = new JLabel();
		rightLabel.setFont(new Font("SansSerif", Font.PLAIN, 14));
		rightLabel.setForeground(UiConstants.redColor);
		resultsRow.add(rightLabel);

		resultsRow.add(Box.createRigidArea(new Dimension(10, 1)));

		summaryLabel = new JLabel();
		summaryLabel.setFont(new Font("SansSerif", Font.PLAIN, 14));
		resultsRow.add(summaryLabel);

		// Keeps the layout's preferred width but fixes the preferred height at 200 pixels.
		setPreferredSize(new Dimension(this.getPreferredSize().width, 200));

		refreshResults();
	}

	/**
	 * Maps session gender 1 to F, 2 to M and anything else to an empty string.
	 */
	public static String genderCode() {
		String gender = "";
		if (AppState.session.gender == 1)
			gender = "F";
		else if (AppState.session.gender == 2)
			gender = "M";
		return gender;
	}

	/**
	 * Returns whole years from the date of birth to the session date (testRegistry.sortKey), both
	 * in dd/MM/yyyy form. For example, 15/06/1980 to 14/06/2020 gives 39. An empty or unparsable
	 * date gives 0.
	 */
	public static int patientAge() {
		int age = 0;

		// Age
		if (!AppState.session.dateOfBirth.isEmpty()) {
			DateTimeFormatter fmt = DateTimeFormatter.ofPattern("dd/MM/yyyy");
			try {
				LocalDate dobDate = LocalDate.parse(AppState.testRegistry.sortKey, fmt);
				LocalDate patientDate = LocalDate.parse(AppState.session.dateOfBirth, fmt);
				// A date of birth later than the session date gives a negative period, so the age
				// can come out negative.
				Period duration = Period.between(patientDate, dobDate);
				age = duration.getYears();
			} catch (Exception e) {

			}
		}

		return age;
	}
	
	public final void refreshResults()
	{
		// Because the inputs are reread here, calling this again after the session or settings
		// change updates all three labels.
		boolean extendedRange = AppState.settings.nalExtended;
		String gender = genderCode();
		int age = patientAge();

		// Left passes ear code 1 and right 0, which selects the level slot formatEar fills.
		String leftResults = formatEar(leftFrequencies, 1, extendedRange, gender, age);
		String rightResults = formatEar(rightFrequencies, 0, extendedRange, gender, age);
		summary = formatBinaural(leftFrequencies, rightFrequencies, extendedRange, gender, age);

		leftLabel.setText(leftResults);
		rightLabel.setText(rightResults);
		summaryLabel.setText(summary);
	}

	/**
	 * Returns a percentage line for one ear, or a list of missing frequencies when the count of
	 * accepted ones is not exactly 6, or 8 with the extended range.
	 */
	static public String formatEar(ArrayList measurements,
						   int ear, boolean extendedRange, String gender, int age) {
		PatientDatabase database = new PatientDatabase();

		// sum of amplitudes over the measured frequencies
		double avg = 0;
		String result;
		ArrayList inputs = new ArrayList();
		// Counts measurements accepted into inputs; compared against 6 or 8 below.
		int errorNum = 0;

		String side = (ear == 1) ? "Left" : "Right";

		int foundOne500 = 0;
		int foundOne1000 = 0;
		int foundOne1500 = 0;
		int foundOne2000 = 0;
		int foundOne3000 = 0;
		int foundOne4000 = 0;

		int foundOne6000 = 0;
		int foundOne8000 = 0;

		// take values: 500 to 4000 (plus 6000 and 8000 in extended range)
		Iterator i = measurements.iterator();
		while (i.hasNext()) {
			Measurement current = (Measurement) i.next();

			// Each flag records the frequency was measured, even when 6000 or 8000 is then skipped
			// in the normal range; other frequencies are dropped.
			if (current.low == 500) foundOne500 = 1;
			else if (current.low == 1000) foundOne1000 = 1;
			else if (current.low == 1500) foundOne1500 = 1;
			else if (current.low == 2000) foundOne2000 = 1;
			else if (current.low == 3000) foundOne3000 = 1;
			else if (current.low == 4000) foundOne4000 = 1;

			else if (current.low == 6000) foundOne6000 = 1;
			else if (current.low == 8000) foundOne8000 = 1;

			else continue;

			if (!extendedRange && (current.low == 6000 || current.low == 8000)) continue;

			int level = ageLimitedLevel(current); // 0 unless above the threshold for this frequency

			// Save threshold
			inputs.add(new DeviceCommands(current.low,
							ear == 0 ? level : 0L,
							ear == 1 ? level : 0L));
			errorNum++;
		}

		// Check number required are present
		if ((extendedRange && errorNum == 8) || (!extendedRange && errorNum == 6)) {
			ArrayList ampOut;

			// Sum amplitudes for this ear
			ampOut = database.computeCurve(inputs, extendedRange, ear);
			Iterator j = ampOut.iterator();
			while (j.hasNext()) {
				DeviceCommands behavior = (DeviceCommands) j.next();
				avg += behavior.amplitude;
			}

			AudiogramUtil audiogram = new AudiogramUtil();
			// The prediction depends on gender and age; a negative difference is clamped to 0.
			double predict = avg - audiogram.predictThreshold(gender, age);
			if (predict < 0)
				predict = 0;

			// For example side Left and 12.34 give "Left: 12.3" followed by the platform line
			// separator and a percent sign.
			result = String.format("%s: %.1f%n%%", side, predict);
		} else {
			// print which are missing, in order
			result = String.format("%s (%s):", "Missing frequencies", side);

			if (foundOne500 == 0) result += " " + 500;
			if (foundOne1000 == 0) result += " " + 1000;
			if (foundOne1500 == 0) result += " " + 1500;
			if (foundOne2000 == 0) result += " " + 2000;
			if (foundOne3000 == 0) result += " " + 3000;
			if (foundOne4000 == 0) result += " " + 4000;

			if (extendedRange) {
				if (foundOne6000 == 0) result += " " + 6000;
				if (foundOne8000 == 0) result += " " + 8000;
			}
		}

		return result;
	}

	/**
	 * Pairs each required left measurement with a right one found by binary search, so
	 * rightMeasurements must be sorted in Measurement's natural order; left entries without a
	 * match are skipped.
	 */
	static public String formatBinaural(ArrayList leftMeasurements, ArrayList rightMeasurements,
										boolean extendedRange, String gender, int age) {
		TeleaudiologyController tele = new TeleaudiologyController();

		double avg = 0;
		String result;
		ArrayList inputs = new ArrayList();
		int errorNum = 0;

		for (Object measurement : leftMeasurements) {
			Measurement left = (Measurement) measurement;
			if (!(
					left.low == 500 || left.low == 1000 || left.low == 1500 || left.low == 2000 ||
							left.low == 3000 || left.low == 4000 || (extendedRange && (left.low == 6000 || left.low == 8000))))
				continue;

			// Get right ear
			int index = Collections.binarySearch(rightMeasurements, left);
			if (index < 0)
				continue;

			// Both ear levels go through ageLimitedLevel before being stored under the left
			// frequency.
			int right = ageLimitedLevel((Measurement) rightMeasurements.get(index));

			int level = ageLimitedLevel(left);

			// Save threshold
			inputs.add(new DeviceCommands(left.low, right, level));
			errorNum++;
		}

		// Check number required are present
		if ((extendedRange && errorNum == 8) || (!extendedRange && errorNum == 6)) {
			ArrayList ampOut;

			// Sum amplitudes for both ears
			ampOut = tele.computeCorrectedLevels(inputs, extendedRange);
			Iterator j = ampOut.iterator();
			while (j.hasNext()) {
				DeviceCommands behavior = (DeviceCommands) j.next();
				avg += behavior.amplitude;
			}

			AudiogramUtil audiogram = new AudiogramUtil();
			double predict = avg - audiogram.predictThreshold(gender, age);
			if (predict < 0)
				predict = 0;

			result = String.format("%s: %.1f%n%%", "Binaural", predict);
		} else {
			// When the count is not met the binaural label is blank, with no list of missing
			// frequencies.
			result = "";

		}

		return result;
	}

	// returns the level if it exceeds the threshold for its frequency, else 0
	static private int ageLimitedLevel(Measurement current) {

		// Limits are above 18 at 500 to 2000, 19 at 3000, 22 at 4000, 27 at 6000 and 31 at 8000;
		// for example 4000 with 22 gives 0 and with 23 gives 23.
		if ((current.low == 500 && current.high > 18)
				|| (current.low == 1000 && current.high > 18)
				|| (current.low == 1500 && current.high > 18)
				|| (current.low == 2000 && current.high > 18)
				|| (current.low == 3000 && current.high > 19)
				|| (current.low == 4000 && current.high > 22)
				|| (current.low == 6000 && current.high > 27)
				|| (current.low == 8000 && current.high > 31))
			return current.high;

		return 0;
	}

}
