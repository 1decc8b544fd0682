package unnamed;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Image;
import java.io.File;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.ResourceBundle;

import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

import org.icepdf.ri.common.ComponentKeyBinding;
import org.icepdf.ri.common.MyAnnotationCallback;
import org.icepdf.ri.common.SwingController;
import org.icepdf.ri.common.SwingViewBuilder;

/** Content panel used in several places: the startup panel with logo and login or patient buttons,
 *  the embedded user guide PDF viewer, and a simple panel with a large text label. */
public final class ContentPanel extends JPanel {

	/** Create the startup panel: the logo, a copyright line at the bottom and, on the right,
	 *  either the kiosk login buttons or the patient select / new patient buttons. */
	public ContentPanel(final StartupDialog dialog) {
		setLayout(new BorderLayout());

		// LEFT
		Image left = AudiogramHelper.loadIcon("auris_logo.png");

		JLabel leftLabel = new JLabel(new ImageIcon(left));
		add(leftLabel, BorderLayout.CENTER);

		AppConfig config = AppConfig.getInstance();
		final ResourceBundle msgs = config.messages;

		JLabel bottomLabel = new JLabel(msgs.getString("copyright"));
		Font origFont = bottomLabel.getFont();
		// Bold and two points smaller than the label default; a 12-point font becomes 10-point
		// bold.
		Font boldFont = new Font(origFont.getFontName(), origFont.getStyle() | Font.BOLD, origFont.getSize() - 2);
		bottomLabel.setFont(boldFont);
		bottomLabel.setHorizontalAlignment(SwingConstants.CENTER);
		bottomLabel.setBorder(new EmptyBorder(5, 0, 5, 0));
		bottomLabel.setBackground(Color.white);
		bottomLabel.setOpaque(true);
		add(bottomLabel, BorderLayout.SOUTH);

		// RIGHT
		Box rightBox = Box.createVerticalBox();
		rightBox.setBorder(new EmptyBorder(0, 25, 0, 25));
		rightBox.setBackground(Color.white);
		rightBox.setOpaque(true);

		rightBox.add(Box.createVerticalGlue());
		if (config.kiosk) {
			JLabel rightText2 = new JLabel(msgs.getString("login_user_type"));
			rightText2.setFont(new Font("Segoe", Font.BOLD, 26));
			rightText2.setAlignmentX(Component.CENTER_ALIGNMENT);
			rightBox.add(rightText2);

			rightBox.add(Box.createRigidArea(new Dimension(1, 40)));

			RoundButton rightButton2 = new RoundButton("login_clinician", 250, 40, 16);
			rightButton2.setBackground(UiConstants.indigoColor);
			rightButton2.setAlignmentX(CENTER_ALIGNMENT);
			rightBox.add(rightButton2);

			// The password row starts hidden and only the clinician button shows it; each way out
			// clears the field and restores the default hint.
			JPanel passPanel = new JPanel();
			passPanel.setBackground(Color.white);
			passPanel.setLayout(new FlowLayout());
				final JButton loginButton = new JButton(msgs.getString("login"));
				final HintPasswordField passField = new HintPasswordField();
				passField.setPreferredSize(new Dimension(120, passField.getPreferredSize().height));
				passField.addKeyListener(new PasswordKeyListener(passField, msgs, loginButton));
				passPanel.add(passField);
				// A match hides and resets the row for next time and opens patient select; a
				// mismatch keeps the row open with the invalid-password hint.
				loginButton.addActionListener(v -> {
					if (String.valueOf(passField.getPassword()).equals(config.clinicianPassword)) {
						passPanel.setVisible(false);
						passField.hint = msgs.getString("login_password");
						passField.setText("");
						dialog.openPatientSelect();
					} else {
						passField.hint = msgs.getString("login_password_invalid");
						passField.setText("");
						// Repaint so the changed hint is drawn.
						passField.repaint();
					}
				});
				passPanel.add(loginButton);
				JButton closeButton = new JButton("X");
				closeButton.addActionListener(v -> {
					passPanel.setVisible(false);
					passField.hint = msgs.getString("login_password");
					passField.setText("");
				});
				passPanel.add(closeButton);
			rightBox.add(passPanel);
			passPanel.setVisible(false);

			rightBox.add(Box.createRigidArea(new Dimension(1, 20)));

			// Shows the row with the default hint and focuses the field so typing and Enter go
			// there.
			rightButton2.addActionListener(v -> {
				passPanel.setVisible(true);
				passField.hint = msgs.getString("login_password");
				passField.requestFocus();
			});

			RoundButton rightButton1 = new RoundButton("login_customer", 250, 40, 16);
			rightButton1.setAlignmentX(CENTER_ALIGNMENT);
			rightButton1.addActionListener(v -> {
				// Customer login goes ahead only when AppState.channelEnabled equals exactly this
				// pattern of the six licence flags (auto test only); any other state shows the kiosk
				// error.
				if (!Arrays.equals(AppState.channelEnabled, new boolean[] { false, false, false, true, false, false })) {
					JOptionPane.showMessageDialog(null, msgs.getString("kiosk_error"),
							msgs.getString("error"), JOptionPane.ERROR_MESSAGE);
				} else {
					passPanel.setVisible(false);
					dialog.openNewPatient();
				}
			});
			rightBox.add(rightButton1);
		} else {
			// Upper-cased with the configured locale so case mapping follows that language.
			JLabel rightText = new JLabel(msgs.getString("patient_specify").toUpperCase(config.locale));
			rightText.setFont(new Font("Segoe", Font.BOLD, 26));
			rightText.setAlignmentX(Component.CENTER_ALIGNMENT);
			rightBox.add(rightText);

			rightBox.add(Box.createRigidArea(new Dimension(1, 40)));

			RoundButton rightButton1 = new RoundButton("patient_select", 250, 40, 16);
			rightButton1.addActionListener(v -> dialog.openPatientSelect());
			rightButton1.setBackground(UiConstants.indigoColor);
			rightButton1.setAlignmentX(CENTER_ALIGNMENT);
			rightBox.add(rightButton1);

			rightBox.add(Box.createRigidArea(new Dimension(1, 20)));

			RoundButton rightButton2 = new RoundButton("patient_new", 250, 40, 16);
			rightButton2.addActionListener(v -> dialog.openNewPatient());
			rightButton2.setAlignmentX(CENTER_ALIGNMENT);
			rightBox.add(rightButton2);
		}

		rightBox.add(Box.createVerticalGlue());

		add(rightBox, BorderLayout.EAST);
	}

	/** Create the embedded PDF viewer panel showing the document (the user guide or a report). */
	public ContentPanel(final File document) {
		try {
			this.setLayout(new BorderLayout());

			// Build a SwingController
			SwingController controller = new SwingController();
			SwingViewBuilder factory = new SwingViewBuilder(controller);

			// Use the factory to build an embedded PDFViewerGUI
			controller.setIsEmbeddedComponent(true);
			JPanel viewerComponentPanel = factory.buildViewerPanel();

			// install keyboard bindings, then mouse link annotation support via callback
			ComponentKeyBinding.install(controller, viewerComponentPanel);

			controller.getDocumentViewController().setAnnotationCallback(new MyAnnotationCallback(controller.getDocumentViewController()));

			// Add the viewer panel
			this.add(viewerComponentPanel, BorderLayout.CENTER);

			// silence ICEpdf error output while the document is opened
			PrintStream originalErr = System.err;
			PrintStream printStream = new PrintStream("nul"); // Windows null device
			// System.err is replaced for the whole process, so error output from other threads is
			// also lost until it is restored below.
			System.setErr(printStream);

			controller.openDocument(document.getPath());

			System.setErr(originalErr);

			controller.setPageViewMode(1, false);
		} catch (Exception e) {
			// Any exception while building or opening the viewer is shown by its message; the
			// panel is still returned.
			JOptionPane.showMessageDialog(null, e.getMessage(), AppConfig.getInstance().messages.getString("error"), JOptionPane.ERROR_MESSAGE);
		}
	}

	/** Create a panel with a large bold text label, on the given background colour if one is given. */
	public ContentPanel(final String text, final Color bgColor) {
		super();

		// With null the default background is kept.
		if (bgColor != null) this.setBackground(bgColor);
		setLayout(new FlowLayout());

		JLabel textLabel = new JLabel(text);
		Font origFont = textLabel.getFont();
		// Bold and 12 points larger than the default; a 12-point font becomes 24-point bold.
		Font boldFont = new Font(origFont.getFontName(), origFont.getStyle() | Font.BOLD, origFont.getSize() + 12);
		textLabel.setFont(boldFont);

		add(textLabel);
	}
}
