/*
 * Panel in the given background color that holds one label with the given text.
 */
package unnamed;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.JPanel;

public final class LabelPanel2 extends JPanel {

  public LabelPanel2(String str, Color color) {
    this.setBackground(color);

    this.setLayout(new FlowLayout());

    final JLabel label = new JLabel(str);
    final Font textFont = label.getFont();
    // OR-ing the style with 1 adds bold, and the size grows by 12 points.
    label.setFont(new Font(textFont.getFontName(), textFont.getStyle() | 1, textFont.getSize() + 12));

    this.add(label);
  }
}
