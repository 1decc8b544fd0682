/*
 * Shows a combo box of the installed font families above a preview label drawn in the chosen
 * family and the heading colour. FontSelectionListener writes each newly selected family into
 * fontName and redraws the preview through createFont, and FontSettingsDialog reads fontName when
 * saving.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GraphicsEnvironment;

import javax.swing.Box;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

public final class FontPanel extends JPanel {

    String fontName;
    private Color headingColor;
    /**
     * The label's default font, kept so every preview size is computed from it rather than from an
     * already enlarged font.
     */
    private final Font baseFont;
    final JLabel previewLabel;
    private Box contentBox;

    public FontPanel(final String fontName, final Color headingColor) {
        final GraphicsEnvironment graphicsEnvironment;
        final String[] fontList;
        final JComboBox fontBox;
        JPanel panel;

        graphicsEnvironment = GraphicsEnvironment.getLocalGraphicsEnvironment();
        fontList = graphicsEnvironment.getAvailableFontFamilyNames();
        this.setLayout(new BorderLayout());
        this.setBackground(Color.white);
        this.fontName = fontName;
        this.headingColor = headingColor;
        this.contentBox = Box.createVerticalBox();
        this.add(contentBox, BorderLayout.NORTH);
        contentBox.setBackground(Color.white);
        contentBox.add(Box.createRigidArea(new Dimension(1, 10)));

        final Color color;
        color = this.getBackground();

        panel = new JPanel();

        fontBox = new JComboBox(fontList);
        // Set before the listener is attached, so the initial selection does not trigger a preview
        // update; a name that is not among the installed families leaves the combo box's current
        // selection as it is.
        fontBox.setSelectedItem(this.fontName);
        panel.add(fontBox);
        fontBox.addItemListener(new FontSelectionListener(this));
        panel.setBackground(Color.white);
        contentBox.add(panel);

        contentBox.add(Box.createRigidArea(new Dimension(1, 20)));
        panel = new JPanel();
        previewLabel = new JLabel(AppConfig.getInstance().messages.getString("sett_report_heading_font"));
        // Must be read before the next line replaces the label's font, and before any call to
        // createFont, which depends on it.
        baseFont = previewLabel.getFont();
        previewLabel.setFont(createFont(this.fontName));
        previewLabel.setForeground(this.headingColor);
        panel.add(previewLabel);

        panel.setBackground(Color.white);
        contentBox.add(panel);

    }

    /**
     * Keeps the base style and adds 5 points; for example, a 12-point base font gives a 17-point
     * preview in the given family.
     */
    public final Font createFont(String fontName) {
        return (new Font(fontName, (baseFont).getStyle(), ((baseFont).getSize()) + 5));
    }
}
