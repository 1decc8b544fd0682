package unnamed;

import java.awt.Dimension;

import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.JSlider;

/**
 * Represents a slider with a small image as its label.
 */
public final class LabeledSlider extends JPanel {

    public final JSlider slider;

    /**
     * Creates a slider with its caption icon. The lowest value is 10.
     *
     * @param icon  the image of the label
     * @param max   the highest value
     * @param value the initial value
     */
    public LabeledSlider(String icon, int max, int value) {
        super();
        setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
        setMaximumSize(new Dimension(150, 30));
        add(new ImagePanel(icon));
        // max must be at least 10 and value between 10 and max, or JSlider throws
        // IllegalArgumentException.
        slider = new JSlider(10, max, value);
        slider.setPreferredSize(new Dimension(120, 30));
        add(slider);

        slider.setFocusable(false);
    }

    @Override
    public final void setEnabled(boolean b) {
        // Only the slider is enabled or disabled; the panel and its icon keep their state.
        slider.setEnabled(b);
    }
}
