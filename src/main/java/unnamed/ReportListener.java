package unnamed;

/**
 * Callback for the ReportControls buttons.
 */
public interface ReportListener {
    /**
     * Close: ends the report dialog.
     */
    void onClose();

    /**
     * Setup: goes back from the generated report to the setup panel.
     */
    void showReportView();
}
