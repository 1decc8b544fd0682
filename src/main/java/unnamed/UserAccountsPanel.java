/*
 * Lets an admin create, re-password and delete user accounts held as username/hash StringPairs.
 * The constructor copies AppState.pendingList into accounts, then builds the editor, or shows one
 * of two notices when security is off with nobody logged on or when the logged-on handler is not
 * the admin name. The list model, usernames and accounts are kept in the same order, so a list
 * index selects the matching pair. Passwords are stored as salted hex SHA-1 digests from
 * hashPassword, and copyAccounts hands out the edited list.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.ResourceBundle;

import javax.swing.Box;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * Manage user accounts
 */
public final class UserAccountsPanel extends JPanel
{
	private JTextField usernameField = new JTextField();
	private JTextField passwordField = new JTextField();
	private JTextArea messageArea;
	private JButton saveButton, deleteButton;
	/**
	 * Names used for the case-insensitive uniqueness check; filled by collectUsernames and updated
	 * alongside the list model.
	 */
	private Collection<String> usernames;
	/**
	 * Working list of StringPair entries in list-model order; it is a new list, so adding or
	 * removing here does not change AppState.pendingList.
	 */
	private ArrayList accounts;
	
	/**
	 * Initialise user interface
	 */
	public UserAccountsPanel()
	{
		setLayout(new BorderLayout());
		setBackground(Color.white);
		Box box = Box.createVerticalBox();
		add(box, BorderLayout.NORTH);
		box.setBackground(Color.white);
		box.add(Box.createRigidArea(new Dimension(1, 10)));
		JPanel row = new JPanel();
		row.setLayout(new FlowLayout(FlowLayout.CENTER));
		row.setBackground(Color.white);
		
		// clone accounts
		accounts = new ArrayList();
		
		for (StringPair pair : AppState.pendingList)
		{
			accounts.add(pair.copy());
		}
		
		ResourceBundle bundle = AppConfig.getInstance().messages;
		
		// security setting disabled
		if (!AppConfig.getInstance().security && AppState.handler == null)
		{
			row.add(createTitleLabel(bundle.getString("sett_sec_disabled_title")));
			box.add(row);
		}
		
		// admin account not logged on
		else if (AppState.handler != null && !AppState.handler.key.equalsIgnoreCase(bundle.getString("sett_sec_admin")))
		{
			row.add(createTitleLabel(bundle.getString("sett_sec_admin_must")));
			box.add(row);
		}
		
		// admin account logged on
		else
		{
			// Reached when the admin is logged on, or when security is on and no handler exists.
			JPanel heading = new JPanel();
			heading.setLayout(new FlowLayout(FlowLayout.CENTER));
			heading.setBackground(Color.white);
			heading.add(createTitleLabel(bundle.getString("sett_sec_accounts")));
			
			add(Box.createRigidArea(new Dimension(5, 10)));
			JPanel row1 = new JPanel();
			row1.setLayout(new FlowLayout(FlowLayout.CENTER));
			row1.setBackground(Color.white);
			
			/**
			 * Select user details to update or delete 
			 */
			JList userList = new JList();
			DefaultListModel dlm = new DefaultListModel();
			usernames = collectUsernames();
			dlm.addAll(usernames);
			userList.setModel(dlm);
			
			// The listener reads saveButton and deleteButton, which are created further down; it
			// runs only on a selection event, by which time both exist.
			userList.addListSelectionListener(ev -> 
			{
				int i = userList.getSelectedIndex();
				
				if (i != -1)
				{
					// select account to update
					saveButton.setText(bundle.getString("sett_sec_update"));
					
					// cannot delete admin
					deleteButton.setEnabled(!((String)userList.getSelectedValue()).equalsIgnoreCase(bundle.getString("sett_sec_admin")));
					// Index i addresses accounts directly, relying on the list model and accounts
					// sharing order. The username becomes read-only so an update cannot rename the
					// account.
					StringPair pair = (StringPair) accounts.get(i);
					usernameField.setText(pair.key);
					usernameField.setEditable(false);
				}				
			});
			
			JScrollPane scrollPane = new JScrollPane(userList);
			userList.setVisibleRowCount(10);
			row1.add(scrollPane);
			
			// new button panel
			JPanel row3 = new JPanel();
			row3.setLayout(new FlowLayout(FlowLayout.CENTER));
			row3.setBackground(Color.white);
			JButton newButton = new JButton(bundle.getString("new"));
			// New switches save to create mode by clearing the selection, which the save handler
			// checks.
			newButton.addActionListener(ev -> 
			{
				// create new user
				saveButton.setText(bundle.getString("sett_sec_create"));
				userList.clearSelection();
				deleteButton.setEnabled(false);
				usernameField.setEditable(true);
				usernameField.setText("");
				passwordField.setText("");
			});

			row3.add(newButton);
			
			// capture username
			add(Box.createRigidArea(new Dimension(5, 20)));
			JPanel row2 = new JPanel();
			row2.setLayout(new FlowLayout(FlowLayout.LEFT));
			row2.setBackground(Color.white);
			row2.add(createLabel(bundle.getString("login_username") + ": "));
			usernameField.setColumns(15);
			row2.add(usernameField);
			
			// capture password
			add(Box.createRigidArea(new Dimension(5, 10)));
			JPanel row4 = new JPanel();
			row4.setLayout(new FlowLayout(FlowLayout.LEFT));
			row4.setBackground(Color.white);		
			row4.add(createLabel(bundle.getString("login_password") + ": "));
			passwordField.setColumns(15);
			row4.add(passwordField);
			
			/**
			 * Buttons to create or delete user details
			 */
			JPanel buttons = new JPanel();
			buttons.setBackground(Color.white);
			// Every hash this panel stores uses this same salt string, so anything that checks
			// them must pass the same value to hashPassword.
			String salt = "[B@471c8686";
			saveButton = new JButton(bundle.getString("sett_sec_create"));

			saveButton.addActionListener(ev -> 		
			{
				// check password strength
				String password = "^(?=.*?[A-Z])(?=(.*[a-z])+)(?=(.*\\d)+)(?=(.*\\W)+)(?!.*\\s).{8,}$";

				// create new account
				if (userList.getSelectedIndex() == -1)
				{
					// must meet password strength criteria
					if (!passwordField.getText().matches(password))
					{
						messageArea.setText(bundle.getString("sett_sec_password_min"));
						return;
					}
					
					// username must be unique
					if (usernames.stream().anyMatch(usernameField.getText()::equalsIgnoreCase)) 
					{
						messageArea.setText(bundle.getString("sett_sec_user_exists"));
						return;
					}
					
					messageArea.setText(bundle.getString("sett_sec_user_created"));
					// The name goes to usernames, the list model and accounts together, appended
					// at the end of each so indexes stay aligned.
					usernames.add(usernameField.getText());
					dlm.add(dlm.getSize(), usernameField.getText());
					StringPair pair = new StringPair(usernameField.getText(), hashPassword(passwordField.getText(), salt));
					accounts.add(pair);
					usernameField.setText("");
					passwordField.setText("");
				}
				
				// update user
				else
				{
					// disable administrator account
					if (usernameField.getText().equalsIgnoreCase(bundle.getString("sett_sec_admin")) && passwordField.getText().isEmpty())
					{
						StringPair pair = (StringPair) accounts.get(userList.getSelectedIndex());
						pair.value = "";
						messageArea.setText(bundle.getString("sett_sec_disabled"));
						return;
					}
					
					// must meet password strength criteria
					else if (!passwordField.getText().matches(password))
					{
						messageArea.setText(bundle.getString("sett_sec_password_min"));
						return;
					}

					// usernameField is read-only in update mode, so the selected pair's key is
					// unchanged and only its hash is replaced.
					StringPair pair = (StringPair) accounts.get(userList.getSelectedIndex());
					pair.value = hashPassword(passwordField.getText(), salt);
					passwordField.setText("");
					messageArea.setText(bundle.getString("sett_sec_password_updated"));
				}
			});

			deleteButton = new JButton(bundle.getString("delete"));
			deleteButton.addActionListener(ev -> 		
			{
				int i = userList.getSelectedIndex();
				DefaultListModel model = (DefaultListModel) userList.getModel();
				
				// Removes index i from the model and accounts and the first equal name from
				// usernames, keeping all three aligned; the admin entry never gets here because
				// selecting it disables delete.
				if (i != -1)
				{
					usernames.remove(model.get(i));
					model.remove(i);
					accounts.remove(i);
					usernameField.setText("");
					passwordField.setText("");
				}				
			});
			
			deleteButton.setEnabled(false);
			buttons.add(saveButton);
			buttons.add(deleteButton);
			messageArea = new JTextArea();
			messageArea.setForeground(Color.RED);
			box.add(heading);
			box.add(row1);
			box.add(row3);
			box.add(row2);
			box.add(row4);
			box.add(buttons);
			box.add(messageArea);
		}
	}
	
	/**
	 * Generate salted hashcode for password
	 */
	static String hashPassword(String password, String salt)
	{
		// Returns null only if the SHA-1 algorithm is unavailable; the exception is printed, not
		// rethrown.
		String hashcode = null;
		
		try 
		{
			MessageDigest digest = MessageDigest.getInstance("SHA-1");
		    // Salt bytes go in before the password bytes, both in the platform default charset, so
		    // the digest covers salt followed by password.
		    digest.update(salt.getBytes());
		    byte[] bytes = digest.digest(password.getBytes());
			StringBuilder sb = new StringBuilder();
	
			for (byte b : bytes)
			{
				// Adding 0x100 forces three hex digits and substring(1) drops the leading 1,
				// giving two lowercase digits per byte: 0x0a becomes 266, "10a", then "0a"; -1
				// becomes 511, "1ff", then "ff". The 20-byte digest yields 40 characters.
				sb.append(Integer.toString((b & 0xff) + 0x100, 16).substring(1));
			}
		 
			hashcode = sb.toString();
		} 
		
		catch (NoSuchAlgorithmException ex) 
		{
			ex.printStackTrace();
		}
		
		return hashcode;
	}
	
	/**
	 * Copy all user names as a list
	 */
	private Collection collectUsernames()
	{
		// Keys are added in accounts order, which the list model's indexes depend on.
		Collection list = new ArrayList();

		for (StringPair pair : (ArrayList<StringPair>) accounts)
		{
			list.add(pair.key);
		}

		return list;
	}
	
	/**
	 * Create uniform label
	 */
	private static JLabel createLabel(String text)
	{
		JLabel label = new JLabel(text, SwingConstants.RIGHT);
		label.setFont(new Font("Tahoma", Font.PLAIN, 12));
		label.setPreferredSize(new Dimension(80, 20));
		return label;
	}

	/**
	 * Create uniform label
	 */
	private static JLabel createTitleLabel(String text)
	{
		JLabel label = new JLabel(text, SwingConstants.CENTER);
		label.setFont(new Font("Tahoma", Font.PLAIN, 12));
		return label;
	}
	
	/**
	 * Copy user details
	 */
	public final ArrayList copyAccounts()
	{
		// A new list of copy() results, so callers can add to or remove from it without affecting
		// accounts.
		ArrayList pairCopies = new ArrayList();
		
		for (StringPair pair : (ArrayList<StringPair>) accounts)
		{
			pairCopies.add(pair.copy());
		}
		
		return pairCopies;
	}
}
