/*
 * Builds a white panel filled by one bold import button with Alt+C as its mnemonic, whose
 * ImportButtonListener performs the import; saveTests is the helper that listener calls to store a
 * patient's tests.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.event.KeyEvent;
import java.io.IOException;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JPanel;

/*
Panel holding the import button; also saves the tests of an imported patient
 */
public final class ImportButtonPanel extends JPanel {

    final PatientManagerDialog context;

    public ImportButtonPanel(PatientManagerDialog context) {
        this.context = context;
        this.setLayout(new BorderLayout());
        this.setBackground(Color.white);

        ResourceBundle bundle = AppConfig.getInstance().messages;

        JButton btnImport;
        btnImport = new JButton(bundle.getString("menu_import"));
        btnImport.setFont(new Font("Tahoma", Font.BOLD, 18));
        btnImport.setMnemonic(KeyEvent.VK_C);// Alt + C 
        add(btnImport, BorderLayout.CENTER);

        ImportButtonListener importListener = new ImportButtonListener(this, bundle);
        btnImport.addActionListener(importListener);
    }

    /**
     * Inserts each test in list order under newPatient3.id as it is at call time, so the caller
     * sets the id first; the first exception propagates and ends the loop.
     */
    public static void saveTests(Patient3 newPatient3) throws IOException, SQLException {
        Iterator itr = newPatient3.tests.iterator();
	    while (itr.hasNext()) {
                Patient2 p =(Patient2) itr.next(); 
                PatientDatabase.insertPatientTest(p, newPatient3.id);
        }
    }

}
