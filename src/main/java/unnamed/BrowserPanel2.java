package unnamed;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;

import javax.swing.JPanel;

/**
 * Contains panels to facilitate the patient records browser.
 * Contains the patient list on the left, the patient details in the middle and the session details on the right.
 *
 * @see PatientListPanel4
 * @see PatientEditPanel
 * @see SessionBrowserPanel
 */
public final class BrowserPanel2 extends JPanel {
    final PatientListPanel4 leftPanel;

    final PatientEditPanel centerPanel;

    final SessionBrowserPanel rightPanel;

    /**
     * Creates a new BrowserPanel to extend the given {@link PatientSelectDialog} owner.
     *
     * @param owner The PatientSelectDialog that should own this BrowserPanel.
     */
    public BrowserPanel2(PatientSelectDialog owner) {
        this.setLayout(new BorderLayout());
        this.setLayout(new BorderLayout());
        this.setBackground(Color.white);
        // The side panels ask for 300 by 400 pixels. The centre panel takes whatever width
        // remains. Each child receives the owner and reaches its siblings only later, through
        // owner.contentPanel.
        this.leftPanel = new PatientListPanel4(owner);
        this.leftPanel.setPreferredSize(new Dimension(300, 400));
        this.add(this.leftPanel, "West");
        this.centerPanel = new PatientEditPanel(owner);
        this.add(this.centerPanel, "Center");
        this.rightPanel = new SessionBrowserPanel(owner);
        this.rightPanel.setPreferredSize(new Dimension(300, 400));
        this.add(this.rightPanel, "East");
    }
}
