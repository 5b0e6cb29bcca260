/*
 * Builds a single-panel time-series chart of one response value per device per minute from a DOM
 * response document, and reacts to series controller events. createPingDetailsTimeSeriesCollection
 * must run first to fill tsCollection and the ip-to-index table. createChart then builds the chart
 * through ChartFactory, keeps its renderer and paints each series by its device index. The per-ip
 * setters and selectionChanged work through that renderer, so they need createChart to have run,
 * and selectionChanged holds back chart notification while it makes its changes.
 */
package jfree;

import java.awt.BasicStroke;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYItemRenderer;
import org.jfree.data.time.Minute;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import util.TimeUtil;

public class ThresholdPingDetailsChart extends ThresholdChart implements ChartSeriesControllerListener {

	/**
	 * When true, createChart prints the start and end timing of its colour pass.
	 */
	boolean debugColorSetting = false;
	/**
	 * Turns on the whole-chart timing in createChart and the per-step timing in
	 * setSeriesPaintAndVisibleForIp.
	 */
	boolean bShowTiming = false;

	private org.jfree.chart.JFreeChart chart = null;
	/**
	 * Taken from the plot that ChartFactory builds; it is null until createChart runs.
	 */
	protected XYItemRenderer chartRenderer;

	public ThresholdPingDetailsChart() {

		chartColors = new ChartColors();
	} // end Constructor

	public void setShowTiming(boolean state) {
		bShowTiming = state;
	}

	/**
	 * Replaces the data with one series per device element, keyed by its ip. Each data child needs
	 * time (epoch milliseconds) and value attributes that parse as numbers, or a
	 * NumberFormatException is thrown. A repeated ip overwrites the index stored for it.
	 */
	public void createPingDetailsTimeSeriesCollection(Document respDoc) {

		tsCollection = new TimeSeriesCollection();
		thresholdDevicesTable = new Hashtable();

		// read in the data from the xml doc that was returned from the servlet
		// and put it into a collection of TimeSeries objects
		NodeList nldevice = respDoc.getElementsByTagName("device");
		for (int i = 0; i < nldevice.getLength(); i++) {
			Element eDevice = (Element) nldevice.item(i);
			String ip = eDevice.getAttribute("ip");
			int index = Integer.parseInt(eDevice.getAttribute("index"));
			// The document's index, not the series position, chooses this device's colour later.
			thresholdDevicesTable.put(ip, index);

			// create the time series using the key name (ip)
			TimeSeries tSeries = new TimeSeries(ip);
			NodeList nldata = eDevice.getElementsByTagName("data");
			for (int x = 0; x < nldata.getLength(); x++) {
				Element eData = (Element) nldata.item(x);
				long millisecs = new Long(eData.getAttribute("time")).longValue();
				Date d = new Date(millisecs);
				double response = new Double(eData.getAttribute("value")).doubleValue();

				// Samples within one minute share a Minute period; the later one replaces the
				// earlier.
				tSeries.addOrUpdate(new Minute(d), response);
			}
			// add the current series to the collection of series
			tsCollection.addSeries(tSeries);

		} // end for all devices

	} // end createPingDetailsTimeSeriesCollection

	/**
	 * Creates a chart.
	 *
	 * @param title  the chart title.
	 *
	 * @return The chart.
	 */
	public JFreeChart createChart(String title) {

		// t1 and t3 bracket the build for the bShowTiming report.
		long t1 = System.currentTimeMillis();
		String rangeAxisLabel = "Time";
		String domainAxisLabel  = "";

		domainAxisLabel = "Response";

		long t2 = System.currentTimeMillis();
		// createTimeSeriesChart takes the time-axis label before the value-axis label, so
		// rangeAxisLabel ("Time") labels the horizontal date axis and domainAxisLabel ("Response")
		// labels the vertical one. Legend, tooltip and URL generation follow the inherited flags.
		chart = ChartFactory.createTimeSeriesChart(title, rangeAxisLabel, domainAxisLabel, tsCollection, bUseLegends, bUseTooltips, bUseURLs);
		XYPlot plot = (XYPlot) chart.getPlot();
		NumberAxis rangeAxis1 = (NumberAxis) plot.getRangeAxis();
		// Paint, visibility and stroke are all set on this renderer later, so it is kept in a
		// field.
		chartRenderer = plot.getRenderer();

		if (debugColorSetting)
			System.out.println(TimeUtil.getTimeStampMs()+"ThresholdPingDetailsChart: Start setting colors");

		// now traverse through all the series and set the colors
		int count = 0;
		long tx1 = System.currentTimeMillis();

		// count includes every series, so the printed average is per series.
		for (int series = 0; series < tsCollection.getSeriesCount(); series++) {
			org.jfree.data.time.TimeSeries ts = tsCollection.getSeries(series);
			String ip = ts.getKey().toString();
			if (ip != null)
				setSeriesPaintForIp(series, ip);
			count++;
		}

		long tx2 = System.currentTimeMillis();
		if (debugColorSetting)
			System.out.println(TimeUtil.getTimeStampMs()+"ThresholdPingDetailsChart: End setting colors, count "+count+", millis "+(tx2-tx1)+", AVG = "+((tx2-tx1)/count));

		long t3 = System.currentTimeMillis();
		if (bShowTiming)
			System.out.println("ThresholdPingDetailsChart: Time to complete chart is = "+(t3-t1));

		return chart;

	}

	/**
	 * Recolours every series from its device index without logging; a series whose key is not in
	 * the table keeps its current paint. It needs createChart to have set chartRenderer.
	 */
	protected void setSeriesColors() {

		int series;
		for (series = 0; series < tsCollection.getSeriesCount(); series++) {
			org.jfree.data.time.TimeSeries ts = tsCollection.getSeries(series);
			String sKey = ts.getKey().toString();

			if (thresholdDevicesTable.containsKey(sKey)) {
				int index = (thresholdDevicesTable.get(sKey)).intValue();
				chartRenderer.setSeriesPaint(series, chartColors.getChartColor(index));
			}
		}
	}

	/**
	 * This version never compares the index with the series position; an unknown ip only logs.
	 */
	protected void setSeriesPaintForIp(int series, String ip) {

		boolean debug = false;

		if (thresholdDevicesTable.containsKey(ip)) {
			int index = (thresholdDevicesTable.get(ip)).intValue();
			chartRenderer.setSeriesPaint(series, chartColors.getChartColor(index));
		}
		else {
			System.out.println("ThresholdChart setSeriesPaintForIp did not find series for "+ip+"  series number "+series);
		}
	}
	/**
	 * Visibility is set by series position; the looked-up index is only reported in the debug
	 * trace.
	 */
	protected void setSeriesVisibleForIp(int series, String ip, boolean bVisible) {

		boolean debug = false;

		if (thresholdDevicesTable.containsKey(ip)) {
			int index = (thresholdDevicesTable.get(ip)).intValue();
			chartRenderer.setSeriesVisible(series, bVisible);
			if (debug)
				System.out.println("ThresholdChart setSeriesVisibleForIp found series for "+ip+"  series number "+series+
						" index "+ index+" visible = "+bVisible);
		}
		else {
			System.out.println("ThresholdChart setSeriesVisibleForIp did not find series for "+ip+"  series number "+series);
		}
	}

	/**
	 * Applies colour and visibility in one call. With bShowTiming set, it prints the milliseconds
	 * taken by the lookup (A), the paint (B) and the visibility change (C) without a newline, so
	 * output from successive calls runs together on one line.
	 */
	protected void setSeriesPaintAndVisibleForIp(int series, String ip, boolean bVisible) {

		boolean debug = false;

		if (thresholdDevicesTable.containsKey(ip)) {
			long t1 = System.currentTimeMillis();
			int index = (thresholdDevicesTable.get(ip)).intValue();
			long t2 = System.currentTimeMillis();
			chartRenderer.setSeriesPaint(series, chartColors.getChartColor(index));
			long t3 = System.currentTimeMillis();
			chartRenderer.setSeriesVisible(series, bVisible);
			long t4 = System.currentTimeMillis();
			if (bShowTiming) {
				System.out.print("A "+( t2 - t1)+", B "+(t3 -t2)+", C "+(t4-t3)+"  ");
			}
		}
		else {
			System.out.println("ThresholdChart setSeriesPaintAndVisibleForIp did not find series for "+ip+"  series number "+series);
		}
	}

	/**
	 * Turns chart notification off during the renderer changes and back on at the end, so a whole
	 * SELECT_ALL or SELECT_NONE pass triggers only one redraw. Event types with no branch, and
	 * NOT_IMPLEMENTED or NO_SELECTION, change nothing but still end by turning notification back
	 * on.
	 */
	public void selectionChanged(ChartSeriesControllerEvent event) {

      boolean debug = false;
	  chart.setNotify(false);
	  if (debug)
		  System.out.println("ThresholdPingDetailsChart: selectionChanged type "+event.getTypeName(event.getType())+"  "+event.getType());

		if (event.getType() == ChartSeriesControllerEvent.SELECT_ALL) {
			Hashtable<String, ChartSeriesInfo> table = event.getDeviceTable();
			if (debug)
				System.out.println("ThresholdPingDetailsChart: selectionChanged type_SELECT_ALL start ");
			Enumeration e = table.keys();
			while (e.hasMoreElements() ) {
				String ip = (String) e.nextElement();
				ChartSeriesInfo info = table.get(ip);
				// The controller's index is used as the series position, so it must match the
				// order of tsCollection.
				chartRenderer.setSeriesVisible(info.getIndex(), true);
				if (debug)
					System.out.println("ThresholdPingDetailsChart: selectionChanged type_SELECT_ALL ip "+ip+" series  "+info.getIndex());
			}
		}
		else if (event.getType() == ChartSeriesControllerEvent.SELECT_NONE) {
			Hashtable<String, ChartSeriesInfo> table = event.getDeviceTable();
			if (debug)
				System.out.println("ThresholdPingDetailsChart: selectionChanged type_SELECT_NONE start ");
			Enumeration e = table.keys();
			while (e.hasMoreElements() ) {
				String ip = (String) e.nextElement();
				ChartSeriesInfo info = table.get(ip);
				chartRenderer.setSeriesVisible(info.getIndex(), false);
				if (debug)
					System.out.println("ThresholdPingDetailsChart: selectionChanged type_SELECT_NONE ip "+ip+" series  "+info.getIndex());
			}
		}
		else if (event.getType() == ChartSeriesControllerEvent.SELECT_DEVICE) {

			if (debug)
				System.out.println("ThresholdPingDetailsChart: selectionChanged type_SELECT_DEVICE series "+event.getSeries()+" state "+event.getState());
			chartRenderer.setSeriesVisible(event.getSeries(), event.getState());
		}

		else if (event.getType() == ChartSeriesControllerEvent.SET_MOUSEOVER) {

			if (debug)
				System.out.println("ThresholdPingDetailsChart: selectionChanged type_SET_MOUSEOVER series "+event.getSeries()+" state "+event.getState()+" ip "+event.getIp());

			// set the stroke (line) for the selected series to bold (3 pixels)
			// set the rest of the series strokes to the default (1 pixel)
			int mouseSeries = event.getSeries();
			// All strokes are reset on every event; for example, with three series, mouseSeries 1
			// and state false, all three end at width 1.
			for (int series = 0; series < tsCollection.getSeriesCount(); series++) {
				if ( (series == mouseSeries)  &&  event.getState() ) {
					chartRenderer.setSeriesStroke(series, new BasicStroke(3.0F));
					if (debug)
						System.out.println("ThresholdPingDetailsChart: selectionChanged type_SET_MOUSEOVER series BOLD "+ series);
				}
				else {
					chartRenderer.setSeriesStroke(series, new BasicStroke(1.0F));
				}
			}
		}

		else if (event.getType() == ChartSeriesControllerEvent.SET_BOLD) {

			if (debug)
				System.out.println("ThresholdPingDetailsChart: selectionChanged type_SET_BOLD series "+event.getSeries()+" state "+event.getState());

			System.out.println("ThresholdPingDetailsChart: selectionChanged > BOLD NOT IMPLEMENTED");
		}

		else if (event.getType() == ChartSeriesControllerEvent.NOT_IMPLEMENTED) {
			// nothing to do for this type
		}
		else if (event.getType() == ChartSeriesControllerEvent.NO_SELECTION) {
			// nothing to do for this type
		}

	  chart.setNotify(true);

	}

	/**
	 * Maps a series position back to its ip key; returns null if no data has been loaded yet.
	 */
	public String getIpForSeries(int series) {
		String ip = null;
		if (tsCollection == null)
			return null;
		TimeSeries ts = tsCollection.getSeries(series);
		ip = ts.getKey().toString();
		return ip;
	}

}
