package unnamed;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

final class TimeoutKeyFilter extends KeyAdapter {
	private OtoscopePanel panel;

	TimeoutKeyFilter(OtoscopePanel otoscopePanel) {
		panel = otoscopePanel;
	}

	@Override
	public final void keyTyped(KeyEvent event) {
		char c = event.getKeyChar();
		// only digits pass; back space and delete are let through as well
		if ((c < '0' || c > '9') && !(c == 8 || c == 127)) {
			// Rejected keys beep and are consumed, which keeps the character out of the field.
			panel.getToolkit().beep();
			event.consume();
		}
	}
}
