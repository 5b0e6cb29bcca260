package jfree;

import java.awt.Color;
import java.util.ArrayList;

/**
 * Fixed palette of 216 colors: the same 36-color block is added six times, so index i and index i
 * + 36 give the same color.
 */
public class ChartColors {
    
    ArrayList<Color> rgbColors;
    int numColors = 0;
    
    boolean valid = false;
    
    /**
     * constructor
     */
    public ChartColors() {
        // A capacity of 256 holds all 216 entries without the list having to grow.
        rgbColors = new ArrayList<>(256);
        createRgbColorsArray();
        // This is set only after the list is filled. Before that, getChartColor answers black
        // instead of a palette entry.
        valid = true;
    }
    
    /**
     * return a chart color value. If the index passed in is not less than the number of values, return grey
     *
     * @param index
     * @return Color
     */
    public Color getChartColor(int index) {
        // return a chart color value. If the index passed in is not less than the number of values, return grey
        Color c = new Color(128, 128, 128);
        if (valid == true) {
            // Only the upper bound is checked, so callers must pass a non-negative index. An index
            // of 216 or more gets grey (128, 128, 128).
            if (index < numColors) {
                c = rgbColors.get(index);
            }
        } else {
            System.out.println("ChartColors - values being retrieved before valid !!!!!!!");
            c = new Color(0, 0, 0);
        }
        
        return c;
    }
    
    /**
     * format the color value as a string and return it. Used to see rgb values for debug.
     *
     * @param index
     * @return String
     */
    public String getChartColorValues(int index) {
        // return info about a chart color value
        String cd = "";
        Color c = new Color(128, 128, 128);
        if (index < numColors) {
            c = rgbColors.get(index);
            // For index 5 this gives "color   5 = R 249 - G 000 - B 249".
            cd = String.format("color %3d = R %03d - G %03d - B %03d", index, c.getRed(), c.getGreen(), c.getBlue());
        } else {
            cd = "index " + index + " is out of range, numColors = " + numColors;
        }
        return cd;
    }
    
    /**
     * create an array of colors with the least similar beings next to each other
     */
    private void createRgbColorsArray() {
        // create an array of colors with the least similar beings next to each other
        getFixed36();
        // Six calls of 36 colors each give 216 entries, indices 0 to 215.
        getFixed36();
        getFixed36();
        getFixed36();
        getFixed36();
        getFixed36();
        
        // numColors and the list size should always match, because every add inserts at position
        // numColors and then increments it.
        if (numColors != rgbColors.size()) {
            System.out.println("ChartColors error numColors " + numColors + ", size " + rgbColors.size());
        }
    }
    
    /**
     * a private method used to add the entire set of standard colors to the rgbColors arrayList
     */
    private void getFixed36() {
        // a private method used to add the entire set of standard colors to the rgbColors arrayList
        rgbColors.add(numColors++, new Color(249, 0, 0)); //  100% red
        // Each add inserts at numColors, which equals the current size, so entries are appended in
        // order. The list position is the color a series index gets.
        rgbColors.add(numColors++, new Color(0, 249, 0)); //  100% green
        rgbColors.add(numColors++, new Color(0, 0, 249)); //  100% blue
        
        rgbColors.add(numColors++, new Color(0, 249, 249)); //  100% cyan
        rgbColors.add(numColors++, new Color(249, 249, 0)); //  100% yellow
        rgbColors.add(numColors++, new Color(249, 0, 249)); //  100% magenta
        
        rgbColors.add(numColors++, new Color(255, 204, 204)); //   80% red
        rgbColors.add(numColors++, new Color(204, 255, 204)); //   80% green
        rgbColors.add(numColors++, new Color(204, 204, 255)); //   80% blue
        
        rgbColors.add(numColors++, new Color(0, 204, 204)); //   80% cyan
        rgbColors.add(numColors++, new Color(204, 0, 204)); //   80% magenta
        rgbColors.add(numColors++, new Color(204, 204, 0)); //   80% yellow
        
        rgbColors.add(numColors++, new Color(255, 153, 153)); //   60% red
        rgbColors.add(numColors++, new Color(153, 255, 153)); //   60% green
        rgbColors.add(numColors++, new Color(153, 153, 255)); //   60% blue
        
        rgbColors.add(numColors++, new Color(0, 153, 153)); //   60% cyan
        rgbColors.add(numColors++, new Color(153, 0, 0)); //   60% dark red
        rgbColors.add(numColors++, new Color(153, 0, 153)); //   60% magenta
        
        rgbColors.add(numColors++, new Color(255, 102, 102)); //   40% red
        rgbColors.add(numColors++, new Color(102, 255, 102)); //   40% green
        rgbColors.add(numColors++, new Color(102, 102, 255)); //   40% blue
        
        rgbColors.add(numColors++, new Color(0, 102, 102)); //   40% cyan
        rgbColors.add(numColors++, new Color(102, 0, 102)); //   40% magenta
        rgbColors.add(numColors++, new Color(102, 102, 0)); //   40% yellow
        
        rgbColors.add(numColors++, new Color(255, 41, 41)); //   20% red
        rgbColors.add(numColors++, new Color(41, 255, 41)); //   20% green
        rgbColors.add(numColors++, new Color(41, 41, 255)); //   20% blue
        
        rgbColors.add(numColors++, new Color(0, 41, 41)); //   20% cyan
        rgbColors.add(numColors++, new Color(41, 0, 41)); //   20% magenta
        rgbColors.add(numColors++, new Color(41, 41, 0)); //   20% yellow
        
        rgbColors.add(numColors++, new Color(0, 102, 255)); //  extra 1
        rgbColors.add(numColors++, new Color(102, 0, 255)); //  extra 2
        rgbColors.add(numColors++, new Color(255, 102, 0)); //  extra 3
        rgbColors.add(numColors++, new Color(0, 204, 255)); //  extra 4
        rgbColors.add(numColors++, new Color(204, 0, 255)); //  extra 5
        rgbColors.add(numColors++, new Color(204, 255, 0)); //  extra 6
    }
}
