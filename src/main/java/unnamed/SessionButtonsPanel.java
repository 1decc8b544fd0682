/*
 * Holds the new, open and delete buttons above the session list and acts on the session selected
 * there, read through the owning dialog at click time. Open and new both close the dialog, set
 * AppState.testRegistry and rebuild the main window before choosing which tabs to show; delete
 * removes the session from the database and reloads the list. All three buttons start disabled and
 * are enabled through setNewEnabled and setSessionButtonsEnabled, which SessionListPanel calls
 * after loading sessions.
 */
package unnamed;

import java.awt.FlowLayout;
import java.util.ResourceBundle;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Contains the buttons at the top of the session list panel in the {@link PatientSelectDialog}.
 * Namely; open, new and delete.
 *
 * @see SessionListPanel
 * @see SessionBrowserPanel
 */
public final class SessionButtonsPanel extends JPanel {
    private PatientSelectDialog owner;

    private JButton openButton;

    private JButton newButton;

    private JButton deleteButton;

    /**
     * Creates a new SessionButtonsPanel for the given owner.
     *
     * @param owner The owner of this SessionButtonsPanel.
     */
    public SessionButtonsPanel(PatientSelectDialog owner) {
        this.owner = owner;
        this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        AppConfig config = AppConfig.getInstance();
        this.add(new ContentPanel(config.messages.getString("patient_sessions").toUpperCase(config.locale), null));
        JPanel buttons = new JPanel();
        this.add(buttons);
        buttons.setLayout(new FlowLayout());
        this.openButton = new RoundButton("open", 90, 25);
        this.openButton.addActionListener((ae) -> {
            // Nothing happens when no session is selected. The dialog is disposed and the session
            // installed as the registry before initWindow, so the rebuilt window works on the
            // opened session.
            if (this.currentSession() != null) {
                this.owner.dispose();
                AppState.testRegistry = this.currentSession();
                this.owner.owner.initWindow();

                // Each loop stops at the first slot with results, so a tab opens at most once per
                // test family; for example, results only in speech slot 3 open just the speech
                // tab.
                int i;
                for (i = 0; i < 6; ++i) {
                    if (!AppState.testRegistry.audiometryTests[i].results.isEmpty()) {
                        this.owner.owner.controller.openTab("test_audiometry");
                        break;
                    }
                }

                for (i = 0; i < 6; ++i) {
                    if (!AppState.testRegistry.speechTests[i].results.isEmpty()) {
                        this.owner.owner.controller.openTab("test_speech");
                        break;
                    }
                }

                for (i = 0; i < 2; ++i) {
                    if (!AppState.testRegistry.highFrequencyTests[i].results.isEmpty()) {
                        this.owner.owner.controller.openTab("test_high_frequency");
                        break;
                    }
                }

                for (i = 0; i < 2; ++i) {
                    if (!AppState.testRegistry.autoTests[i].results.isEmpty()) {
                        this.owner.owner.controller.openAutoTest();
                        break;
                    }
                }

                // Tabs and menu are refreshed only after every test tab has been opened, so they
                // reflect the final set.
                this.owner.owner.controller.refreshTabs();
                this.owner.owner.menuBar.refresh();
                // In audio mode 1, the otoscope view is shown after the test views.
                if (AppState.audioMode == 1) {
                    this.owner.owner.controller.openTab("otoscope");
                }

                this.owner.owner.setTitle(AudiogramHelper.windowTitle());
            }

        });
        this.openButton.setEnabled(false);
        this.newButton = new RoundButton("new", 85, 25);
        this.newButton.addActionListener((ae) -> {
            // A new session needs a selected patient in AppState.session; otherwise only an
            // information message is shown and the dialog stays open.
            if (AppState.session != null) {
                this.owner.dispose();
                AppState.testRegistry = new Patient2();
                this.owner.owner.initWindow();
                // The otoscope tab always opens in audio mode 1, and in other modes only when the
                // otoscope setting is on.
                if (AppState.audioMode != 1) {
                    if (Settings.getInstance().otoscopeMode) {
                        this.owner.owner.controller.openTab("otoscope");
                    }
                } else {
                    this.owner.owner.controller.openTab("otoscope");
                }

                this.owner.owner.menuBar.refresh();
                this.owner.owner.setTitle(AudiogramHelper.windowTitle());
            } else {
                ResourceBundle m = AppConfig.getInstance().messages;
                JOptionPane.showMessageDialog(null, m.getString("patient_not_selected"), m.getString("information"), JOptionPane.INFORMATION_MESSAGE);
            }

        });
        this.newButton.setEnabled(false);
        this.deleteButton = new RoundButton("delete", 100, 25);
        this.deleteButton.setBackground(UiConstants.indigoColor);
        this.deleteButton.addActionListener((ae) -> {
            if (this.currentSession() != null) {
                ResourceBundle m = AppConfig.getInstance().messages;

                try {
                    // Deletion happens only on an explicit yes; choosing no or closing the prompt
                    // leaves the session. Any exception from deleting or reloading is shown as an
                    // error dialog.
                    int result = JOptionPane.showConfirmDialog(null, m.getString("session_delete"), m.getString("delete"), JOptionPane.YES_NO_OPTION);
                    if (result == JOptionPane.YES_OPTION) {
                        PatientDatabase.deletePatientTest(this.currentSession().patientNumber);
                        // The list is reloaded from the database, without the deleted session.
                        this.owner.contentPanel.rightPanel.sessionList.loadSessions(AppState.session.id);
                    }
                } catch (Exception e) {
                    JOptionPane.showMessageDialog(null, e.getMessage(), m.getString("error"), JOptionPane.ERROR_MESSAGE);
                }

            }
        });
        this.deleteButton.setEnabled(false);
        buttons.add(this.newButton);
        buttons.add(this.openButton);
        buttons.add(this.deleteButton);
    }

    /**
     * In audio mode 1, open and delete stay disabled whatever is requested; for example,
     * setSessionButtonsEnabled(true) still disables both. The new button is not touched here.
     */
    public final void setSessionButtonsEnabled(boolean enable) {
        if (AppState.audioMode == 1 && enable) {
            enable = false;
        }

        this.openButton.setEnabled(enable);
        this.deleteButton.setEnabled(enable);
    }

    /**
     * Sets the new button together with open and delete, with the mode 1 rule still applied to the
     * latter two.
     */
    public final void setNewEnabled(boolean enable) {
        this.newButton.setEnabled(enable);
        this.setSessionButtonsEnabled(enable);
    }

    /**
     * Reads the selection from the session list on each call, so it reflects the last clicked or
     * auto-selected row; it is null until a non-empty list has been shown.
     */
    private Patient2 currentSession() {
        return this.owner.contentPanel.rightPanel.sessionList.selectedSession;
    }
}
