/*
 * Builds a button labelled with the bundle text for a key, asking layouts for a fixed pixel size.
 */
package unnamed;

import java.awt.Dimension;

import javax.swing.JButton;

/**
 * Button whose text comes from the message bundle, with a fixed preferred size.
 */
public final class ActionButton extends JButton {
    public ActionButton(String key, int width, int height) {
        // ResourceBundle.getString throws MissingResourceException for an unknown key, so a wrong
        // key fails construction.
        super(AppConfig.getInstance().messages.getString(key));
        setPreferredSize(new Dimension(width, height));
    }
}
