package unnamed;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;

import javax.swing.BoxLayout;
import javax.swing.JPanel;

/*
Panel that stacks the import file chooser{FileChooserPanel2} above the patient browser{PatientBrowserPanel}
*/
public final class ImportSidebarPanel extends JPanel {

    private FileChooserPanel2 fileChooserPanel;
    final PatientBrowserPanel patientPanel;

    public ImportSidebarPanel(PatientManagerDialog owner) {
        this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));//Vertical layout

        fileChooserPanel = new FileChooserPanel2(owner);//Create the file chooser panel
        // Fixed preferred size gives the chooser room above the browser.
        fileChooserPanel.setPreferredSize(new Dimension(250, 400));
        // BoxLayout ignores this constraint; the chooser is on top only because it is added first.
        add(fileChooserPanel, BorderLayout.NORTH);//Add the file chooser at the top of the panel

        patientPanel = new PatientBrowserPanel(owner);// Create the patient browser panel
        patientPanel.setBackground(Color.red); // Set the background of the panel
        add(patientPanel, BorderLayout.CENTER);//Add the patient browser below the file chooser
    }
}
