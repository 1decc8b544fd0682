/*
 * Builds and shows a modal, resizable guide window holding a ContentPanel made from the given
 * file, with a localized title.
 */
package unnamed;

import java.awt.BorderLayout;
import java.io.File;

import javax.swing.JDialog;

public final class UserGuideDialog extends JDialog
{
    private ContentPanel guidePanel;

    public UserGuideDialog(File document)
    {
        super((JDialog) null);

        setIconImages(AudiogramUtil.getIcons());
        setBounds(50, 100, 900, 700);
        setTitle(AppConfig.getInstance().messages.getString("user_guide"));
        getContentPane().setLayout(new BorderLayout());

        addWindowListener(new DialogCloseListener(this));

        guidePanel = new ContentPanel(document);

        getContentPane().add(guidePanel, "Center");
        setModal(true);
        setResizable(true);
        // Closing works only through DialogCloseListener, which disposes the dialog.
        setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        setLocationRelativeTo(null);
        // Because the dialog is modal, this call blocks the constructor until the dialog is
        // disposed.
        setVisible(true);
    }

}
