/*
 * Shows a modal dialog listing earlier test sessions that hold air or bone conduction results. The
 * user picks which kinds with the checkboxes and clicks entries to mark them for comparison.
 * Ticking a box runs refreshResults. It loads sessions from PatientDatabase, or from the external
 * client in debug mode, filters and sorts them, builds one label per session and recolours labels
 * already held in AppState.testRegistry.visits. The labels, sessionItems, defaultColor and
 * highlightColor fields are shared with LabelClickListener, which assumes labels[i] belongs to
 * sessionItems.get(i). Because the dialog is modal, the constructor's final setVisible(true)
 * blocks until the dialog is disposed.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.ResourceBundle;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSeparator;

import noah.Action;
import noah.Patient;

public final class CompareDialog extends JDialog {

	/**
	 * Told the two checkbox states whenever the selection changes; it may be null, so every call
	 * is guarded.
	 */
	final CompareListener listener;

	final JCheckBox airCheckBox;
	final JCheckBox boneCheckBox;

	/**
	 * Holds one label per entry of sessionItems, at the same index.
	 */
	JLabel[] labels;
	/**
	 * LabelClickListener compares colours by reference, so this must stay the same Color instance.
	 */
	final Color highlightColor = Color.green;

	ArrayList sessionItems;
	/**
	 * Taken from the first label on a refresh with results and restored when a highlighted label
	 * is clicked again; null before that.
	 */
	Color defaultColor;

	private final Box resultsBox;
	private final MainWindow source;

	public CompareDialog(CompareListener listener, MainWindow source) {
		this.listener = listener;
		this.source = source;
		setBounds(0, 0, 200, 250);
		setLayout(new BorderLayout());

		ResourceBundle messages = AppConfig.getInstance().messages;
		setTitle(messages.getString("compare"));

		// create check boxes

		JPanel checkPanel = new JPanel();
		add(checkPanel, BorderLayout.NORTH);
		checkPanel.setLayout(new FlowLayout());

		airCheckBox = new JCheckBox(messages.getString("cond_air"));
		// Either toggle rebuilds the whole list, so both boxes feed a single filter.
		airCheckBox.addActionListener(e -> refreshResults());
		checkPanel.add(airCheckBox);

		boneCheckBox = new JCheckBox(messages.getString("cond_bone"));
		boneCheckBox.addActionListener(e -> refreshResults());
		checkPanel.add(boneCheckBox);

		// create results container

		resultsBox = Box.createVerticalBox();
		resultsBox.setAlignmentX(2.0F);
		add(resultsBox, BorderLayout.CENTER);

		// create buttons

		JPanel buttons = new JPanel();
		buttons.setLayout(new FlowLayout(FlowLayout.RIGHT));
		add(buttons, BorderLayout.SOUTH);

		JButton printButton = new JButton(messages.getString("print"));
		buttons.add(printButton);
		printButton.addActionListener(event -> {

			// Printing does nothing until at least one session has been highlighted.
			ArrayList items = AppState.testRegistry.visits;

			if (items == null || items.isEmpty()) {
				return;
			}

			ArrayList selectedItems = new ArrayList();

			selectedItems.add("test_audiometry");

			// The report covers audiometry only, with the conduction types taken from the current
			// checkbox states.
			new ReportDialog(source, selectedItems, false,
					airCheckBox.isSelected(), boneCheckBox.isSelected());
		});

		// Despite the variable name, this button clears the selection rather than closing the
		// dialog.
		JButton exitButton = new JButton(messages.getString("reset"));
		buttons.add(exitButton);
		exitButton.addActionListener(e -> reset());

		// configure dialog

		addWindowListener(new DialogCloseListener3(this));

		setModal(true);
		setResizable(false);
		// A close request goes through DialogCloseListener3, which resets the selection before
		// disposing the dialog.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		setLocationRelativeTo(null);
		setVisible(true);
	}

	/**
	 * Empties the list, unticks both boxes and replaces the shared visits list, then tells the
	 * listener that neither conduction type is active.
	 */
	final void reset() {

		labels = new JLabel[0];

		resultsBox.removeAll();
		resultsBox.revalidate();
		resultsBox.repaint();

		airCheckBox.setSelected(false);
		boneCheckBox.setSelected(false);

		// clear selected sessions

		AppState.testRegistry.visits = new ArrayList();

		if (listener != null) {
			listener.onCompare(false, false);
		}
	}

	/**
	 * Clears the old labels first, then reloads and filters the sessions, builds the labels and
	 * finally reapplies earlier highlights.
	 */
	private void refreshResults() {

		resultsBox.removeAll();
		resultsBox.revalidate();
		resultsBox.repaint();

		sessionItems = findMatchingItems();

		if (sessionItems.isEmpty()) {
			return;
		}

		labels = new JLabel[sessionItems.size()];

		JSeparator separator = new JSeparator(JSeparator.HORIZONTAL);
		final Dimension d = separator.getMaximumSize();
		// Limits the separator to its preferred height so the vertical Box cannot stretch it.
		separator.setMaximumSize(new Dimension(d.width, separator.getPreferredSize().height));

		for (int x = 0; x < sessionItems.size(); x++) {

			// The label text is the session's sortKey; highlightMatches later compares labels to
			// visits by this text.
			labels[x] = new JLabel(((Patient2) sessionItems.get(x)).sortKey);
			labels[x].addMouseListener(new LabelClickListener(this));
			labels[x].setFont(new Font("Tahoma", Font.PLAIN, 14));
			labels[x].setHorizontalAlignment(JLabel.LEFT);
			labels[x].setAlignmentX(Component.LEFT_ALIGNMENT);
			labels[x].setAlignmentY(Component.TOP_ALIGNMENT);

			resultsBox.add(Box.createRigidArea(new Dimension(1, 2)));
			resultsBox.add(labels[x]);
			resultsBox.add(separator);
		}

		if (labels != null && labels.length > 0) {
			// Read before any highlighting, so it holds the unhighlighted look-and-feel colour.
			defaultColor = labels[0].getForeground();
		}

		highlightMatches();
	}

	/**
	 * Only runs when the air box is ticked. A label is coloured if a visit has the same sortKey,
	 * ignoring case, and no highlight is ever removed here.
	 */
	private void highlightMatches() {

		// match labels

		if (labels == null || !airCheckBox.isSelected()) {
			return;
		}

		for (JLabel selectedLabel : labels) {

			final String labelText = selectedLabel.getText();

			boolean found = false;

			ArrayList items = AppState.testRegistry.visits;

			if (items != null) {

				for (Object sessionItem : items) {

					Patient2 selectedItem = (Patient2) sessionItem;

					if (selectedItem.sortKey.equalsIgnoreCase(labelText)) {
						found = true;
						break;
					}
				}
			}

			if (found) {
				selectedLabel.setForeground(highlightColor);
			}
		}
	}

	/**
	 * An item is kept if it has results for a ticked type: tests 0 or 1 count as air, tests 2 or 3
	 * as bone. If a patientNumber limit is set, only lower numbers pass, so a limit of 40 keeps 39
	 * and drops 40. On any exception an error box appears and the items gathered so far are still
	 * returned, sorted by Patient2's natural ordering.
	 */
	private ArrayList findMatchingItems() {

		ArrayList results = new ArrayList();

		try {

			// load items

			if (!AppState.debugMode) {
				// This writes the field directly; refreshResults then replaces it with the
				// filtered list.
				sessionItems = PatientDatabase.getPatientTests(AppState.session.id);
			} else {
				sessionItems = loadSessionItems();
			}

			// find matching results

			for (Object o : sessionItems) {

				Patient2 item = (Patient2) o;

				if (AppState.testRegistry.patientNumber != -1) {
					if (item.patientNumber >= AppState.testRegistry.patientNumber) {
						continue;
					}
				}

				boolean matched = false;

				if (airCheckBox.isSelected()) {
					if (!item.audiometryTests[0].results.isEmpty() ||
							!item.audiometryTests[1].results.isEmpty()) {
						matched = true;
					}
				}

				if (!matched && boneCheckBox.isSelected()) {
					if (!item.audiometryTests[2].results.isEmpty() ||
							!item.audiometryTests[3].results.isEmpty()) {
						matched = true;
					}
				}

				if (matched) {
					results.add(item);
				}
			}

		} catch (Exception ex) {
			JOptionPane.showMessageDialog(null, ex.getMessage(),
					AppConfig.getInstance().messages.getString("error"), JOptionPane.ERROR_MESSAGE);
		}

		Collections.sort(results);

		return results;
	}

	/**
	 * Builds one Patient2 per session action that has public data, setting patientNumber to the
	 * action id and sortKey to the session's creation date cut at the first space. Any exception
	 * shows an error and returns an empty list, which discards items already converted.
	 */
	private static ArrayList loadSessionItems() {

		try {

			ArrayList items = new ArrayList();

			// noah patient

			Patient currentPatient = AppState.noahClient.getCurrentPatient();

			// noah sessions

			for (int i = 0; i < currentPatient.Sessions.length; i++) {

				String sessionDate = currentPatient.Sessions[i].CreateDate;
				int indexOf = sessionDate.indexOf(" ");

				if (indexOf != -1) {
					sessionDate = sessionDate.substring(0, indexOf);
				}

				// noah actions

				Action[] actions = currentPatient.Sessions[i].Actions;

				for (Action action:actions) {

					byte[] data = AppState.noahClient.getPublicDataForAction(action.Id);

					// Actions that have no public data are skipped.
					if (data == null) {
						continue;
					}

					Patient2 item = AudiometryConverter.fromStandard(
							AudiogramUtil.unmarshalStandard(new ByteArrayInputStream(data)));
					items.add(item);

					item.patientNumber = action.Id;
					item.sortKey = sessionDate;
				}
			}

			return items;

		} catch (Exception ex) {
			ResourceBundle messages = AppConfig.getInstance().messages;
			JOptionPane.showMessageDialog(null, messages.getString("noah_get_data_failed"),
					messages.getString("error"), JOptionPane.ERROR_MESSAGE);
			return new ArrayList();
		}
	}
}
