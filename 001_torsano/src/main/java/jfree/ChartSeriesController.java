package jfree;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

/**
 * This is a utility class that manages a list of Listeners and provides methods of informing the listeners of
 * changes to state.<br>
 * <br>
 * The instantiation of the utility class needs an object that provides the methods and state, in particular, a
 * Hastable containing the state of the series in the chart. That table is used to build an event containing the
 * Series state.<br>
 * <br>
 *
 */

public class ChartSeriesController {
    
    /**
     * The table is not copied. The caller's table is shared and passed as-is into every event, so
     * the caller, this object and the listeners all see the same live entries.
     */
    private Hashtable<String, ChartSeriesInfo> ipSeriesTable; // a table that relates IP addresses to an ChartSeriesInfo
    /**
     * A listener added twice is called twice. Removing it drops only one occurrence.
     */
    private List                               _listeners = new ArrayList();
    private boolean                            debug      = false;
    
    /**
     * class constructor
     *
     * @param ipSeriesTable
     */
    public ChartSeriesController(Hashtable<String, ChartSeriesInfo> ipSeriesTable) {
        this.ipSeriesTable = ipSeriesTable;
    }
    
    /**
     * return true if the table contains the string ip
     *
     * @param ip
     * @return boolean
     */
    public synchronized boolean containsIp(String ip) {
        // Hashtable.containsKey throws NullPointerException on a null key, so null is answered
        // before the lookup.
        if (ip == null)
            return false;
        if (ipSeriesTable.containsKey(ip))
            return true;
        return false;
    }
    
    /**
     * set value of debug flag
     *
     * @param inDebug
     */
    public void setDebug(boolean inDebug) {
        debug = inDebug;
    }
    
    /**
     * debug logging methods
     *
     * @param msg
     */
    private void log(String msg) {
        System.out.println("ChartSeriesController: " + msg);
    }
    
    /**
     * return true if ip is defined and it IS selected (graphing)
     *
     * @param ip
     * @return boolean
     */
    public synchronized boolean isIpSelected(String ip) {
        if (ip == null)
            return false;
        if (ipSeriesTable.containsKey(ip)) {
            ChartSeriesInfo series = ipSeriesTable.get(ip);
            if (series.isSelected()) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * set selection state of the series for this ip and notify listeners
     *
     * @param ip
     * @param state
     */
    public synchronized void setSelectionState(String ip, boolean state) {
        if (ip == null)
            return;
        // An unknown ip changes nothing and fires no event.
        if (ipSeriesTable.containsKey(ip)) {
            
            ChartSeriesInfo series = ipSeriesTable.get(ip);
            // The state is changed before the event is built, so listeners reading the table
            // already see the new value.
            series.setSelected(state);
            
            ChartSeriesControllerEvent cscEvent = new ChartSeriesControllerEvent(this, ipSeriesTable);
            cscEvent.setType(cscEvent.type_SELECT_DEVICE);
            cscEvent.setIp(ip);
            cscEvent.setSeries(series.getIndex());
            cscEvent.setState(state);
            if (debug)
                log("setSelectionState: set " + ip + " to " + state);
            
            _fireChartSeriesControllerEvent(cscEvent);
        }
    }
    
    /**
     * get series index for this ip
     *
     * @param ip
     * @return int
     */
    public synchronized int getSeriesIndexForIp(String ip) {
        // -1 means the ip was null or is not in the table.
        int index = -1;
        if (ip != null) {
            if (ipSeriesTable.containsKey(ip)) {
                ChartSeriesInfo series = ipSeriesTable.get(ip);
                index = series.getIndex();
            }
        }
        return index;
    }
    
    /**
     * this is a stub
     *
     * @param series
     */
    public synchronized void setMouseOverSeries(int series) {
        // this is a stub
    }
    
    /**
     * set mouse over series, the param ip defines the series
     *
     * @param ip
     */
    public synchronized void setMouseOverSeries(String ip) {
        int mouseOverSeries = -1;
        ChartSeriesControllerEvent cscEvent = new ChartSeriesControllerEvent(this, ipSeriesTable);
        cscEvent.setType(cscEvent.type_SET_MOUSEOVER);
        // The event is fired even when no ip matches. In that case listeners get series -1, state
        // false and placeholder text in the ip field, so test the series, not the ip. The state
        // reports selection, not hover.
        if (ip != null && ipSeriesTable.containsKey(ip)) {
            ChartSeriesInfo series = ipSeriesTable.get(ip);
            mouseOverSeries = series.getIndex();
            cscEvent.setIp(ip);
            cscEvent.setSeries(mouseOverSeries);
            cscEvent.setState(series.isSelected());
            if (debug)
                log("setMouseOverSeries: set series " + mouseOverSeries);
        } else {
            cscEvent.setIp("no ip for mouse over");
            cscEvent.setSeries(mouseOverSeries);
            cscEvent.setState(false);
        }
        
        _fireChartSeriesControllerEvent(cscEvent);
    }
    
    /**
     * set the chart series that was clicked on, the param ip defines the series
     *
     * @param ip
     */
    public synchronized void setClickOnChartSeries(String ip) {
        int clickSeries = -1;
        ChartSeriesControllerEvent cscEvent = new ChartSeriesControllerEvent(this, ipSeriesTable);
        cscEvent.setType(cscEvent.type_SET_CHARTCLICK);
        if (ip != null && ipSeriesTable.containsKey(ip)) {
            ChartSeriesInfo series = ipSeriesTable.get(ip);
            clickSeries = series.getIndex();
            cscEvent.setIp(ip);
            cscEvent.setSeries(clickSeries);
            // This message is logged even when debug is off, and the event is still fired.
            if (!series.isSelected()) {
                log("SHOULD NOT HAPPEN:  setClickOnChartSeries on series that is not selected, therefore no series.");
            }
            cscEvent.setState(series.isSelected());
            if (debug)
                log("setMouseOverSeries: set series " + clickSeries);
        } else {
            cscEvent.setIp("no ip for click in chart");
            cscEvent.setSeries(clickSeries);
            cscEvent.setState(false);
        }
        
        _fireChartSeriesControllerEvent(cscEvent);
    }
    
    /**
     * set state of all items in ipSeriesTable to selected and notify listeners
     */
    public synchronized void selectAll() {
        if (debug)
            log("selectAll: start.");
        
        // set state of all items in ipSeriesTable to true
        Enumeration e = ipSeriesTable.keys();
        // Every entry is updated before the single event fires. An empty table still fires the
        // event.
        while (e.hasMoreElements()) {
            String ip = (String) e.nextElement();
            
            ChartSeriesInfo series = ipSeriesTable.get(ip);
            if (debug)
                log("selectAll: set " + ip + " to true");
            series.setSelected(true);
        }
        
        // turn on all graphs
        ChartSeriesControllerEvent cscEvent = new ChartSeriesControllerEvent(this, ipSeriesTable);
        if (debug)
            log("selectAll: type set.");
        // This event leaves ip as "not defined", series -1 and state false. Listeners must read
        // the table for the state of each ip.
        cscEvent.setType(cscEvent.type_SELECT_ALL);
        _fireChartSeriesControllerEvent(cscEvent);
    }
    
    /**
     * set state of all items in ipSeriesTable to unselected and notify listeners
     */
    public synchronized void selectNone() {
        if (debug)
            log("selectNone: start.");
        
        // set state of all items in ipSeriesTable to false
        Enumeration e = ipSeriesTable.keys();
        while (e.hasMoreElements()) {
            String ip = (String) e.nextElement();
            ChartSeriesInfo series = ipSeriesTable.get(ip);
            if (debug)
                log("selectNone: set " + ip + " to false");
            series.setSelected(false);
        }
        
        // turn off all graphs
        ChartSeriesControllerEvent cscEvent = new ChartSeriesControllerEvent(this, ipSeriesTable);
        if (debug)
            log("selectNone: type set.");
        cscEvent.setType(cscEvent.type_SELECT_NONE);
        _fireChartSeriesControllerEvent(cscEvent);
    }
    
    /**
     * set graph panel footer text and notify listeners
     *
     * @param footerText
     */
    public synchronized void setGraphPanelFooterText(String footerText) {
        if (debug)
            log("setGraphPanelFooterText: start.");
        
        ChartSeriesControllerEvent cscEvent = new ChartSeriesControllerEvent(this, ipSeriesTable);
        cscEvent.setType(cscEvent.type_SET_FOOTERTEXT);
        // The footer text travels in the ip field, and series stays -1.
        cscEvent.setIp(footerText); // use the ip parameter to return the string
        
        _fireChartSeriesControllerEvent(cscEvent);
        if (debug)
            log("setGraphPanelFooterText: after fire.");
    }
    
    /**
     * this object maintains a list of listeners
     *
     * @param cscListener
     */
    public synchronized void addChartSeriesControllerListener(ChartSeriesControllerListener cscListener) {
        _listeners.add(cscListener);
    }
    
    /**
     * this object maintains a list of listeners
     *
     * @param cscListener
     */
    public synchronized void removeChartSeriesControllerListener(ChartSeriesControllerListener cscListener) {
        _listeners.remove(cscListener);
    }
    
    /**
     * notify all registered listeners of this event
     *
     * @param cscEvent
     */
    private synchronized void _fireChartSeriesControllerEvent(ChartSeriesControllerEvent cscEvent) {
        // Listeners run in registration order, on the caller's thread, while this object's lock is
        // held. Adding or removing a listener from inside selectionChanged can make this iterator
        // throw ConcurrentModificationException. An exception from one listener skips the
        // remaining ones and reaches the caller after the state change has already been applied.
        Iterator listeners = _listeners.iterator();
        while (listeners.hasNext()) {
            ((ChartSeriesControllerListener) listeners.next()).selectionChanged(cscEvent);
        }
    }
    
}
