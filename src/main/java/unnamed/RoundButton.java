package unnamed;

import java.awt.Dimension;
import java.awt.Font;

import javax.swing.JButton;

/**
 * Represents a button with rounded edges, UI colors, a special font and not focusable.
 */
public final class RoundButton extends JButton {

    /**
     * Whether the button is highlighted and hence in a different color.
     */
    public boolean highlighted;

    /**
     * name is a message key looked up in the bundle, not the shown text; spaceY is used as the
     * font point size.
     */
    public RoundButton(String name, int width, int height, int spaceY) {
        super(AppConfig.getInstance().messages.getString(name));

        Dimension d;
        // Preferred and maximum size share one object, so box layouts keep the button at exactly
        // this size.
        setPreferredSize(d = new Dimension(width, height));
        setMaximumSize(d);

        // The rounded shape only appears under look and feels that read this client property.
        this.putClientProperty("JButton.buttonType", "roundRect");
        setHighlighted(false);
        setForeground(UiConstants.lightColor);
        setFont(new Font("Segoe", Font.BOLD, spaceY));
        this.setFocusable(false);
    }

    public RoundButton(String name, int width, int height) {
        // 14 is the default font size.
        this(name, width, height, 14);
    }

    /**
     * Highlights or unhighlights this button by changing its background color.
     *
     * @param value {@code true} to highlight this button, {@code false} to unhighlight it
     */
    public final void setHighlighted(boolean value) {
        highlighted = value;
        setBackground(value ? UiConstants.purpleColor : UiConstants.blueColor);
    }
}
