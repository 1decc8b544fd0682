/*
 * Key listener for the clinician password field: any typed key restores the normal hint, which
 * clears an earlier invalid password hint, and Enter triggers the login button.
 */
package unnamed;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.ResourceBundle;

import javax.swing.JButton;

final class PasswordKeyListener implements KeyListener {

	private HintPasswordField passwordField;
	private ResourceBundle bundle;
	private JButton loginButton;

	PasswordKeyListener(HintPasswordField passwordField, ResourceBundle bundle, JButton loginButton) {
		this.passwordField = passwordField;
		this.bundle = bundle;
		this.loginButton = loginButton;
	}

	@Override public final void keyTyped(KeyEvent e) {
		passwordField.hint = bundle.getString("login_password");
		// doClick runs the button's action listeners, so Enter checks the password just like a
		// mouse click.
		if (e.getKeyChar() == '\n') loginButton.doClick();
	}
	@Override public final void keyPressed(KeyEvent e) {}
	@Override public final void keyReleased(KeyEvent e) {}
}
