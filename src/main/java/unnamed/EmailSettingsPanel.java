/*
 * Builds the email settings page of the settings dialog as a vertical stack of label-and-field
 * rows. Each field is seeded from the dialog's stored values, and any edit flags the dialog as
 * changed. The test button sends a message through the SMTP server entered, from and to the
 * username address, on a background thread, then posts the result text back to the Swing event
 * thread. SmtpAuthenticator reads the username and password fields at send time, so the test uses
 * what is on screen rather than saved values.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.util.Objects;
import java.util.Properties;
import java.util.ResourceBundle;

import javax.mail.Message.RecipientType;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * Provides a panel in the settings dialog to edit the email settings.
 *
 * @see SettingsDialog
 */
public final class EmailSettingsPanel extends JPanel {
    /**
     * Owning dialog; its stored values seed the fields, and its settingsChanged flag is set by the
     * listeners attached in this panel.
     */
    final SettingsDialog settings;

    final JCheckBox sendEmailBox;

    final JTextField smtpServerField;

    final JTextField smtpPortField;

    /**
     * Holds the three localized labels for none, SSL and TLS; the selected label text itself, not
     * an index, is what getEncryption returns and sendTestEmail compares against.
     */
    private final JComboBox encryptionBox;

    final JTextField usernameField;

    final JPasswordField passwordField;

    final JTextField referralField;

    public EmailSettingsPanel(SettingsDialog settings) {
        this.setLayout(new BorderLayout());
        this.setBackground(Color.white);
        this.settings = settings;
        // Placed in the north region so the rows keep their preferred height instead of stretching
        // over the whole panel.
        Box b1 = Box.createVerticalBox();
        this.add(b1, "North");
        b1.setBackground(Color.white);
        b1.add(Box.createRigidArea(new Dimension(1, 10)));
        this.getBackground();
        ResourceBundle m = AppConfig.getInstance().messages;
        this.sendEmailBox = new JCheckBox(m.getString("sett_email_send"));
        // Initial checked state is taken from settings.logoEnabled; toggling the box marks the
        // dialog changed through the action listener.
        this.sendEmailBox.setSelected(settings.logoEnabled);
        this.sendEmailBox.setFont(new Font("Tahoma", Font.PLAIN, 12));
        this.sendEmailBox.addActionListener((ae) -> settings.settingsChanged = true);
        b1.add(this.sendEmailBox);
        b1.add(Box.createRigidArea(new Dimension(1, 10)));
        JPanel b2 = new JPanel();
        b2.setBackground(Color.white);
        b2.setLayout(new FlowLayout(FlowLayout.LEFT));
        JLabel l1 = createLabel(m.getString("sett_email_smtp_server"));
        b2.add(l1);
        this.smtpServerField = this.createTextField(settings.logoFile);
        this.smtpServerField.setColumns(15);
        b2.add(this.smtpServerField);
        b1.add(b2);
        JPanel b3 = new JPanel();
        b3.setBackground(Color.white);
        b3.setLayout(new FlowLayout(FlowLayout.LEFT));
        JLabel l2 = createLabel(m.getString("sett_email_smtp_port"));
        b3.add(l2);
        this.smtpPortField = this.createTextField(settings.logoText);
        this.smtpPortField.setColumns(15);
        b3.add(this.smtpPortField);
        b1.add(b3);
        JPanel b4 = new JPanel();
        b4.setBackground(Color.white);
        b4.setLayout(new FlowLayout(FlowLayout.LEFT));
        JLabel l3 = createLabel(m.getString("sett_email_enc"));
        b4.add(l3);
        String[] items = new String[]{m.getString("sett_email_enc_none"), m.getString("sett_email_enc_ssl"), m.getString("sett_email_enc_tls")};
        this.encryptionBox = new JComboBox(items);
        // Selection takes effect only if the stored value equals one of the three localized
        // labels; otherwise the combo box keeps its first item, none.
        this.encryptionBox.setSelectedItem(settings.logoPosition);
        b4.add(this.encryptionBox);
        b1.add(b4);
        JPanel b5 = new JPanel();
        b5.setBackground(Color.white);
        b5.setLayout(new FlowLayout(FlowLayout.LEFT));
        JLabel l4 = createLabel(m.getString("login_username"));
        b5.add(l4);
        this.usernameField = this.createTextField(settings.logoTextSize);
        this.usernameField.setColumns(15);
        b5.add(this.usernameField);
        b1.add(b5);
        JPanel b6 = new JPanel();
        b6.setBackground(Color.white);
        b6.setLayout(new FlowLayout(FlowLayout.LEFT));
        JLabel l5 = createLabel(m.getString("login_password"));
        b6.add(l5);
        // Built directly rather than through createTextField, so it gets SettingsDirtyListener,
        // which sets the same settingsChanged flag on the dialog itself.
        this.passwordField = new JPasswordField(settings.logoFont);
        this.passwordField.setColumns(15);
        this.passwordField.getDocument().addDocumentListener(new SettingsDirtyListener(settings));
        b6.add(this.passwordField);
        b1.add(b6);
        b1.add(Box.createRigidArea(new Dimension(1, 10)));
        JPanel b7 = new JPanel();
        b7.setBackground(Color.white);
        b7.setLayout(new FlowLayout(FlowLayout.LEFT));
        // Status label next to the test button; it starts empty and later shows the testing,
        // success or failure message.
        JLabel l6 = createLabel("");
        JButton b8 = new JButton(m.getString("test_run"));
        b8.setFont(new Font("Tahoma", Font.PLAIN, 12));
        b8.setPreferredSize(new Dimension(100, 20));
        // The label switches to testing on the event thread first. The send runs on a new thread
        // so a slow or unreachable server does not freeze the dialog, and the result is posted
        // back with invokeLater because Swing components must be updated on the event thread.
        b8.addActionListener((ae) -> {
            l6.setText(m.getString("sett_email_testing"));
            (new Thread(() -> {
                boolean success = this.sendTestEmail();
                SwingUtilities.invokeLater(() -> l6.setText(success ? m.getString("sett_email_test_successful") : m.getString("sett_email_test_failed")));
            })).start();
        });
        b7.add(b8);
        b7.add(l6);
        b1.add(b7);
        JPanel b9 = new JPanel();
        b9.setBackground(Color.white);
        b9.setLayout(new FlowLayout(FlowLayout.LEFT));
        JLabel l7 = createLabel(m.getString("sett_referral"));
        b9.add(l7);
        // Takes its initial text from settings.logoFontSize and, like the other text fields, marks
        // the dialog changed on edit.
        this.referralField = this.createTextField(settings.logoFontSize);
        this.referralField.setColumns(15);
        b9.add(this.referralField);
        b1.add(b9);
    }

    private static JLabel createLabel(String label) {
        // Labels sit flush against their fields within the fixed 100-pixel width.
        JLabel l = new JLabel(label, SwingConstants.RIGHT);
        l.setFont(new Font("Tahoma", Font.PLAIN, 12));
        l.setBackground(Color.white);
        l.setPreferredSize(new Dimension(100, 20));
        return l;
    }

    /**
     * Every field made here gets its own EmailFieldListener, so any insert, removal or attribute
     * change sets settingsChanged on the dialog.
     */
    private JTextField createTextField(String text) {
        JTextField tf = new JTextField(text);
        tf.setColumns(15);
        tf.getDocument().addDocumentListener(new EmailFieldListener(this));
        return tf;
    }

    /**
     * Returns the label text of the selected choice, falling back to the none label when nothing
     * is selected, so callers always get one of the localized strings.
     */
    public final String getEncryption() {
        return this.encryptionBox.getSelectedItem() == null ? AppConfig.getInstance().messages.getString("sett_email_enc_none") : this.encryptionBox.getSelectedItem().toString();
    }

    /**
     * Converts the field's char array to a String.
     */
    public final String getPassword() {
        return String.valueOf(this.passwordField.getPassword());
    }

    /**
     * Writes into the JVM-wide system properties. Values therefore persist after the call, and
     * the encryption entries set by an earlier test are cleared before each test.
     */
    private boolean sendTestEmail() {
        ResourceBundle m = AppConfig.getInstance().messages;
        Properties system = System.getProperties();
        system.put("mail.smtp.host", this.smtpServerField.getText());
        system.put("mail.smtp.port", this.smtpPortField.getText());
        // Authentication is always requested, so the session asks SmtpAuthenticator for the
        // current username and password field values.
        system.put("mail.smtp.auth", "true");
        // Sets smtp.gmail.com as the host whose certificate is trusted, independent of the server
        // entered above.
        system.put("mail.smtp.ssl.trust", "smtp.gmail.com");
        system.remove("mail.smtp.socketFactory.class");
        system.remove("mail.smtp.starttls.enable");
        system.remove("mail.smtp.ssl.protocols");
        // The mode is chosen by comparing against the localized labels. SSL installs the SSL
        // socket factory, TLS enables STARTTLS limited to TLSv1.2, and none leaves the plain
        // connection set up by the removals above.
        if (Objects.equals(this.encryptionBox.getSelectedItem(), m.getString("sett_email_enc_ssl"))) {
            system.put("mail.smtp.socketFactory.class", "javax.net.ssl.SSLSocketFactory");
        } else if (Objects.equals(this.encryptionBox.getSelectedItem(), m.getString("sett_email_enc_tls"))) {
            system.put("mail.smtp.starttls.enable", "true");
            system.put("mail.smtp.ssl.protocols", "TLSv1.2");
        }

        // A fresh session is built from the current properties on each test.
        Session mailSession = Session.getInstance(system, new SmtpAuthenticator(this));

        try {
            MimeMessage msg = new MimeMessage(mailSession);
            msg.addHeader("Content-type", "text/HTML; charset=UTF-8");
            msg.addHeader("format", "flowed");
            msg.addHeader("Content-Transfer-Encoding", "8bit");
            // The username serves as both sender and recipient, so the message goes to the account
            // being tested; an invalid address throws AddressException, which is a
            // MessagingException and yields false.
            msg.setFrom(new InternetAddress(this.usernameField.getText()));
            msg.addRecipient(RecipientType.TO, new InternetAddress(this.usernameField.getText()));
            msg.setSubject(m.getString("sett_email_test"));
            msg.setText(m.getString("sett_email_working"));
            // Opens the connection, authenticates and sends; any connection or login failure
            // surfaces here as a MessagingException.
            Transport.send(msg);
            return true;
        } catch (MessagingException e) {
            // The failure reason is only printed to standard output; the caller sees just false.
            System.out.println(e.getMessage());
            return false;
        }
    }
}
