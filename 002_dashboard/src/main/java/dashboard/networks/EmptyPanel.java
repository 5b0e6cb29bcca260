package dashboard.networks;

import java.awt.Color;
import java.awt.Dimension;

import javax.swing.JPanel;

/**
 * An empty spacer of the given size in pixels (as width or height, whichever the layout uses),
 * in the given background colour.
 */
public class EmptyPanel extends JPanel {

    public EmptyPanel(int size, Color color) {
        setOpaque(true);
        setBackground(color);
        setPreferredSize(new Dimension(size, size));
        setMinimumSize(new Dimension(size, size));
    }
}
