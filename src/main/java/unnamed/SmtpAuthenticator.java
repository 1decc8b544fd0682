package unnamed;

import javax.mail.Authenticator;
import javax.mail.PasswordAuthentication;

/**
 * Authenticator class used to authenticate the SMTP username and password when sending the test email.
 *
 * @see EmailSettingsPanel
 */
final class SmtpAuthenticator extends Authenticator {
    private EmailSettingsPanel p;

    SmtpAuthenticator(EmailSettingsPanel p) {
        this.p = p;
    }

    /**
     * Reads both fields at the moment credentials are requested, so edits made before sending take
     * effect without a new authenticator.
     */
    protected final PasswordAuthentication getPasswordAuthentication() {
        return new PasswordAuthentication(this.p.usernameField.getText(), String.valueOf(this.p.passwordField.getPassword()));
    }
}
