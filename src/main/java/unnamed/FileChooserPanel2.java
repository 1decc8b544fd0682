/*
 * Shows an import panel whose file chooser, limited to .imp files and with its cancel button
 * hidden, reads the approved file into a list of Patient3 records and passes that list to the
 * owning dialog's patient list panel. Each record starts at a header line; the line right after it
 * holds the patient's fields, and each later line up to the next header holds one test. Parsing
 * runs inside the approval event, with the reader closed by try-with-resources. Any exception
 * shows an error dialog after listing the patients completed so far.
 */
package unnamed;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.filechooser.FileNameExtensionFilter;

public final class FileChooserPanel2 extends JPanel{
    /**
     * The owning dialog; only its leftPanel.patientListPanel is used, to show the imported
     * patients.
     */
    private PatientManagerDialog context;
    
    FileChooserPanel2(PatientManagerDialog owner){
        context=owner;
        
        this.setBorder(BorderFactory.createLineBorder(Color.black));
        
        ResourceBundle bundle=AppConfig.getInstance().messages;
        
        JLabel title;
        title = new JLabel(bundle.getString("import_file") + " ");
        title.setForeground(Color.black);
        title.setFont(new Font(title.getFont().getFontName(), title.getFont().getStyle(), title.getFont().getSize() + 3));
        this.add(title);
        
        String curDir = System.getProperty("user.dir");//Get the current directory
        JFileChooser filechooser;
        // Starts browsing in the process's working directory.
        filechooser=new JFileChooser(curDir);//Create a file chooser with the current directory
	filechooser.setBackground(Color.blue);
        // Runs once on the freshly built chooser, before it is added to the panel.
        disableCancelButtons(filechooser);
	
        filechooser.addActionListener(event->{
            // Only approval is handled; any other command does nothing.
            if(event.getActionCommand().equals("ApproveSelection")){
                File file = filechooser.getSelectedFile();
		ResourceBundle resources =bundle;
                File importFile=file;
                FileChooserPanel2 patientManager =this;
                ArrayList patients =new ArrayList<Patient3>();
 		try (FileReader fileReader = new FileReader(importFile);
			BufferedReader bufferedReader = new BufferedReader(fileReader)) {
			// pat_row is 1 only on the line right after a header, so exactly one patient line is
			// read per record.
			int pat_row = 0;
			Patient3 newPatient3 =null;
			String line;
			while ((line = bufferedReader.readLine()) != null) {
                            if (line.equalsIgnoreCase("AURIS PATIENT RECORD")) {//Search for tag with value:"Auris Patient Record"                           
                                // A patient is added to the list only when the next header
                                // arrives; the last one is added after the loop.
                                if (newPatient3 != null) {
                                    patients.add(newPatient3);
                                }
                                newPatient3  = new Patient3(); 
                                pat_row = 1;	
                            }else
				if (pat_row == 1) {
                                    Patient3 patient = newPatient3;
                                    String patientString = line;
                                    // The whole "$&%" is the separator (a read line holds no line
                                    // break to stand for it), so a single $, & or % stays in its
                                    // field. Empty fields between separators are skipped, shifting
                                    // later fields. An empty value must be written as "null".
                                    StringTokenizer tokenizer = new StringTokenizer(patientString.replace("$&%", "\n"), "\n");
                                    // Ten fields in order: id, last name, first name, birth date,
                                    // gender, street, suburb, telephone, email, tinnitus. Too few
                                    // throws; a non-numeric id or age group throws; extra tokens
                                    // are ignored.
                                    patient.id = Integer.parseInt(tokenizer.nextToken().trim());
                                    patient.lastName  = toNullableString(tokenizer.nextToken());
                                    patient.firstName = toNullableString(tokenizer.nextToken());
                                    patient.dateOfBirth =  toNullableString(tokenizer.nextToken());
                                    patient.gender = Integer.parseInt(tokenizer.nextToken().trim());
                                    patient.addressLine1 = toNullableString(tokenizer.nextToken());
                                    patient.suburb =  toNullableString(tokenizer.nextToken());
                                    patient.telephone =  toNullableString(tokenizer.nextToken());
                                    patient.email =  toNullableString(tokenizer.nextToken());
                                    // Any value other than "true", in any case, gives no tinnitus.
                                    patient.tinnitus = tokenizer.nextToken().trim().equalsIgnoreCase("true");
                                    pat_row = 0;
				}else{
                                    // A test line met before any header has no patient, so
                                    // patient.tests.add throws and the import stops.
                                    Patient3 patient = newPatient3;
                                    String patientString = line;
                                    Patient2 test = new Patient2();
                                    // Unlike the patient line, each of $, & and % alone is a
                                    // separator here and runs of them count as one, so empty
                                    // fields are skipped. Seventeen fields are read in order: sort
                                    // key, six audiometry, six speech, two high-frequency and two
                                    // automatic series; too few throws.
                                    StringTokenizer tokenizer = new StringTokenizer(patientString, "$&%");
                                    
                                    test.sortKey =  toNullableString(tokenizer.nextToken());
                                    // Within each group the calls come in pairs differing only in
                                    // the second argument, 1 then 2; a field written as null
                                    // passes null to parseSeries.
                                    test.audiometryTests[0] = AudiogramUtil.parseSeries(toNullableString(tokenizer.nextToken()), 1, 1);
                                    test.audiometryTests[1] = AudiogramUtil.parseSeries(toNullableString(tokenizer.nextToken()), 2, 1);
                                    test.audiometryTests[2] = AudiogramUtil.parseSeries(toNullableString(tokenizer.nextToken()), 1, 3);
                                    test.audiometryTests[3] = AudiogramUtil.parseSeries(toNullableString(tokenizer.nextToken()), 2, 3);
                                    test.audiometryTests[4] = AudiogramUtil.parseSeries(toNullableString(tokenizer.nextToken()), 1, 2);
                                    test.audiometryTests[5] = AudiogramUtil.parseSeries(toNullableString(tokenizer.nextToken()), 2, 2);
                                    
                                    test.speechTests[0] = AudiogramUtil.parseSeries(toNullableString(tokenizer.nextToken()), 1, 1);
                                    test.speechTests[1] = AudiogramUtil.parseSeries(toNullableString(tokenizer.nextToken()), 2, 1);
                                    test.speechTests[2] = AudiogramUtil.parseSeries(toNullableString(tokenizer.nextToken()), 1, 3);
                                    test.speechTests[3] = AudiogramUtil.parseSeries(toNullableString(tokenizer.nextToken()), 2, 3);
                                    test.speechTests[4] = AudiogramUtil.parseSeries(toNullableString(tokenizer.nextToken()), 1, 2);
                                    test.speechTests[5] = AudiogramUtil.parseSeries(toNullableString(tokenizer.nextToken()), 2, 2);
                                    
                                    test.highFrequencyTests[0] = AudiogramUtil.parseSeries(toNullableString(tokenizer.nextToken()), 1, 1);
                                    test.highFrequencyTests[1] = AudiogramUtil.parseSeries(toNullableString(tokenizer.nextToken()), 2, 1);
                                    test.autoTests[0] = AudiogramUtil.parseSeries(toNullableString(tokenizer.nextToken()), 1, 1);
                                    test.autoTests[1] = AudiogramUtil.parseSeries(toNullableString(tokenizer.nextToken()), 2, 1);
                                    patient.tests.add(test);
				}
			}
			if (newPatient3 != null){//add last
                            patients.add(newPatient3);
                        }
                        
			patientManager.context.leftPanel.patientListPanel.setPatients(patients);//show patients
		} catch (Exception e) {//on error
			// The patient being built when the error struck is not in this list, since patients
			// are only added at the next header or at the end.
			patientManager.context.leftPanel.patientListPanel.setPatients(patients);//show patients
			JOptionPane.showMessageDialog(null, resources.getString("import_fail"), resources.getString("error"), JOptionPane.ERROR_MESSAGE);
		}
            }
	});
        this.add(filechooser);                             
        // Only .imp files are offered; the accept-all filter is removed.
        filechooser.setAcceptAllFileFilterUsed(false);
        filechooser.setFileFilter(new FileNameExtensionFilter("*.imp", "imp"));
    }
    
    
    /**
     * Walks the component tree depth-first, hiding every button whose text is cancel in any letter
     * case; other containers are searched recursively, buttons are not.
     */
    private static void disableCancelButtons(Container container){
        for (int i = 0; i < container.getComponentCount(); i++) {
            Component c;
            if ((c = container.getComponent(i)) instanceof JButton) {
                JButton btn;
                if ((btn = ((JButton) c)).getText() != null && btn.getText().equalsIgnoreCase("CANCEL")) {
                    btn.setVisible(false);
                }
            } else {
                if (c instanceof Container) {
                    disableCancelButtons((Container) c);
                }
            }
        }
    }
    
    /**
     * Trims the token; null in any letter case becomes a Java null and anything else is returned
     * trimmed, so a blank token becomes an empty string.
     */
    private static String toNullableString(String s){
        String s1;
        if((s1 = s.trim()).equalsIgnoreCase("null")){
		return null;
	}else{
		return s1;
	}    
    }

}
