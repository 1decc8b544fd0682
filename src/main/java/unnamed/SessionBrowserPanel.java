package unnamed;

import com.formdev.flatlaf.ui.FlatLineBorder;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Insets;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Container class that is embedded in the {@link PatientSelectDialog} to hold a list of a selected patient's sessions.
 * Contains the {@link SessionButtonsPanel} which allow editing and creating sessions and the SessionListPanel, which
 * contains the list of sessions.
 *
 * @see SessionListPanel
 */
public final class SessionBrowserPanel extends JPanel {
    private JScrollPane scrollPane;

    final SessionButtonsPanel header;

    /**
     * Package-visible so that the session buttons can read the selection as
     * owner.contentPanel.rightPanel.sessionList.
     */
    final SessionListPanel sessionList;

    /**
     * Creates a new SessionBrowserPanel, encompassing the {@link SessionButtonsPanel} and the scroll pane containing
     * the {@link SessionListPanel}.
     *
     * @param owner The dialog that should own this SessionBrowserPanel.
     */
    public SessionBrowserPanel(PatientSelectDialog owner) {
        this.setBackground(Color.white);
        this.setLayout(new BorderLayout());
        this.header = new SessionButtonsPanel(owner);
        this.add(this.header, "North");
        this.sessionList = new SessionListPanel(owner);
        this.scrollPane = new JScrollPane(this.sessionList);
        // Scrolls 16 pixels per step, matching the patient list.
        this.scrollPane.getVerticalScrollBar().setUnitIncrement(16);
        this.scrollPane.setBorder(new FlatLineBorder(new Insets(0, 0, 0, 5), new Color(242, 242, 242), 5.0F, 0));
        this.add(this.scrollPane, "Center");
    }
}
