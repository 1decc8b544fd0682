/*
 * Window listener that disposes the report dialog when the user asks to close its window.
 */
package unnamed;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class ReportWindowAdapter extends WindowAdapter {
   private ReportDialog2 dialog;

   ReportWindowAdapter(ReportDialog2 dialog) {
      this.dialog = dialog;
   }

   @Override
   public final void windowClosing(WindowEvent event) {
      this.dialog.dispose();
   }
}
