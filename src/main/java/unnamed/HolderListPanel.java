/*
 * Column with a shutter control on top and a scrollable, newest-first list of stored pictures
 * below. Shutter presses and picture selections are forwarded to captureListener.
 */
package unnamed;

import evertone.tests.otoscope.OtoscopeHolder;

import java.awt.BorderLayout;

import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.EmptyBorder;

public final class HolderListPanel extends JPanel {
    private final JPanel holderList;
    /**
     * Receives restartPreview from the shutter and onImageCaptured from list entries; it is null
     * until the owner sets it.
     */
    CaptureListener captureListener;

    public HolderListPanel() {
        setLayout(new BorderLayout());
        setBorder(new EmptyBorder(0, 0, 0, 0));

        JPanel captureButtonPanel = new JPanel();
        captureButtonPanel.setLayout(new BoxLayout(captureButtonPanel, BoxLayout.Y_AXIS));
        captureButtonPanel.setBorder(new EmptyBorder(0, 0, 5, 12));

        ShutterPanel shutterPanel = new ShutterPanel();
        shutterPanel.shutterListener = () -> {
            if (captureListener != null) captureListener.restartPreview();
        };
        captureButtonPanel.add(shutterPanel);

        add(captureButtonPanel, BorderLayout.NORTH);

        holderList = new JPanel();
        holderList.setLayout(new BoxLayout(holderList, BoxLayout.Y_AXIS));

        JPanel listPanel = new JPanel();
        listPanel.setLayout(new BorderLayout());
        listPanel.add(holderList, BorderLayout.NORTH);

        JScrollPane scrollPane = new JScrollPane(listPanel);
        scrollPane.setBorder(new EmptyBorder(0, 0, 0, 0));
        scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
        add(scrollPane, BorderLayout.CENTER);

        // Loads pictures already in the registry. captureListener is still null here, but it is
        // read only inside the lambdas when they fire.
        for (OtoscopeHolder holder : AppState.testRegistry.notes) addHolder(holder);
    }

    public final void addHolder(OtoscopeHolder holder) {
        OtoscopeView view = new OtoscopeView(holderList, holder);
        // Selecting an entry reports its image with the holder's channel; captureListener is
        // dereferenced without a check, so it must be set by then.
        view.listener = image -> captureListener.onImageCaptured(image, holder.channel);
        // Index 0 puts the newest picture at the top.
        holderList.add(view, 0);
        holderList.revalidate();
        holderList.repaint();
    }
}
