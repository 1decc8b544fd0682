/*
 * Modal login window that checks a typed user name and password against the StringPair entries in
 * AppState.pendingList. A match sets loggedIn, stores the matching pair in AppState.handler and
 * closes the dialog. A miss counts the failure, reports it in the status label and an error box,
 * and after the fifth miss disables the login button and starts a countdown task. Because the
 * dialog is modal, showing it blocks until dispose, after which loggedIn and failedAttempts hold
 * the outcome.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.text.MessageFormat;
import java.util.ResourceBundle;
import java.util.Timer;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public final class LoginDialog extends JDialog {
    /**
     * Starts as a single space so the label keeps its height in the vertical box before any
     * message is shown.
     */
    final JLabel statusLabel;
    boolean loggedIn;
    /**
     * Counts failed logins; at five or more the login handler stops checking entirely.
     */
    int failedAttempts;
    private final JTextField usernameField;
    private final JPasswordField passwordField;

    public LoginDialog(Frame owner) {
        super(owner, true);
        ResourceBundle messages = AppConfig.getInstance().messages;

        setTitle(messages.getString("login"));
        setSize(325, 170);
        setLayout(new BorderLayout());

        Box box = Box.createVerticalBox();
        add(box, BorderLayout.NORTH);
        box.add(Box.createRigidArea(new Dimension(1, 10)));

        JPanel userPanel = new JPanel();
        userPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
        userPanel.add(new JLabel(messages.getString("login_username") + ": ", SwingConstants.CENTER));
        usernameField = new JTextField(20);
        userPanel.add(usernameField);
        box.add(userPanel);

        JPanel passPanel = new JPanel();
        passPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
        passPanel.add(new JLabel(messages.getString("login_password") + ": ", SwingConstants.CENTER));
        passwordField = new JPasswordField(20);
        passPanel.add(passwordField);
        box.add(passPanel);

        statusLabel = new JLabel(" ");
        box.add(statusLabel);

        JButton loginButton = new JButton(messages.getString("login"));
        loginButton.addActionListener(event -> {
            // With five or more recorded failures a click does nothing at all, whatever the
            // button's enabled state.
            if (failedAttempts < 5) {
                boolean found = false;
                // Names are compared case-insensitively against the trimmed input. The loop stops
                // at the first matching name, so a wrong password fails even if a later pair has
                // the same name.
                for (StringPair pair : AppState.pendingList) {
                    if (pair.key.equalsIgnoreCase(usernameField.getText().trim())) {
                        // The typed password goes through the accounts panel's hash helper. The
                        // stored value is compared ignoring letter case, so hashes that differ
                        // only in case still match.
                        String hash = UserAccountsPanel.hashPassword(new String(passwordField.getPassword()), "[B@471c8686");
                        if (pair.value.equalsIgnoreCase(hash)) {
                            found = true;
                            AppState.handler = pair;
                        }
                        break;
                    }
                }

                if (found) {
                    loggedIn = true;
                    dispose();
                } else {
                    failedAttempts++;
                    // The failure count fills argument {0} of the localized pattern; the second
                    // miss formats with 2.
                    statusLabel.setText(MessageFormat.format(messages.getString("login_attempts"), failedAttempts));
                    JOptionPane.showMessageDialog(this, messages.getString("login_invalid"), messages.getString("login"), JOptionPane.ERROR_MESSAGE);
                    // Selecting the rejected password lets the next typed one replace it.
                    passwordField.selectAll();
                    loggedIn = false;

                    // After five failures the login button is locked and a countdown task runs every second
                    if (failedAttempts >= 5) {
                        loginButton.setEnabled(false);
                        // The timer is a daemon, so its thread does not by itself keep the JVM
                        // running. The task first runs at once and then every 1000 ms.
                        Timer timer = new Timer(true);
                        timer.scheduleAtFixedRate(new LockoutCountdownTask(this, messages, timer, loginButton), 0L, 1000L);
                    }
                }
            }
        });

        JButton cancelButton = new JButton(messages.getString("cancel"));
        // Cancel closes without touching loggedIn, which is still false because a successful login
        // would already have closed the dialog.
        cancelButton.addActionListener(event -> dispose());

        JPanel buttonPanel = new JPanel();
        buttonPanel.add(loginButton);
        buttonPanel.add(cancelButton);
        box.add(buttonPanel);

        setResizable(false);
        setLocationRelativeTo(owner);
    }
}
