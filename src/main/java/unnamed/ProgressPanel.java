/*
 * Builds the restore dialog's body: an embedded file chooser filtered to .txt files, and a
 * progress bar running from 0 to 100. Approving a file stores it in selectedFile and enables the
 * dialog's restore button. The restore routine later reads selectedFile, sets maxSteps and reports
 * step numbers through setProgress, which scales them to a percentage.
 */
package unnamed;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.io.File;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.filechooser.FileNameExtensionFilter;

public final class ProgressPanel extends JPanel
{
    /**
     * Step count that maps to 100%; the restore code overwrites the default of 15 before it
     * reports progress.
     */
    int maxSteps;
    private JProgressBar progressBar;
    File selectedFile;
    
    public ProgressPanel(final RestoreDialog dialog) {
        this.maxSteps = 15;
        this.selectedFile = null;
        this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        this.add(Box.createRigidArea(new Dimension(10, 20)));
        final JPanel fcPanel = new JPanel();
        this.add(fcPanel);
        final String dir = System.getProperty("user.dir");
        final JFileChooser fc;
        (fc = new JFileChooser(dir)).addChoosableFileFilter(new FileNameExtensionFilter("*.txt", "txt"));
        // Hides the chooser's own Cancel button, searched recursively through its child
        // components, so only its approve action remains.
        hideCancelButtons(fc);
        fc.addActionListener(e -> {
            // Only an approved selection enables restore; any other action command from the
            // chooser is ignored.
            if (e.getActionCommand().equals("ApproveSelection")) {
                dialog.restoreButton.setEnabled(true);
                this.selectedFile = fc.getSelectedFile();
            }
        });
        fcPanel.add(fc);
        this.add(Box.createRigidArea(new Dimension(10, 20)));
        final JPanel barPanel = new JPanel();
        this.add(barPanel);
        (this.progressBar = new JProgressBar(0, 100)).setBounds(40, 40, 110, 30);
        this.progressBar.setValue(0);
        barPanel.add(this.progressBar);
    }
    
    public final void setProgress(final int progress) {
        if (progress <= this.maxSteps) {
            // Integer percentage: with maxSteps 12, step 3 gives 300 / 12 = 25. Steps above
            // maxSteps are ignored.
            final int prog = progress * 100 / this.maxSteps;
            this.progressBar.setValue(prog);
        }
    }
    
    private static void hideCancelButtons(final Container container) {
        for (int count = container.getComponentCount(), i = 0; i < count; ++i) {
            final Component comp;
            // JButton is tested first, so a button's own children are never searched.
            if ((comp = container.getComponent(i)) instanceof JButton) {
                final JButton jbTemp;
                if ((jbTemp = (JButton)comp).getText() != null && jbTemp.getText().equalsIgnoreCase("CANCEL")) {
                    jbTemp.setVisible(false);
                }
            }
            else if (comp instanceof Container) {
                hideCancelButtons((Container)comp);
            }
        }
    }
}
