/*
 * Callbacks from ReportPanel: generate with the selected tests' labels, or close.
 */
package unnamed;

import java.util.ArrayList;

public interface ReportListener2 {
    void onGenerate(final ArrayList selectedTests);
    
    void onClose();
}
