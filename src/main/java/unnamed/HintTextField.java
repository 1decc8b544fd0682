/*
 * Paints a caller-supplied hint while the text field is empty, using an averaged hint color and a
 * half-font-height baseline. Both cached values are refreshed by the color and font setters before
 * painting needs them. Focus handling goes through TextHintFocusListener, which opens the
 * on-screen keyboard. setHint stores a new hint and repaints only when the value actually differs.
 */
package unnamed;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;

import javax.swing.JTextField;

public final class HintTextField extends JTextField {

    private String hint;
    private Color hintColor;
    private int hintBaseline;

    public HintTextField() {
        // Starts with empty text and no hint.
        this("");
    }

    public HintTextField(String text) {

        super(text);
        // Opens the on-screen keyboard on first focus gain
        addFocusListener(new TextHintFocusListener());

    }

    @Override
    protected void paintComponent(Graphics graphics) {

        super.paintComponent(graphics);
        if (!getText().isEmpty()) {
            return;
        }
        if (!hint.isEmpty()) {
            Graphics2D g = (Graphics2D) graphics;
            g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
            g.setColor(hintColor);
            Insets in = getInsets();
            g.drawString(hint, in.left, getHeight() / 2 + hintBaseline - in.top);
        }

    }

    @Override
    public void setBackground(Color bgColor) {

        // Blends the new background with the current foreground before delegating. The result
        // matches blending after the call, because the new value is passed in directly.
        blendHintColor(bgColor, getForeground());
        super.setBackground(bgColor);

    }

    @Override
    public void setForeground(Color fgColor) {

        blendHintColor(getBackground(), fgColor);
        super.setForeground(fgColor);

    }

    @Override
    public void setFont(Font font) {

        // Metrics are taken from the incoming font, so computing before super.setFont still
        // reflects the new font.
        hintBaseline = getFontMetrics(font).getHeight() / 2;
        super.setFont(font);

    }

    /**
     * Sets the hint for this text field.
     */
    public void setHint(String hintText) {

        // Repaints only when the hint changes. hintText must be non-null, since equals is called
        // on it.
        if (!hintText.equals(hint)) {
            hint = hintText;
            repaint();
        }

    }

    private void blendHintColor(Color bgColor, Color fgColor) {

        if (fgColor != null && bgColor != null) {
            // Averages each ARGB channel of foreground and background. The 0xFE mask keeps the
            // halved bytes from carrying into each other.
            int hintRGB = ((fgColor.getRGB() & 0xFEFEFEFE) >>> 1);
            hintRGB += ((bgColor.getRGB() & 0xFEFEFEFE) >>> 1);
            hintColor = new Color(hintRGB, true);
        }

    }

}
