/*
 * Supplies the configured automatic-email user name and password whenever the SMTP mail session
 * asks for authentication.
 */
package unnamed;

import javax.mail.Authenticator;
import javax.mail.PasswordAuthentication;

final class MailAuthenticator extends Authenticator {
    protected final PasswordAuthentication getPasswordAuthentication() {
        return new PasswordAuthentication(AppState.settings.autoUser, AppState.settings.autoPass);
    }
}
