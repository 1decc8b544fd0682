package unnamed;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.util.ResourceBundle;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/* Provides UI components for searching and sorting te
whole list of patients */

public final class PatientSearchPanel2 extends JPanel {

    /**
     * Fields are package-private because the sort and search listeners read them directly.
     */
    JTextField searchField;// Search bar for filtring names
    final JRadioButton lastNameButton; // Radio button to sort by last name
    final JRadioButton firstNameButton; // Radio button to sort by first name
    private PatientSearchPanel handler;  // Reference to parent panel

    /**
     * Builds three stacked rows (title, sort choice, search field) and wires each control back to
     * search.
     */
    public PatientSearchPanel2(PatientSearchPanel host) {
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));// Vertical layout 
        this.handler=host;
        // Makes the two sort buttons mutually exclusive, so once one is preselected exactly one is
        // selected.
        ButtonGroup sortGroup = new ButtonGroup();
        
        ResourceBundle messages=AppConfig.getInstance().messages;
        //Title panel
        JPanel buttonRow=new JPanel();
        add(buttonRow);
        
        JLabel title;
        title = new JLabel(messages.getString("patient_browser"));
        title.setForeground(Color.BLACK);
        // Keeps the label's family and style but is 3 points larger, e.g. 12 becomes 15.
        title.setFont(new Font(title.getFont().getFontName(), title.getFont().getStyle(), title.getFont().getSize() + 3));
        buttonRow.add(title);
        
        
        //Button panel
        JPanel sortButtons = new JPanel();
        add(sortButtons);
        sortButtons.setLayout(new FlowLayout());
        sortButtons.setAlignmentY(Component.TOP_ALIGNMENT);

        JLabel sortLabel;
        sortLabel = new JLabel(messages.getString("patient_sort_by"));
        sortLabel.setForeground(Color.BLACK);
        sortLabel.setHorizontalAlignment(SwingConstants.LEFT);
        sortButtons.add(sortLabel);
        
        // First name sort
        firstNameButton = new JRadioButton(messages.getString("patient_first_name"));
        sortButtons.add(firstNameButton);
        sortGroup.add(firstNameButton);
        FirstNameSortListener firstNameListener = new FirstNameSortListener(this);
        firstNameButton.addActionListener(firstNameListener);
        //last name sort 
        lastNameButton = new JRadioButton(messages.getString("patient_last_name"));
        sortButtons.add(lastNameButton);
        // Last name is the default sort; the listeners read isSelected, so this must agree with
        // the initial list order.
        lastNameButton.setSelected(true);
        sortGroup.add(lastNameButton);
        LastNameSortListener lastNameListener = new LastNameSortListener(this);
        lastNameButton.addActionListener(lastNameListener);
        //Search panel
        JPanel searchPanel = new JPanel();
        add(searchPanel);
        searchPanel.setLayout(new FlowLayout());
        
        searchField = new JTextField();
        // Sets only the preferred width; input length is not limited.
        searchField.setColumns(21);
        SearchFieldListener2 searchListener2 = new SearchFieldListener2(this);
        // Document events fire on every insert or removal, so the list refreshes per keystroke.
        searchField.getDocument().addDocumentListener(searchListener2);
        
        searchPanel.add(searchField);
        // Leaves a 5 px gap below the search row.
        add(Box.createRigidArea(new Dimension(10, 5)));
    }

    /**
     * sortByLast true means last-name order. The handler's patient list panel is refreshed on each
     * call with the trimmed query.
     */
    final void search(String query, boolean sortByLast) {
        PatientListPanel2 patientListPanel=handler.patientListPanel
        ;
	patientListPanel.refresh(query.trim(), sortByLast);
    }
}
