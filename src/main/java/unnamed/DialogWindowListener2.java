package unnamed;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

// listens for when the patient selection dialog is closed
final class DialogWindowListener2 extends WindowAdapter {
   private PatientSelectDialog dialog;

   DialogWindowListener2(PatientSelectDialog patientSelectDialog) {
      this.dialog = patientSelectDialog;
   }

   /**
    * Sends the window's close box through closeDialog so the startup dialog reopens when required.
    */
   @Override
   public final void windowClosing(WindowEvent event) {
      this.dialog.closeDialog();
   }
}
