/*
 * Paints a localized hint, read from AppConfig's messages under login_password, inside the
 * password field while it holds no characters. Whenever either color is set, the hint color is
 * recomputed as the per-channel average of foreground and background. The baseline offset is
 * recomputed whenever the font changes. paintComponent only reads these cached values.
 */
package unnamed;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;

import javax.swing.JPasswordField;

public final class HintPasswordField extends JPasswordField {

    private Color hintColor;
    String hint = AppConfig.getInstance().messages.getString("login_password");
    private int hintBaseline;

    public HintPasswordField() {
        // Opens the on-screen keyboard on first focus gain
        addFocusListener(new PasswordHintFocusListener());
    }

    @Override
    protected void paintComponent(Graphics graphics) {

        super.paintComponent(graphics);

        // Converts to a String only to test for emptiness, so any typed character suppresses the
        // hint.
        char[] pwd = getPassword();
        String pwdString = String.valueOf(pwd);
        if (!pwdString.isEmpty()) {
            return;
        }
        if (!hint.isEmpty()) {
            Graphics2D g = (Graphics2D) graphics;
            g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
            g.setColor(hintColor);
            Insets in = getInsets();
            // Centres the text vertically: half the field height plus half the font height, less
            // the top inset. A 30-pixel field with a 16-pixel font height and top inset 2 draws at
            // y = 15 + 8 - 2 = 21.
            g.drawString(hint, in.left, getHeight() / 2 + hintBaseline - in.top);
        }

    }

    @Override
    public void setBackground(Color bgColor) {

        super.setBackground(bgColor);
        blendHintColor(bgColor, getForeground());

    }

    @Override
    public void setForeground(Color fgColor) {

        super.setForeground(fgColor);
        blendHintColor(getBackground(), fgColor);

    }

    @Override
    public void setFont(Font font) {

        super.setFont(font);
        hintBaseline = getFontMetrics(font).getHeight() / 2;

    }

    private void blendHintColor(Color bgColor, Color fgColor) {

        // hintColor stays unset until both colors are non-null.
        if (fgColor != null && bgColor != null) {
            // Masking with 0xFEFEFEFE clears each byte's low bit, so the shift halves every
            // channel without spilling into its neighbor. Summing the halves averages the two
            // colors, alpha included: black 0xFF000000 and white 0xFFFFFFFF give 0x7F000000 +
            // 0x7F7F7F7F = 0xFE7F7F7F.
            int hintRGB = ((fgColor.getRGB() & 0xFEFEFEFE) >>> 1);
            hintRGB += ((bgColor.getRGB() & 0xFEFEFEFE) >>> 1);
            hintColor = new Color(hintRGB, true);
        }

    }

}
