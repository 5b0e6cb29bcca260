package jfree;

/**
 * This class holds information on the the series being rendered in the chart and connects it to the IP address
 * from which the data came from.<br>
 * <br>
 * This is NOT a listener class.<br>
 * <br>
 * This is a utility class for data lookup and a place to put data that needs to change frequently and we don't
 * need the object to handle events
 */
public class ChartSeriesInfo {
    
    /**
     * ip and seriesIndex have no setters and stay fixed. Both flags start false.
     */
    String  ip;         // devRef IP address of the device whose data has been assigned to a series
    int     seriesIndex; // series index in chart assigned to IP
    boolean isNodeSelected;
    boolean isNodeBold;
    
    public ChartSeriesInfo(String inIP, int index) {
        ip = inIP;
        seriesIndex = index;
        isNodeSelected = false;
        isNodeBold = false;
    }
    
    public String getIP() {
        return ip;
    }
    
    public int getIndex() {
        return seriesIndex;
    }
    
    /**
     * Calling this directly fires no event. ChartSeriesController.setSelectionState is the call
     * that also notifies listeners.
     */
    public void setSelected(boolean state) {
        isNodeSelected = state;
    }
    
    public boolean isSelected() {
        return isNodeSelected;
    }
    
    public void setBold(boolean state) {
        isNodeBold = state;
    }
    
    public boolean isBold() {
        return isNodeBold;
    }
    
}
