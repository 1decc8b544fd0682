/*
 * Builds the search header: a title, a pair of radio buttons choosing last-name or first-name
 * mode, and a text field with a document listener attached. Clicking either button calls search,
 * which trims the text and reruns the list panel's search in the chosen mode. Last-name mode is
 * selected at the start, matching the list panel's initial load.
 */
package unnamed;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.util.ResourceBundle;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public final class SearchPanel
	extends JPanel
{
//	-------------------------------------------------------------------------
//	Fields
	
	JTextField searchField;
	final JRadioButton lastNameButton;
	private JRadioButton firstNameButton;
	private BrowserPanel browser;
	
//	-------------------------------------------------------------------------
//	Constructors
	
	public SearchPanel(BrowserPanel browser)
	{
		this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		this.browser = browser;
                
                // Grouping makes the two radio buttons mutually exclusive, so lastNameButton alone
                // tells which mode is on.
                final ButtonGroup buttonGroup = new ButtonGroup();
                final ResourceBundle bundle = AppConfig.getInstance().messages;
                
                final JPanel searchFieldPanel = new JPanel();
                this.add(searchFieldPanel);
                
                final JLabel searchFieldLabel = new JLabel(bundle.getString("patient_browser"));
                searchFieldLabel.setForeground(Color.BLACK);
                // The title keeps the label's default font name and style but is three points
                // larger.
                searchFieldLabel.setFont(new Font(searchFieldLabel.getFont().getFontName(),
                        searchFieldLabel.getFont().getStyle(), searchFieldLabel.getFont().getSize() + 3));
                searchFieldPanel.add(searchFieldLabel);
                
                final JPanel sortPanel = new JPanel();
                this.add(sortPanel);
                sortPanel.setLayout(new FlowLayout());
                sortPanel.setAlignmentY(Component.TOP_ALIGNMENT);
                
                final JLabel searchSortLabel = new JLabel(bundle.getString("patient_sort_by"));
                searchSortLabel.setForeground(Color.BLACK);
                searchSortLabel.setHorizontalAlignment(SwingConstants.LEFT);
                sortPanel.add(searchSortLabel);
                
                firstNameButton = new JRadioButton(bundle.getString("patient_first_name"));
                sortPanel.add(firstNameButton);
                buttonGroup.add(firstNameButton);
                
                firstNameButton.addActionListener((ActionEvent event) -> {
                    // Passing the negation maps a selected first-name button to lastNameFirst
                    // false. Once one button is on, the group keeps exactly one selected, so this
                    // equals lastNameButton.isSelected().
                    search(searchField.getText(), !firstNameButton.isSelected());
                });
		
                lastNameButton = new JRadioButton(bundle.getString("patient_last_name"));
                sortPanel.add(lastNameButton);
                lastNameButton.setSelected(true);
                buttonGroup.add(lastNameButton);
                
                lastNameButton.addActionListener((ActionEvent event) -> {
                    // Selecting the last-name button reruns the search with lastNameFirst true,
                    // keeping the current text.
                    search(searchField.getText(), lastNameButton.isSelected());
                });
                
                final JPanel searchPanel = new JPanel();
                this.add(searchPanel);
                searchPanel.setLayout(new FlowLayout());
                
                searchField = new JTextField();
                searchField.setColumns(21);
                searchField.getDocument().addDocumentListener(new SearchFieldListener(this));
                searchPanel.add(searchField);
                this.add(Box.createRigidArea(new Dimension(10,5)));
    }
    
//	-------------------------------------------------------------------------
//	Methods
	
	final void search(String searchString, boolean lastNameRadioOn)
	{
		// Trimming means leading or trailing spaces do not affect the prefix match, and text made
		// only of spaces lists every patient. searchString must not be null, since trim is called
		// on it.
		browser.patientPanel.search(searchString.trim(), lastNameRadioOn);
	}
}
