package jfree;

import java.util.EventObject;
import java.util.Hashtable;

/**
 * Only a ChartSeriesController can be the source. The constructor casts the source, so any other
 * object throws ClassCastException.
 */
public class ChartSeriesControllerEvent extends EventObject {
    
    /**
     * define event types
     */
    public final int type_SELECT_ALL    = 1;
    /**
     * These final fields have constant initializers, which makes them constant expressions that
     * getTypeName can use as case labels. Callers reach them through an event instance.
     */
    public final int type_SELECT_NONE   = 2;
    public final int type_SELECT_DEVICE = 3;
    public final int type_SET_BOLD      = 4;
    public final int type_SET_MOUSEOVER = 5;
    public final int type_SET_CHARTCLICK = 6;
    public final int type_SET_FOOTERTEXT = 7;
    public final int type_INVALID       = -1;

    /**
     * The same types for listeners that read them through the class name; the last three are
     * types that the controller never fires.
     */
    public static final int SELECT_ALL      = 1;
    public static final int SELECT_NONE     = 2;
    public static final int SELECT_DEVICE   = 3;
    public static final int SET_BOLD        = 4;
    public static final int SET_MOUSEOVER   = 5;
    public static final int SELECT_GROUP    = 8;
    public static final int NOT_IMPLEMENTED = 9;
    public static final int NO_SELECTION    = 10;
    
    /**
     * private for this object
     * private data is used to return data about the chart series manipulation being performed
     */
    private int    type      = -1;
    /**
     * The defaults -1, "not defined" and false stay in any field the controller does not set for a
     * given event type.
     */
    private int    series    = -1;
    private String ip        = "not defined";
    private boolean state = false;
    private Hashtable<String, ChartSeriesInfo> ipInfoTable;
    private ChartSeriesController csc;
    
    
    /**
     * class constructor
     *
     * @param source
     * @param ipInfoTable
     */
    public ChartSeriesControllerEvent(Object source, Hashtable<String, ChartSeriesInfo> ipInfoTable) {
        super(source);
        // getSource returns this cast reference, which is the same object that super received.
        this.csc = (ChartSeriesController) source;
        this.ipInfoTable = ipInfoTable;
        // The type stays type_INVALID (-1) until setType is called.
        type = type_INVALID;
    }
    
    /**
     * set name string in this object
     *
     * @param ip
     */
    public void setIp(String ip) {
        this.ip = ip;
    }
    
    /**
     * set type in this object
     *
     * @param type
     */
    public void setType(int type) {
        this.type = type;
    }
    
    /**
     * set series in this object
     *
     * @param series
     */
    public void setSeries(int series) {
        this.series = series;
    }
    
    /**
     * get name from this object
     *
     * @return String
     */
    public String getIp() {
        return ip;
    }
    
    /**
     * get type from this object
     *
     * @return int
     */
    public int getType() {
        return type;
    }
    
    /**
     * get series from this object
     *
     * @return int
     */
    public int getSeries() {
        return series;
    }
    
    /**
     * set state member
     *
     * @param state
     */
    public void setState(boolean state) {
        this.state = state;
    }
    
    /**
     * return state member
     *
     * @return boolean
     */
    public boolean getState() {
        return state;
    }
    
    /**
     * return the table of Series used to create this event
     *
     * @return Hashtable<String, ChartSeriesInfo>
     */
    public Hashtable<String, ChartSeriesInfo> getDeviceTable() {
        // This is the controller's live table, not a snapshot.
        return ipInfoTable;
    }
    
    /**
     * return reference to the source of the event
     *
     * @return Object
     */
    @Override
    public Object getSource() {
        return csc;
    }
    
    
    /**
     * return a string describing this event
     *
     * @return String
     */
    @Override
    public String toString() {
        // toString for this event
        return "not implemented";
    }
    
    /**
     * return a string for define name of the event
     *
     * @param type
     * @return String
     */
    public String getTypeName(int type) {
        // a method to differentiate between the different event types
        String name = "undefined";
        // This reads the argument, not this event's own type, so pass getType() to name this
        // event. Unknown values give "type not in list".
        switch (type) {
            case type_SELECT_ALL:
                name = "select all";
                break;
            case type_SELECT_NONE:
                name = "select none";
                break;
            case type_SELECT_DEVICE:
                name = "select device";
                break;
            case type_SET_BOLD:
                name = "set bold";
                break;
            case type_INVALID:
                name = "invalid";
                break;
            case type_SET_MOUSEOVER:
                name = "set mouse over";
                break;
            case type_SET_CHARTCLICK:
                name = "set chart clicked";
                break;
            case type_SET_FOOTERTEXT:
                name = "set footer text";
                break;
            default:
                name = "type not in list";
                break;
        }
        return name;
    }
    
}
