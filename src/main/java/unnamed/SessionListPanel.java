/*
 * Shows the chosen patient's sessions as a vertical column of borderless buttons, newest first,
 * and tracks which one is selected for the buttons panel. loadSessions fetches the sessions from
 * the database, sorts them by date and hands them to showSessions to rebuild the rows. It then
 * enables or disables the open and delete buttons depending on whether any sessions exist.
 * Selection is kept in selectedSession and selectedIndex and shown by recolouring the row's text;
 * showing a non-empty list selects its first row.
 */
package unnamed;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.util.ArrayList;
import java.util.Collections;
import java.util.ResourceBundle;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

/**
 * Provides a list of the sessions of the selected patient in the {@link PatientSelectDialog}.
 */
public final class SessionListPanel extends JPanel {
    /**
     * Parallel to sessions: button i displays session i, which lets a click be mapped back to its
     * session.
     */
    private JButton[] sessionButtons;

    private Color selectedColor;

    private ArrayList sessions;

    private PatientSelectDialog owner;

    Patient2 selectedSession;

    /**
     * A value of -1 means no row is highlighted; highlightRow relies on it to know whether an old
     * row must be reset to black.
     */
    private int selectedIndex;

    /**
     * Creates a new SessionListPanel to extend the given {@link PatientSelectDialog}.
     *
     * @param owner The PatientSelectDialog that should own this SessionListPanel.
     */
    public SessionListPanel(PatientSelectDialog owner) {
        // The second assignment overrides the first, so selected rows are drawn in blueColor.
        this.selectedColor = UiConstants.indigoColor;
        this.selectedColor = UiConstants.blueColor;
        this.selectedIndex = -1;
        this.owner = owner;
        this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        this.add(Box.createRigidArea(new Dimension(1, 5)));
    }

    /**
     * Resets the previous row to black before colouring the new one, so at most one row is
     * highlighted; an index of -1 only clears.
     */
    private void highlightRow(int index) {
        if (this.selectedIndex != -1) {
            this.sessionButtons[this.selectedIndex].setForeground(Color.black);
        }

        this.selectedIndex = index;
        if (index != -1) {
            this.sessionButtons[index].setForeground(this.selectedColor);
        }

    }

    public final void showSessions(ArrayList sessions) {
        this.removeAll();
        this.revalidate();
        this.repaint();
        // Reset before the new button array is built, so a later highlightRow does not use an old
        // row number to index into the new array.
        this.selectedIndex = -1;
        if (sessions == null) {
            return;
        }

        this.sessions = sessions;
        this.sessionButtons = new JButton[sessions.size()];

        for (int i = 0; i < sessions.size(); ++i) {
            JPanel container = new JPanel();
            Dimension size = new Dimension(285, 30);
            container.setMaximumSize(size);
            container.setPreferredSize(size);
            // Left alignment and the fixed 285 by 30 maximum size keep BoxLayout from stretching
            // rows across the panel.
            container.setAlignmentX(0.0F);
            Border padding = new EmptyBorder(0, 30, 0, 0);
            container.setBorder(padding);
            this.sessionButtons[i] = new JButton(describeSession((Patient2) sessions.get(i)));
            this.sessionButtons[i].putClientProperty("JButton.buttonType", "borderless");
            this.sessionButtons[i].setHorizontalAlignment(SwingConstants.LEFT);
            this.sessionButtons[i].setFocusable(false);
            this.sessionButtons[i].setPreferredSize(size);
            this.sessionButtons[i].setBorder(new EmptyBorder(0, 0, 5, 0));
            this.sessionButtons[i].setBackground(Color.WHITE);
            this.sessionButtons[i].addActionListener((ae) -> {
                JButton btn = (JButton) ae.getSource();

                int j;
                // Matches the clicked button by identity to find its index in sessions.
                for (j = 0; j < this.sessions.size() && this.sessionButtons[j] != btn; ++j) {
                    ;
                }

                // falls back to the first session when the button is not found
                if (j >= this.sessions.size()) {
                    j = 0;
                }

                this.selectedSession = (Patient2) this.sessions.get(j);
                this.highlightRow(j);
            });
            this.sessionButtons[i].setFont(new Font("Tahoma", Font.PLAIN, 14));
            container.add(this.sessionButtons[i]);
            this.add(container);
        }

        // With at least one session, the first row, which is the newest after sorting, is selected
        // automatically, so open and delete act on it without a click.
        if (this.sessionButtons.length > 0) {
            this.sessionButtons[0].getForeground();
            this.selectedSession = (Patient2) this.sessions.get(0);
            this.highlightRow(0);
        }

    }

    /**
     * Builds the row text: a space, the session's sortKey, then in brackets a comma-separated list
     * of the test kinds with results, in the order audiometry, high frequency, speech, auto, with
     * auto in upper case. Each loop stops at its first non-empty slot. For example, results in
     * audiometry slot 0 and speech slot 2 give the sort key followed by the audiometry and speech
     * labels in brackets; with no results only the sort key is shown.
     */
    private static String describeSession(Patient2 sess) {
        String desc = "";
        AppConfig config = AppConfig.getInstance();
        ResourceBundle m = config.messages;

        int i;
        for (i = 0; i < 6; ++i) {
            if (!sess.audiometryTests[i].results.isEmpty()) {
                desc = desc + m.getString("test_audiometry");
                break;
            }
        }

        for (i = 0; i < 2; ++i) {
            if (!sess.highFrequencyTests[i].results.isEmpty()) {
                if (!desc.isEmpty()) {
                    desc = desc + ", ";
                }

                desc = desc + m.getString("patient_hf");
                break;
            }
        }

        for (i = 0; i < 6; ++i) {
            if (!sess.speechTests[i].results.isEmpty()) {
                if (!desc.isEmpty()) {
                    desc = desc + ", ";
                }

                desc = desc + m.getString("test_speech");
                break;
            }
        }

        for (i = 0; i < 2; ++i) {
            if (!sess.autoTests[i].results.isEmpty()) {
                if (!desc.isEmpty()) {
                    desc = desc + ", ";
                }

                desc = desc + m.getString("patient_auto").toUpperCase(config.locale);
                break;
            }
        }

        String header = " " + sess.sortKey;
        if (!desc.isEmpty()) {
            header = header + " (" + desc + ")";
        }

        return header;
    }

    public final void loadSessions(int patientID) {
        // A value of -1 stands for no patient: the rows are removed and the button states are left
        // as they are.
        if (patientID == -1) {
            this.removeAll();
            this.revalidate();
            this.repaint();
        } else {
            try {
                // If fetching fails, the error message is shown in a dialog and the current rows
                // stay.
                ArrayList sessions = sortByDate(PatientDatabase.getPatientTests(patientID));
                this.showSessions(sessions);
                // Open and delete are enabled only when the patient has at least one session.
                if (!sessions.isEmpty()) {
                    this.owner.contentPanel.rightPanel.header.setSessionButtonsEnabled(true);
                } else {
                    this.owner.contentPanel.rightPanel.header.setSessionButtonsEnabled(false);
                }
            } catch (Exception e) {
                JOptionPane.showMessageDialog(null, e.getMessage(), AppConfig.getInstance().messages.getString("error"), JOptionPane.ERROR_MESSAGE);
            }
        }

    }

    /**
     * Sorts the given list in place, newest date first, and returns the same list; dates that fail
     * to parse compare as equal to anything.
     */
    private static ArrayList sortByDate(ArrayList l) {
        Collections.sort(l, new DateDescendingComparator());
        return l;
    }
}
