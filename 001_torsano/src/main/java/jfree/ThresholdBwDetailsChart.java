/*
 * Builds a two-panel JFreeChart of per-device receive and transmit values over time from a DOM
 * response document, then changes series visibility and line width when a series controller fires
 * events. createBwDetailsTimeSeriesCollection must run first: it fills recvCollection and
 * xmitCollection in the same device order, builds the ip-to-index table, and points the inherited
 * tsCollection at the receive data. createChart then stacks a receive plot over a transmit plot on
 * one shared time axis, and both plots are drawn by one renderer, so series i has the same colour,
 * visibility and stroke in both panels. selectionChanged and the per-ip setters act on that
 * renderer, so createChart must run before them.
 */
package jfree;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

import org.jfree.chart.ChartUtilities;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.AxisLocation;
import org.jfree.chart.axis.DateAxis;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.labels.StandardXYToolTipGenerator;
import org.jfree.chart.plot.CombinedDomainXYPlot;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.StandardXYItemRenderer;
import org.jfree.data.time.Minute;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import util.TimeUtil;

public class ThresholdBwDetailsChart extends ThresholdChart implements ChartSeriesControllerListener {

	/**
	 * When true, createChart prints how many milliseconds building the chart took.
	 */
	boolean bShowTiming = false;

	/**
	 * Set by createChart; selectionChanged dereferences it, so events must arrive only after
	 * createChart has run.
	 */
	private org.jfree.chart.JFreeChart chart = null;
	/**
	 * One renderer is shared by both subplots, so a paint, visibility or stroke set for index i
	 * applies to the receive line and the transmit line of that index at once.
	 */
	protected StandardXYItemRenderer combinedRenderer;
	/**
	 * Receive and transmit series, one per device, are added in the same order, so index i names
	 * the same device in both collections.
	 */
	TimeSeriesCollection recvCollection = null;
	TimeSeriesCollection xmitCollection = null;
	/**
	 * Turns on the per-series colour trace in setSeriesColors and setSeriesPaintForIp.
	 */
	boolean debugSeriesColor = false;

	public ThresholdBwDetailsChart() {

		chartColors = new ChartColors();

	} // end Constructor

	public void setShowTiming(boolean state) {
		bShowTiming = state;
	}


	/**
	 * Replaces all data and the ip-to-index table with the devices in respDoc. Each device element
	 * needs ip and index attributes, and each of its data children needs numeric time (epoch
	 * milliseconds), recv and xmit attributes; a missing or non-numeric value throws
	 * NumberFormatException. A repeated ip overwrites the index stored for it.
	 */
	public void createBwDetailsTimeSeriesCollection(Document respDoc) {

		boolean debug = false;
		
		recvCollection = new TimeSeriesCollection();
		xmitCollection = new TimeSeriesCollection();
		// The inherited tsCollection points at the receive data, so getIpForSeries reads receive
		// series keys.
		tsCollection = recvCollection;
		thresholdDevicesTable = new Hashtable();

		// read in the data from the xml doc that was returned from the servlet
		// and put it into collections of TimeSeries objects
		NodeList nldevice = respDoc.getElementsByTagName("device");
		for (int i=0; i < nldevice.getLength(); i++) {
			Element eDevice = (Element) nldevice.item(i);
			String ip = eDevice.getAttribute("ip");
			int index = Integer.parseInt(eDevice.getAttribute("index"));
			// The index from the document, not the device's position, later chooses the series
			// colour in setSeriesPaintForIp.
			thresholdDevicesTable.put(ip, index);

			// create a separate time series for the receive and transmit, but use the same key (ip)
			TimeSeries xmitSeries = new TimeSeries(ip);
			// Both series carry the ip as their key, which is how createChart and getIpForSeries
			// get the device back from a series.
			TimeSeries recvSeries = new TimeSeries(ip);
			NodeList nldata = eDevice.getElementsByTagName("data");
			for (int x=0; x < nldata.getLength(); x++) {
				Element eData = (Element) nldata.item(x);
				long millisecs = new Long(eData.getAttribute("time")).longValue();
				Date d = new Date(millisecs);
				double recv = new Double(eData.getAttribute("recv")).doubleValue();
				double xmit = new Double(eData.getAttribute("xmit")).doubleValue();

				// Minute drops the seconds, so two samples in the same minute map to one period;
				// the later one replaces the earlier.
				xmitSeries.addOrUpdate(new Minute(d), xmit);
				recvSeries.addOrUpdate(new Minute(d), recv);
				if (debug)
					System.out.println("createBwDetailsTimeSeriesCollection: date "+d.toLocaleString()+"  ms "+millisecs+" recv  "+recv);
			}
			// add the current series to the collection
			recvCollection.addSeries(recvSeries);
			xmitCollection.addSeries(xmitSeries);

		} // end for all devices

	} // end createBwDetailsTimeSeriesCollection



	/**
	 * Creates a chart.
	 *
	 * @param title  the chart title.
	 *
	 * @return The chart.
	 */
	public JFreeChart createChart(String title) {

		// t1 and t3 bracket the whole build for the bShowTiming report.
		long t1 = System.currentTimeMillis();
		String rangeAxisLabel = "Time";
		String domainAxisLabel  = "% Bandwidth";
		
		Font labelFont = new Font("Arial", Font.PLAIN, 12);
		Font titleFont = new Font("Arial", Font.BOLD, 14);
		
		// LINES mode draws connecting lines without shape markers.
		combinedRenderer = new StandardXYItemRenderer(StandardXYItemRenderer.LINES);

		NumberAxis recvAxis = new NumberAxis("Receive");
		recvAxis.setLabelFont(labelFont);
		// The domain axis can be null here because the combined plot supplies its shared DateAxis
		// to each subplot.
		XYPlot recvPlot = new XYPlot(recvCollection, null, recvAxis, combinedRenderer);
		// In vertical orientation, BOTTOM_OR_LEFT and TOP_OR_LEFT both resolve to the left edge,
		// so the two value axes line up.
		recvPlot.setRangeAxisLocation(AxisLocation.BOTTOM_OR_LEFT);

		NumberAxis xmitAxis = new NumberAxis("Transmit");
		xmitAxis.setLabelFont(labelFont);
		XYPlot xmitPlot = new XYPlot(xmitCollection, null, xmitAxis, combinedRenderer);
		xmitPlot.setRangeAxisLocation(AxisLocation.TOP_OR_LEFT);

		long t2 = System.currentTimeMillis();
		DateAxis domainAxis = new DateAxis("Time");
		domainAxis.setLabelFont(labelFont);

		// Subplots are stacked in the order they are added, receive above transmit, with a gap of
		// 10.0 between them; equal weights of 1 give each plot half the height.
		CombinedDomainXYPlot plot = new CombinedDomainXYPlot(domainAxis);
		plot.setGap(10.0);
		plot.add(recvPlot, 1);
		plot.add(xmitPlot, 1);
		plot.setOrientation(PlotOrientation.VERTICAL);

		// The false argument means no legend is created, whatever bUseLegends holds.
		chart = new JFreeChart(title, titleFont, plot, false);
		// Series paints are assigned after the theme is applied, so the per-device colours are
		// what the renderer ends up using.
		ChartUtilities.applyCurrentTheme(chart);
		if (bUseTooltips) {
			// Tooltips show the series key, the time as HH:mm and the value to three decimals; for
			// example, 14:05 and 12.5 give "<key>: (14:05, 12.500)".
			combinedRenderer.setBaseToolTipGenerator(new StandardXYToolTipGenerator(
			        "{0}: ({1}, {2})",new SimpleDateFormat("HH:mm"),new DecimalFormat("0.000")));
		}

		boolean debugColorSetting = false;
		int count = 0;
		// now traverse through all the series and set the colors
		long tx1 = System.currentTimeMillis();

		// A receive series index is also the transmit index, so one pass through the shared
		// renderer colours both panels.
		for (int series = 0; series < recvCollection.getSeriesCount(); series++) {
			org.jfree.data.time.TimeSeries ts = recvCollection.getSeries(series);
			String ip = ts.getKey().toString();
			if (ip == null) {
				System.out.println("THIS SHOULD NEVER BE SEEN - series paint will be off, null ip on series "+series);
				continue;
			}
			setSeriesPaintForIp(series, ip);
			count++;
		}

		long tx2 = System.currentTimeMillis();
		if (debugColorSetting) {
			System.out.println(TimeUtil.getTimeStampMs()+"ThresholdBwDetailsChart: End setting colors, count "+count+", millis "+(tx2-tx1)+", AVG = "+((tx2-tx1)/count));
		}

		long t3 = System.currentTimeMillis();
		if (bShowTiming) {
			System.out.println("ThresholdBwDetailsChart: Time to complete chart is = "+(t3-t1));
		}
		return chart;

	}

	/**
	 * Recolours every receive series from its device index and warns where the index and the
	 * series position differ, then prints the paint each series ends up with. It uses
	 * combinedRenderer, so it needs createChart to have run.
	 */
	protected void setSeriesColors() {
		if (debugSeriesColor) {
			System.out.println("ThresholdChart setSeriesColors called !!!!!!!!!!!!!!!!! delete if we don't use this");
		}

    	boolean debugSeriesColor = false;

		int series;
		for (series = 0; series < recvCollection.getSeriesCount(); series++) {
			org.jfree.data.time.TimeSeries ts = recvCollection.getSeries(series);
			String sKey = ts.getKey().toString();

			if (thresholdDevicesTable.containsKey(sKey)) {
				int index = (thresholdDevicesTable.get(sKey)).intValue();
				combinedRenderer.setSeriesPaint(series, chartColors.getChartColor(index));
				if (debugSeriesColor)
					System.out.println("ThresholdChart setSeriesColors found series for "+sKey+"  series number "+series+" index "+ index+" = "+
							chartColors.getChartColorValues(index));
				if (index != series)
					System.out.println("ThresholdChart ---------------------  setSeriesColors SERIES != INDEX for series number "+series+" index "+ index+" = "+
							chartColors.getChartColorValues(index));
			}
		}

		for (series = 0; series < recvCollection.getSeriesCount(); series++) {
			Color cr = (Color) combinedRenderer.getSeriesPaint(series);
			System.out.println("ThresholdChart actual color series number "+series+" recv = "+cr.toString());
		}
	}

	/**
	 * Paints the series with the ChartColors colour chosen by the device's table index. For
	 * example, a device listed third (series 2) with index 5 gets colour 5 and the SERIES != INDEX
	 * warning. An unknown ip only logs and leaves the paint unchanged.
	 */
	protected void setSeriesPaintForIp(int series, String ip) {

		if (thresholdDevicesTable.containsKey(ip)) {
			int index = thresholdDevicesTable.get(ip).intValue();
			combinedRenderer.setSeriesPaint(series, chartColors.getChartColor(index)); // same color for this index
			if (debugSeriesColor)
				System.out.println("ThresholdChart setSeriesPaintForIp found series for "+ip+"  series number "+series+" index "+ index+" = "+
						chartColors.getChartColorValues(index));
			if (index != series)
				System.out.println("ThresholdChart ---------------------  setSeriesPaintForIp SERIES != INDEX for series for "+ip+"  series number "+series+" index "+ index+" = "+
						chartColors.getChartColorValues(index));
		}
		else {
			System.out.println("ThresholdChart setSeriesPaintForIp did not find series for "+ip+"  series number "+series);
		}

	}

	/**
	 * Shows or hides the series by its position; the table lookup only decides whether the change
	 * happens, so an unknown ip logs and changes nothing.
	 */
	protected void setSeriesVisibleForIp(int series, String ip, boolean bVisible) {

		boolean debug = false;

		if (thresholdDevicesTable.containsKey(ip)) {
			int index = thresholdDevicesTable.get(ip).intValue();
			combinedRenderer.setSeriesVisible(series, bVisible);
			if (debug)
				System.out.println("ThresholdChart setSeriesVisibleForIp found series for "+ip+"  series number "+series+
						" index "+ index+" visible = "+bVisible);
		}
		else {
			System.out.println("ThresholdChart setSeriesVisibleForIp did not find series for "+ip+"  series number "+series);
		}
	}

	/**
	 * Notification is off while the renderer changes are made and is turned back on at the end,
	 * which fires a single change event, so the chart redraws once. For SELECT_ALL and
	 * SELECT_NONE, each ChartSeriesInfo index is used directly as the series position.
	 */
	public void selectionChanged(ChartSeriesControllerEvent event) {

		boolean debug = false;

		chart.setNotify(false);

		if (event.getType() == ChartSeriesControllerEvent.SELECT_ALL) {
			Hashtable<String, ChartSeriesInfo> table = event.getDeviceTable();
			Enumeration e = table.keys();
			while (e.hasMoreElements() ) {
				String ip = (String) e.nextElement();
				ChartSeriesInfo info = table.get(ip);
				combinedRenderer.setSeriesVisible(info.getIndex(), true);
				if (debug)
					System.out.println("ThresholdBwDetailsChart: selectionChanged type_SELECT_ALL ip "+ip+" series  "+info.getIndex());
			}
		}

		else if (event.getType() == ChartSeriesControllerEvent.SELECT_NONE) {
			Hashtable<String, ChartSeriesInfo> table = event.getDeviceTable();
			Enumeration e = table.keys();
			while (e.hasMoreElements() ) {
				String ip = (String) e.nextElement();
				ChartSeriesInfo info = table.get(ip);
				combinedRenderer.setSeriesVisible(info.getIndex(), false);
				if (debug)
					System.out.println("ThresholdBwDetailsChart: selectionChanged type_SELECT_NONE ip "+ip+" series  "+info.getIndex());
			}
		}

		else if (event.getType() == ChartSeriesControllerEvent.SELECT_DEVICE) {

			if (debug)
				System.out.println("ThresholdBwDetailsChart: selectionChanged type_SELECT_DEVICE series "+event.getSeries()+" state "+event.getState());
			combinedRenderer.setSeriesVisible(event.getSeries(), event.getState());
		}


		else if (event.getType() == ChartSeriesControllerEvent.SET_MOUSEOVER) {

			if (debug)
				System.out.println("ThresholdBwDetailsChart: selectionChanged type_SET_MOUSEOVER series "+event.getSeries()+" state "+event.getState()+" ip "+event.getIp());

			// set the stroke (line) for the selected series to bold (3 pixels)
			// set the rest of the series strokes to the default (1 pixel)

			int mouseSeries = event.getSeries();
			// Every series is reset on each event, so with state false all lines go back to width
			// 1. For example, mouseSeries 2 and state true over four series make series 2 three
			// pixels wide and series 0, 1 and 3 one pixel wide.
			for (int series = 0; series < recvCollection.getSeriesCount(); series++) {
				if ( (series == mouseSeries)  &&  event.getState() ) {
					combinedRenderer.setSeriesStroke(series, new BasicStroke(3.0F));
					if (debug)
						System.out.println("ThresholdBwDetailsChart: selectionChanged type_SET_MOUSEOVER series BOLD "+ series);
				}
				else {
					combinedRenderer.setSeriesStroke(series, new BasicStroke(1.0F));
				}
			}
		}

		else if (event.getType() == ChartSeriesControllerEvent.SET_BOLD) {

			if (debug)
				System.out.println("ThresholdBwDetailsChart: selectionChanged type_SET_BOLD series "+event.getSeries()+" state "+event.getState());

			// SET_BOLD only logs; line width changes come only from SET_MOUSEOVER.
			System.out.println("ThresholdBwDetailsChart: selectionChanged > BOLD NOT IMPLEMENTED");

		}
		else if (event.getType() == ChartSeriesControllerEvent.SELECT_GROUP) {
			// nothing to do for this type
		}
		else if (event.getType() == ChartSeriesControllerEvent.NOT_IMPLEMENTED) {
			// nothing to do for this type
		}
		chart.setNotify(true);

	}

	/**
	 * Returns the key of the receive series at the given position, which is the device ip that the
	 * matching transmit series shares; returns null before any data is loaded.
	 */
	public String getIpForSeries(int series) {
		String ip = null;
		if (tsCollection == null)
			return null;
		TimeSeries ts = tsCollection.getSeries(series);
		ip = ts.getKey().toString();
		return ip;
	}


} // end class ThresholdBwDetailsChart
