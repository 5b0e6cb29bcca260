/*
 * Callback contract: ChartSeriesController calls selectionChanged on each registered listener, in
 * registration order, with every event it builds.
 */
package jfree;

public interface ChartSeriesControllerListener {
    
    /**
     * listener interface
     *
     * @param selectionEvent
     */
    public void selectionChanged(ChartSeriesControllerEvent selectionEvent);
    
}
