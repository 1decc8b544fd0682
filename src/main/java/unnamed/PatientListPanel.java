/*
 * Shows the patient list and reruns the search on demand. Each search loads every patient from the
 * database, keeps those whose last or first name starts with the search text, sorts them and fills
 * the JList with formatted names. The patients field stays in the same order as the list rows, so
 * selection indexes map directly onto it. The constructor runs an empty last-name-first search,
 * which lists everyone.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Color;
import java.util.ArrayList;
import java.util.Collections;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.ListSelectionModel;

public final class PatientListPanel
	extends JPanel
{
//	-------------------------------------------------------------------------
//	Fields
//	-------------------------------------------------------------------------
	
	ArrayList patients;
	final PatientBrowserDialog dialog;
	final JList patientList;
	private DefaultListModel listModel;
	
//	-------------------------------------------------------------------------
//	Constructors
	
	public PatientListPanel(PatientBrowserDialog dialog)
	{
		this.dialog = dialog;
		setLayout(new BorderLayout());
		setBackground(Color.white);
					
		patientList = new JList();
		patientList.setAlignmentX(2.0f);
		patientList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		patientList.addListSelectionListener(new PatientSelectionListener(this));
		
		add(patientList);
		
		search("", true);
	}
	
//	-------------------------------------------------------------------------
//	Methods
	
	private static String formatPatient(Patient3 p, boolean lastNameFirst)
	{
		if (lastNameFirst)
			return p.lastName + ' ' + p.firstName;
		
		return p.firstName + ' ' + p.lastName; 
	}
	
	final void search(String searchString, boolean lastNameFirst)
	{
		try
		{
			patients = PatientDatabase.getAllPatients();
			// Filtering, then sorting, then filling keeps patients and the list rows
			// index-aligned, and the selection listener relies on that alignment.
			patients = filterPatients(searchString, patients, lastNameFirst);
			patients = sortPatients(patients, lastNameFirst);
			fillList(patients, lastNameFirst);
		}
		catch (Exception e)
		{
			JOptionPane.showMessageDialog(null, e.getMessage(), AppConfig.getInstance().messages.getString("error"), JOptionPane.ERROR_MESSAGE);
		}
	}
	
	static ArrayList filterPatients(String searchString, ArrayList patients, boolean lastNameFirst)
	{
		// Null or empty text returns the input list itself. Otherwise matching is a
		// case-insensitive prefix test on the name field that the sort mode uses, e.g. "sm" in
		// last-name mode keeps last names starting with SM.
		if (searchString != null && !searchString.isEmpty())
		{
			final ArrayList<Patient3> filteredPatients = new ArrayList();
			
			for (Patient3 p : (ArrayList<Patient3>) patients)
			{
				if (lastNameFirst)
				{
					if (p.lastName.toUpperCase().startsWith(searchString.toUpperCase()))
						filteredPatients.add(p);
				}
				else
				{
					if (p.firstName.toUpperCase().startsWith(searchString.toUpperCase()))
						filteredPatients.add(p);
				}
			}
			
			return filteredPatients;
		}
		
		return patients;
	}
	
	private static ArrayList sortPatients(ArrayList patients, boolean lastNameFirst)
	{
		if (lastNameFirst)
			Collections.sort(patients, new LastNameComparator());
		else
			Collections.sort(patients, new FirstNameComparator());

		return patients;
	}

	private void fillList(ArrayList patients, boolean lastNameFirst)
	{
		// A fresh model per search replaces all rows at once, and setting it on the JList also
		// drops the current selection.
		listModel = new DefaultListModel();
		
		for (Patient3 p : (ArrayList<Patient3>) patients)
			listModel.addElement(formatPatient(p, lastNameFirst));
                
		patientList.setModel(listModel);
	}
}
