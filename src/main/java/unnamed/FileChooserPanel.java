/*
 * Shows a labelled file chooser that is always visible and stores the user's approved choice in
 * selectedFile for the export button to read. The chooser opens in the working directory and lists
 * only .imp files. hideCancelButtons hides its cancel button, and its approve action forces an
 * .imp extension onto the chosen name.
 */
package unnamed;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.filechooser.FileNameExtensionFilter;

public final class FileChooserPanel extends JPanel {
   /**
    * Null until the first approval; each later approval replaces it.
    */
   File selectedFile = null;
  
   FileChooserPanel() {
      this.setBorder(BorderFactory.createLineBorder(Color.black));
      JLabel label = new JLabel(AppConfig.getInstance().messages.getString("export_file") + " ");
      label.setFont(new Font(label.getFont().getFontName(), label.getFont().getStyle(), label.getFont().getSize() + 3));
      label.setForeground(Color.black);
      this.add(label);
      String property = System.getProperty("user.dir");
      JFileChooser fileChooser;
      (fileChooser = new JFileChooser(property)).setBackground(Color.blue);
      hideCancelButtons(fileChooser);
      fileChooser.addActionListener((ActionEvent event) -> {
         // "ApproveSelection" is the value of JFileChooser.APPROVE_SELECTION; any other action
         // command leaves selectedFile unchanged.
         if(event.getActionCommand().equals("ApproveSelection")) {
            this.selectedFile = fileChooser.getSelectedFile();
            // The test ignores case, so report.IMP is kept as it is, while report becomes
            // report.imp in the same folder.
            if(!this.selectedFile.getName().toLowerCase().endsWith(".imp")) {
               String string = this.selectedFile.getAbsolutePath() + ".imp";
               this.selectedFile = new File(string);
            }
         }
      });
      this.add(fileChooser);
      fileChooser.setAcceptAllFileFilterUsed(false);
      fileChooser.setFileFilter(new FileNameExtensionFilter("*.imp", new String[] { "imp" }));
   }
  
   /**
    * Walks the component tree depth-first and hides every JButton whose text equals CANCEL in any
    * case. Other containers are searched recursively, but a JButton's own children are never
    * searched.
    */
   private static void hideCancelButtons(Container parent) {
      for (int componentCount = parent.getComponentCount(), i = 0; i < componentCount; ++i) {
         Component component;
         if((component = parent.getComponent(i)) instanceof JButton) {
            JButton cancelButton;
            if((cancelButton = (JButton)component).getText() != null) {
               if(cancelButton.getText().equalsIgnoreCase("CANCEL")) {
                  cancelButton.setVisible(false);
               }
            }
         } else if(component instanceof Container) {
            hideCancelButtons((Container)component);
         }
      }
   }
}
