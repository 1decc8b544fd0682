package unnamed;

import java.awt.BorderLayout;
import java.awt.Color;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListSelectionModel;

/*
Display a scrollable list of patient (first + last name) using JList, 
allows user to select multiple patients.
*/
public final class PatientListPanel3 extends JPanel {

    final PatientManagerDialog context;// Reference to the parent dialog
    private JList list;// Displays the patient names in a scrollable list
    private DefaultListModel model;  // Model of the patient list
    /**
     * The import button reads this field directly, so it always holds the list last passed to
     * setPatients.
     */
    ArrayList patients =new ArrayList(); // Currently loaded list (Patient3 arraylist)
    public PatientListPanel3(PatientManagerDialog context) {
        this.context = context;
        setLayout(new BorderLayout());
        setBackground(Color.white);

        list = new JList();
        list.setAlignmentX((float) 2.0);
        list.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        add(list);
    }

    /**
     * Builds a new model instead of editing the old one, so the previous selection is lost.
     * Elements must be Patient3. Order is kept as given; only the name order changes, e.g. "Smith
     * John" versus "John Smith".
     */
    public final void setPatients(ArrayList patients, boolean isSortedByLastName) {
        this.patients = patients;
        this.model = new DefaultListModel();
        Iterator it = patients.iterator();
        while (it.hasNext()) {
            Patient3 patient = (Patient3) it.next();
            model.addElement(isSortedByLastName ? (patient.lastName + " " + patient.firstName) : (patient.firstName + " " + patient.lastName));
        }
        this.list.setModel(this.model);
    }
}
