/*
 * Holds the display flags and data shared by the bandwidth and ping detail charts. The setters
 * record the tooltip, legend, URL and label choices, and subclasses fill tsCollection and the
 * ip-to-index table and create the ChartColors.
 */
package jfree;

import java.util.Hashtable;

import org.jfree.data.time.TimeSeriesCollection;

/**
 * abstract super class for Threshold charts
 */
abstract class ThresholdChart implements ChartSeriesControllerListener {

   protected boolean bUseTooltips = false;
   protected boolean bUseLegends  = false;
   protected boolean bUseURLs     = false;
   protected boolean showDomainLabel = true; 
   protected boolean showRangeLabel  = true;

	TimeSeriesCollection tsCollection = null; // used for combined or single aggregated series
	/**
	 * Maps a device ip to the index given in the response document; each subclass loader replaces
	 * it.
	 */
	Hashtable<String, Integer> thresholdDevicesTable;
	ChartColors chartColors;

	public void setTooltips(boolean state) {
		bUseTooltips = state;
	}

	public void setLegends(boolean state) {
		bUseLegends = state;
	}

	public void setURLs(boolean state) {
		bUseURLs = state;
	}

	public void setDomainLabel(boolean state) {
		showDomainLabel = state;
	}
	public void setRangeLabel(boolean state) {
		showRangeLabel = state;
	}

} // end class ThresholdChart
