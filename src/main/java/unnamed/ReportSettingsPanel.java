/*
 * Builds the report-heading settings: a display toggle, colour and font buttons, five company text
 * fields, and a logo preview with a change button. It starts from the owner's watermark values,
 * keeps colour, font name and logo path in its own fields, and restyles the preview fields when
 * they change. Every edit, including typing through DirtyDocumentListener, sets the owner's
 * settingsChanged flag. Rows are appended to mainBox in creation order, which fixes their
 * top-to-bottom order.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;

public final class ReportSettingsPanel extends JPanel
{
	/**
	 * Parent dialog
	 */
	final SettingsDialog settings;
	
	/**
	 * The selected state stays on the button; its listener only flags the settings as changed.
	 */
	final JRadioButton headingRadio;

	/**
	 * Report heading
	 */
	JTextField nameField, addressField, telField, faxField, webField;
	
	/**
	 * Path to custom logo file
	 */
	String logoPath;

	/**
	 * Preview of the logo
	 */
	private JLabel logoLabel;

	/**
	 * Color of report heading
	 */
	public Color color;
	
	/**
	 * Font of report heading
	 */
	public String fontName;

	/**
	 * Main content container
	 */
	private Box mainBox;
	
	/**
	 * Anonymous listeners use this reference because inside them plain this is the listener
	 * object.
	 */
	private ReportSettingsPanel self;
	
	/**
	 * Define layout
	 */
	public ReportSettingsPanel(SettingsDialog owner)
	{
		ResourceBundle bundle = AppConfig.getInstance().messages;
		headingRadio = new JRadioButton(bundle.getString("sett_report_heading_display"));
		self = this;
		// Initial values are read from the owner's watermark fields; reassigning these panel
		// fields later does not reassign the owner's.
		logoPath = owner.watermarkFile;
		color = owner.watermarkColor;
		fontName = owner.watermarkOpacityText;
		GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
	    String[] fonts = ge.getAvailableFontFamilyNames();
		setLayout(new BorderLayout());
		setBackground(Color.white);
		this.settings = owner;
		mainBox = Box.createVerticalBox(); 
		add(mainBox, BorderLayout.NORTH); 
		mainBox.setBackground(Color.white);
		mainBox.add(Box.createRigidArea(new Dimension(1, 10)));
		
		// heading display
		JPanel row = createRow(); 
		
		// display heading
		headingRadio.setSelected(owner.watermarkEnabled);
		headingRadio.setBackground(Color.white);
		headingRadio.setFont(new Font("Tahoma", Font.PLAIN, 12));
		headingRadio.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e) 
			{ 
				settings.settingsChanged = true; 
			}
		});
		
		row.add(headingRadio);
		
		// heading color selection
		row = new JPanel(); 
		JButton colorButton = new JButton(bundle.getString("sett_report_color"));
		row.add(colorButton);
		colorButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent arg0) 
			{
				// Cancel returns null and keeps the current colour, which saveSettings still needs.
				Color chosen = JColorChooser.showDialog(ReportSettingsPanel.this, bundle.getString("sett_report_color"), color);
				
				// update heading preview
				if (chosen != null)
				{
					color = chosen;
					settings.settingsChanged = true;
					// Only these four fields follow the chosen colour; webField stays blue.
					nameField.setForeground(color);
					addressField.setForeground(color);
					telField.setForeground(color);
					faxField.setForeground(color);
				}
			}
		});
		
		row.setBackground(Color.white);
		mainBox.add(row);
		
		// heading font
	    row = new JPanel(); 
		JButton fontButton = new JButton(bundle.getString("sett_report_font"));
		row.add(fontButton);
		fontButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent arg0) 
			{
				// The dialog is modal, so setVisible(true) blocks and the lines after it run once
				// it closes, using whatever fontName holds then.
				FontSettingsDialog dlg = new FontSettingsDialog(self);
				dlg.setModal(true);
				dlg.setTitle(bundle.getString("sett_report_font"));
				dlg.setResizable(false);
				dlg.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
				dlg.setLocationRelativeTo(null);
				dlg.setVisible(true);
				// Flagged on every close, even when the font was left unchanged.
				settings.settingsChanged = true;
				
				// update preview fonts
				Font font = new Font(fontName, nameField.getFont().getStyle(), nameField.getFont().getSize());
				nameField.setFont(font);
				addressField.setFont(font);
				telField.setFont(font);
				faxField.setFont(font);
			}
		});
		
		row.setBackground(Color.white);
		mainBox.add(row);
		
		
		row = new JPanel();
		row.add(new JLabel(bundle.getString("sett_report_company")));
		row.setBackground(Color.white);
		mainBox.add(row);

		// Each createRow here appends an empty row that the next label and field fill, so the
		// order below is the on-screen order.
		row = createRow();
		
		// company name
		row.add(createLabel(bundle.getString("name") + ": "));
		nameField = createField(owner.watermarkText);
		nameField.setForeground(color);
		// One Font built from fontName and the name field's default style and size is shared by
		// the four heading fields.
		Font font = new Font(fontName, nameField.getFont().getStyle(), nameField.getFont().getSize());
		nameField.setFont(font);
		row.add(nameField);
		row = createRow();

		// company address
		row.add(createLabel(bundle.getString("patient_address") + ": "));
		addressField = createField(owner.watermarkFont);
		addressField.setForeground(color);
		addressField.setFont(font);
		row.add(addressField);
		row = createRow();

		// telephone
		row.add(createLabel(bundle.getString("report_tel") + ": "));
		telField = createField(owner.watermarkSize);
		telField.setForeground(color);
		telField.setFont(font);
		row.add(telField);
		row = createRow();

		// fax
		row.add(createLabel(bundle.getString("report_fax") + ": "));
		faxField = createField(owner.watermarkPosition);
		faxField.setForeground(color);
		faxField.setFont(font);
		row.add(faxField);
		row = createRow();

		// web site
		row.add(createLabel(bundle.getString("sett_report_web_site") + ": "));
		webField = createField(owner.watermarkColorName);
		webField.setForeground(Color.BLUE);
		row.add(webField);
		// This last createRow holds the logo caption and preview; the button row after it is added
		// to mainBox by hand.
		row = createRow();

		// logo
		row.add(createLabel(bundle.getString("sett_report_logo") + ": "));
		logoLabel = new JLabel();
		logoLabel.setBackground(Color.WHITE);
		row.add(logoLabel);
		refreshLogo();
		row = new JPanel();
		
		// show logo dialog
		JButton changeLogo = new JButton(bundle.getString("sett_report_logo_file"));
		changeLogo.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent arg0) 
			{
				ReportSettingsPanel panel = ReportSettingsPanel.this; 
				LogoFileDialog logoDlg = new LogoFileDialog(panel);
				logoDlg.setModal(true);
				logoDlg.setResizable(false);
				logoDlg.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
				logoDlg.setLocationRelativeTo(null);
				// Modal, so refreshLogo below runs only after the dialog is closed and reloads the
				// preview from logoPath.
				logoDlg.setVisible(true);
				panel.settings.settingsChanged = true;
				panel.refreshLogo();
			}
		});
		
		row.add(changeLogo);
		row.setBackground(Color.white);
		mainBox.add(row);
	}

	/**
	 * Create settings section row
	 */
	private JPanel createRow()
	{
		// Returns a left-aligned white row already appended to mainBox; callers add to it
		// afterwards.
		JPanel row = new JPanel();
		row.setBackground(Color.white);
		row.setLayout(new FlowLayout(FlowLayout.LEFT));
		mainBox.add(row);
		return row;
	}
	
	/**
	 * Create field caption
	 */
	private static JLabel createLabel(String text)
	{
		JLabel label = new JLabel(text, SwingConstants.RIGHT);
		label.setFont(new Font("Tahoma", Font.PLAIN, 12));
		label.setBackground(Color.white);
		// Fixed 100×20 size gives every caption the same width so the fields line up.
		label.setPreferredSize(new Dimension(100, 20));
		return label;
	}
	
	/**
	 * Create text field for user input
	 */
	private JTextField createField(String value)
	{
		JTextField field = new JTextField(value);
		field.setColumns(15);
		// The listener is attached after the initial text is in place, so building the panel does
		// not mark settings changed.
		field.getDocument().addDocumentListener(new DirtyDocumentListener(this));
		return field;
	}
	
	/**
	 * Update preview for logo file
	 */
	private void refreshLogo()
	{
		// Caption and colour are reset first so an earlier failure message does not linger after a
		// successful load.
		logoLabel.setForeground(Color.black);
		logoLabel.setText("");

		if (!logoPath.isBlank())
		{
			// Blank or whitespace-only paths skip loading. A null image counts as failure: the
			// message is shown in red and logoPath is cleared, so the path that failed is not
			// kept.
			Image image = AudiogramHelper.loadScaledImage(logoPath, 1);
			
			if (image == null)
			{
				logoLabel.setText(AppConfig.getInstance().messages.getString("sett_report_logo_fail"));
				logoPath = "";
				logoLabel.setForeground(Color.red);
			}
			else
			{
				logoLabel.setIcon(new ImageIcon(image));
				return;
			}
		}		
	}
}
