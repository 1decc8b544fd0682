/*
 * Disposes the patient manager dialog when its close box is pressed, because that dialog is set to
 * do nothing on close by itself.
 */
package unnamed;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class ManagerWindowListener extends WindowAdapter {
   private PatientManagerDialog dialog;
  
   ManagerWindowListener(PatientManagerDialog patientManagerDialog) {
      this.dialog = patientManagerDialog;
   }
  
   @Override
   public final void windowClosing(WindowEvent event) {
      this.dialog.dispose();
   }
}
