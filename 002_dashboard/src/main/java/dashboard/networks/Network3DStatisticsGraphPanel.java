/*
 * Holds an event id, a second id (descId) and display text, and orders items by event id from
 * highest to lowest, so 9 sorts before 4.
 */
package dashboard.networks;

import dashboard.applet.DashboardApplet;
import dashboard.applet.DashboardStateEvent;
import dashboard.applet.DashboardStateListener;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.StandardChartTheme;
import org.jfree.chart.axis.CategoryAxis;
import org.jfree.chart.axis.CategoryLabelPositions;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.renderer.category.BarRenderer;
import org.jfree.chart.renderer.category.StandardBarPainter;
import org.jfree.data.category.CategoryDataset;
import org.jfree.data.category.DefaultCategoryDataset;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import resource.ResourceMessageUtil;

import util.ErrorMessagePane;
import util.TimeUtil;
import util.XmlUtil;

public class Network3DStatisticsGraphPanel extends JPanel implements DashboardStateListener {

	private ChartPanel chartPanel;
	private DeviceTotalsPanel deviceTotalsPanel;
	private boolean debug = false;
	private boolean debugVisible=false;
	int networkId;
	String topParentIp;
	/**
	 * Overwritten in the constructor with configured hours times 60, one sample per minute; for
	 * example, 6 hours gives 360, sent as maxSamples.
	 */
	int samplesToGet = 360;
	/**
	 * One renderer shared by every chart this panel builds; it holds the per-series visibility
	 * flags, so hidden series stay hidden after a refresh.
	 */
	BarRenderer barRenderer = null;
	/**
	 * Set to the range axis of the chart most recently built by create3DBarChart; checkbox
	 * handling rescales through it.
	 */
	NumberAxis rangeAxis = null;
	/**
	 * A single instance that is cleared and refilled on each refresh; getRangeMaxValue reads it
	 * directly, so it must hold the same data the chart shows.
	 */
	DefaultCategoryDataset dataset;

	private void log(String msg){
		DashboardApplet.logTime("Network3DStatisticsGraphPanel: " + msg);
	}
	public Network3DStatisticsGraphPanel() {
		topParentIp = DashboardApplet.topParentIp;
		networkId = DashboardApplet.networkId;
		setBackground(DashboardApplet.ivColor);
		setLayout(new BorderLayout());

		samplesToGet = DashboardApplet.getDefaultGraphHours() * 60;
		if(DashboardApplet.debugPainting){
			log("DEBUG PAINTING Network3DStatisticsGraphPanel ctor");
		}
		deviceTotalsPanel = new DeviceTotalsPanel();

		add(deviceTotalsPanel, BorderLayout.WEST);

		barRenderer = new BarRenderer();
		dataset = new DefaultCategoryDataset();

		// No chart exists until the first matching state event arrives; until then only the totals
		// panel is shown.
		DashboardApplet.stateController.addDashboardStateListener(this);
		setVisible(true);
	}

	public void dashboardStateChanged(DashboardStateEvent event) {
		// Other event types are ignored, so the chart and totals only change on these three.
		if (event.type==DashboardStateEvent.TYPE_NEW_SAMPLES
				||event.type==DashboardStateEvent.TYPE_SELECTED_NETWORK_CHANGED
				||event.type==DashboardStateEvent.TYPE_NETWORKS_CHANGED) {
			if(DashboardApplet.debugPainting){
				log("DEBUG PAINTING new samples or new network");
			}
			// Re-read because the selected network may have changed since the last refresh.
			topParentIp = DashboardApplet.topParentIp;
			networkId = DashboardApplet.networkId;
			JFreeChart chart=null;
			// This local shadows the field, but it is the same object, since
			// getStatisticsFromServer returns the field.
			DefaultCategoryDataset dataset = getStatisticsFromServer();
			chart = create3DBarChart(dataset);
			chart.setBackgroundPaint( DashboardApplet.ivColor );

			if ( chartPanel != null) {
				// the old plot lets go of the shared renderer, which would otherwise keep it
				chartPanel.getChart().getCategoryPlot().setRenderer(null);
				remove(chartPanel);
			}
			// A new buffered ChartPanel is made for every refresh rather than swapping the chart
			// into the old one.
			chartPanel = new ChartPanel(chart, true);
			chartPanel.setPreferredSize(new java.awt.Dimension( 600 , 300 ));
			JPopupMenu menu = chartPanel.getPopupMenu();
			// Items are removed from the highest index down, so each index still refers to its
			// original position; within 0 to 10, only position 5 is left in place.
			menu.remove(10);
			menu.remove(9);
			menu.remove(8);
			menu.remove(7);
			menu.remove(6);
			menu.remove(4);
			menu.remove(3);
			menu.remove(2);
			menu.remove(1);
			menu.remove(0);
			chartPanel.setPopupMenu(menu);
			// Range zoom is turned off so the y axis keeps the ceiling computed by
			// getRangeMaxValue.
			if( chartPanel.isRangeZoomable())
				chartPanel.setRangeZoomable(false);
			if ( chartPanel.isDomainZoomable()){
				chartPanel.setDomainZoomable(true);
			}	
			add(chartPanel, BorderLayout.CENTER);
			// The component tree changed after layout, so it must be laid out and painted again
			// for the new chart to appear.
			revalidate();
			repaint();
		}
	}

	/**
	 * Clears and refills the shared dataset, then updates the totals panel. Every stat element
	 * must carry all eight attributes as integers, "change" included. A missing or non-numeric
	 * attribute throws NumberFormatException; the catch at the end prints it and leaves the rows
	 * added so far.
	 */
	private DefaultCategoryDataset getStatisticsFromServer() {
		//samples
		//     <statistics> 
		//     <stat time="2933" bw="0" ping="12" fail="0" move="0" conn="2" disc="0"/>
		//     <stat time="2934" bw="0" ping="16" fail="4" move="0" conn="0" disc="0"/>
		//     <stat time="2935" bw="0" ping="11" fail="0" move="1" conn="0" disc="0"/>
		//     </statistics>
		dataset.clear();
		URL devStatsUrl=null;
		StringBuffer sbUrl = new StringBuffer();
		//construct the query
		sbUrl.append("/ivDashboard/HandleReports?report=statistics");
		sbUrl.append("&type=xml");
		sbUrl.append("&maxSamples=" + samplesToGet);
		sbUrl.append("&networkid=" + networkId);
		sbUrl.append("&reportType=TypeSummaryByTime");

		try {
			//XML stuff
			devStatsUrl = new URL(DashboardApplet.getCodebase(), sbUrl.toString());
			if(debug){
				log(" getStatisticsFromServer url > "+ devStatsUrl.toString());
			}

			Document respDoc = XmlUtil.urlToDom(devStatsUrl);
			// On a null response the dataset stays empty and the totals keep their previous
			// values, because the counts query is skipped too.
			if (respDoc == null) {
				log(" respDoc is null");
			} else {


				//check for an error from the server
				NodeList nl = respDoc.getElementsByTagName("error");
				// A server error shows a dialog and returns the empty dataset at once, so the
				// totals panel is not updated.
				if (nl.getLength() > 0) {
					org.w3c.dom.Element el = (org.w3c.dom.Element) nl.item(0);
					log("Error getting data from server: " + el.getAttribute("error"));
					ErrorMessagePane.showError(el.getAttribute("error"),
							ResourceMessageUtil.getResourceString(DashboardApplet.resourceMessages, "ERROR_GETTING_DATA_FROM_SERVER"), JOptionPane.ERROR_MESSAGE);
					return dataset;
				}

				nl = respDoc.getElementsByTagName("stat");
				int l = nl.getLength();
				for (int i = 0; i < l; i++) {
					String category;
					org.w3c.dom.Element el = (org.w3c.dom.Element) nl.item(i);
					// The sample number is turned into a time label by TimeUtil; that label is the
					// chart category on the x axis.
					int time = Integer.parseInt(el.getAttribute("time"));
					category = TimeUtil.samplenoAsTime(time);
					int bw = Integer.parseInt(el.getAttribute("bw"));
					int ping = Integer.parseInt(el.getAttribute("ping"));
					int fail = Integer.parseInt(el.getAttribute("fail"));
					int move = Integer.parseInt(el.getAttribute("move"));
					int conn = Integer.parseInt(el.getAttribute("conn"));
					int disc = Integer.parseInt(el.getAttribute("disc"));
					int change = Integer.parseInt(el.getAttribute("change"));

					// The order of first addition fixes each series index: connect 0, disconnect
					// 1, ping 2, fail 3, bandwidth 4, move 5, change 6. The colours in
					// create3DBarChart and the series numbers given to each StatRowPanel depend on
					// this order.
					dataset.addValue(conn, ResourceMessageUtil.getResourceString(DashboardApplet.resourceMessages, "CONNECT"), category);
					dataset.addValue(disc, ResourceMessageUtil.getResourceString(DashboardApplet.resourceMessages, "DISCONNECT"), category);
					dataset.addValue(ping, ResourceMessageUtil.getResourceString(DashboardApplet.resourceMessages, "PING_THRESHOLD"), category);
					dataset.addValue(fail, ResourceMessageUtil.getResourceString(DashboardApplet.resourceMessages, "PING_FAILURE"), category);
					dataset.addValue(bw, ResourceMessageUtil.getResourceString(DashboardApplet.resourceMessages, "BW_THRESHOLD"), category);
					dataset.addValue(move, ResourceMessageUtil.getResourceString(DashboardApplet.resourceMessages, "DEVICE_MOVES"), category);
					dataset.addValue(change, ResourceMessageUtil.getResourceString(DashboardApplet.resourceMessages, "IP/MAC_CHANGES"), category);
				}

				//Now get the device counts -------------------------------------------------------------- 
				sbUrl = new StringBuffer();
				// A complete URL string is built here, so the codebase passed as context at the
				// URL constructor has no effect on it.
				sbUrl.append(DashboardApplet.getCodebase());
				sbUrl.append("HandleReports?report=statistics");
				sbUrl.append("&type=xml");
				sbUrl.append("&networkid=");

				sbUrl.append(networkId);
				sbUrl.append("&orderby=device");
				sbUrl.append("&reportType=deviceCounts");
				// The current time makes each request URL different, so a cached response for an
				// earlier request is not reused.
				sbUrl.append("&dummy=");
				sbUrl.append(System.currentTimeMillis());

				if (debug) {
					log(" getStatisticsFromServer url > "+ sbUrl.toString());
				}
				devStatsUrl = new URL(DashboardApplet.getCodebase(), sbUrl.toString());
				respDoc = XmlUtil.urlToDom(devStatsUrl);
				//<?xml version="1.0" encoding="ISO-8859-1" standalone="no"?>
				//<statistics><error error=""/></statistics>
				//<?xml version="1.0" encoding="ISO-8859-1" standalone="no"?>
				//<statistics><counts ping="7" fail="1" move="0" conn="0" disc="1" bw="0" change="1" /></statistics>

				if (respDoc == null) {
					log(" respDoc is null");
					// Setting every row to "0" also disables every report button, through
					// StatRowPanel.setValue.
					deviceTotalsPanel.setCount(DeviceTotalsPanel.CONNECT_ROW, "0");
					deviceTotalsPanel.setCount(DeviceTotalsPanel.DISCONNECT_ROW, "0");
					deviceTotalsPanel.setCount(DeviceTotalsPanel.PING_ROW, "0");
					deviceTotalsPanel.setCount(DeviceTotalsPanel.FAIL_ROW, "0");
					deviceTotalsPanel.setCount(DeviceTotalsPanel.BW_ROW, "0");
					deviceTotalsPanel.setCount(DeviceTotalsPanel.MOVE_ROW, "0");
					deviceTotalsPanel.setCount(DeviceTotalsPanel.IP_MAC_ROW, "0");	      				  
				} else {
					nl = respDoc.getElementsByTagName("counts");
					// With no counts element, the totals keep whatever values they showed before.
					if (nl.getLength() > 0) {
						org.w3c.dom.Element el = (org.w3c.dom.Element) nl.item(0);
						// A missing attribute comes back as an empty string, which setCount turns
						// into "0".
						deviceTotalsPanel.setCount(DeviceTotalsPanel.CONNECT_ROW, el.getAttribute("conn"));
						deviceTotalsPanel.setCount(DeviceTotalsPanel.DISCONNECT_ROW, el.getAttribute("disc"));
						deviceTotalsPanel.setCount(DeviceTotalsPanel.PING_ROW, el.getAttribute("ping"));
						deviceTotalsPanel.setCount(DeviceTotalsPanel.FAIL_ROW, el.getAttribute("fail"));
						deviceTotalsPanel.setCount(DeviceTotalsPanel.BW_ROW, el.getAttribute("bw"));
						deviceTotalsPanel.setCount(DeviceTotalsPanel.MOVE_ROW, el.getAttribute("move"));
						deviceTotalsPanel.setCount(DeviceTotalsPanel.IP_MAC_ROW, el.getAttribute("change"));	
					}
				}
			}
			if(debug){
				log("getDatasetFromServer visibilty follows");
				showSeriesVisibility();
			}

		} catch (MalformedURLException ex) {
			System.out.println("getDatasetFromServer MalformedURLException > " + ex.getMessage());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return dataset;
	}

	/**
	 * Builds a vertical bar chart with a legend and tooltips over the given dataset and attaches
	 * the shared renderer. It also stores the new range axis in rangeAxis. The theme is installed
	 * on ChartFactory globally, so it also applies to later charts built through ChartFactory.
	 */
	private JFreeChart create3DBarChart(CategoryDataset dataset) {
		Font chartFont = new Font("Arial", Font.BOLD, 12);
		StandardChartTheme chartTheme = new StandardChartTheme("arial");
		try {
			chartTheme.setExtraLargeFont(chartFont);
			chartTheme.setLargeFont(chartFont);
			chartTheme.setRegularFont(chartFont);
		} catch (Exception e) {
		}
		ChartFactory.setChartTheme(chartTheme);
		JFreeChart chart = ChartFactory.createBarChart(
				ResourceMessageUtil.getResourceString(DashboardApplet.resourceMessages, "10_MINUTE_DEVICE_STATISTICS"),
				null,
				ResourceMessageUtil.getResourceString(DashboardApplet.resourceMessages, "NUMBER_OF_EVENTS"),
				dataset,
				PlotOrientation.VERTICAL,
				true,
				true,
				false);

		CategoryPlot plot = (CategoryPlot) chart.getPlot();

		// Installing the shared renderer is why dashboardStateChanged detaches it from the old
		// plot before dropping the old panel.
		plot.setRenderer(barRenderer);
		plot.setOutlineVisible(false);
		plot.setDomainGridlinesVisible(true);

		barRenderer.setBarPainter(new StandardBarPainter());
		// Gives small values a bar at least 5 units long, so they remain visible next to tall
		// bars.
		barRenderer.setMinimumBarLength(5);
		barRenderer.setShadowVisible(false);
		barRenderer.setItemMargin(0.0);
		
		// Indices follow the series order set in getStatisticsFromServer and must match the swatch
		// colours in makeColorLabel.
		barRenderer.setSeriesPaint(0, Color.green);
		barRenderer.setSeriesPaint(1, Color.red);
		barRenderer.setSeriesPaint(2, Color.BLACK);
		barRenderer.setSeriesPaint(3, Color.magenta);
		barRenderer.setSeriesPaint(4, Color.pink);
		barRenderer.setSeriesPaint(5, Color.orange);
		barRenderer.setSeriesPaint(6, Color.blue);

		rangeAxis = (NumberAxis) plot.getRangeAxis();
		rangeAxis.setStandardTickUnits(NumberAxis.createIntegerTickUnits());
		rangeAxis.setLabelFont(chartFont);
		// The ceiling is taken only from the currently visible series.
		rangeAxis.setRange(0.0, getRangeMaxValue());
		CategoryAxis domainAxis = plot.getDomainAxis();
		domainAxis.setLabelFont(chartFont);
		domainAxis.setCategoryLabelPositions(CategoryLabelPositions.UP_45);
		domainAxis.setCategoryMargin(.0);
		
		return chart;
	}

	/**
	 * Finds the largest value among visible series and rounds it up to the next multiple of 5,
	 * always strictly above the maximum. For example, a maximum of 12 gives 5*(2+1)=15, 10 gives
	 * 15, and an empty or all-hidden dataset gives 5.
	 */
	public int getRangeMaxValue() {
		int cCount = dataset.getColumnCount();
		int rCount = dataset.getRowCount();
		int max = 0;
		int value = 0;
		for (int r = 0; r < rCount; r++) {
			if(barRenderer.isSeriesVisible(r)){
				for (int c = 0; c < cCount; c++) {
					value = dataset.getValue(r, c).intValue();
					if (value > max) {
						max = value;
					}
				}
			}
		}
		return 5 * ((max / 5) + 1);
	}


	/**
	 * Flips one series' visibility on the shared renderer. Passing true as the notify argument
	 * makes the chart redraw. The caller must reset the range afterwards, because the ceiling is
	 * not recomputed here.
	 */
	public void toggleSeriesVisible(int series){
		showSeriesVisibility();
		//get current visible
		boolean visible=barRenderer.isSeriesVisible(series);
		Boolean bVisible = new Boolean(!visible);
		if (bVisible == null) {
			System.out.print("DEBUG visible is null !!! returning");
			return; 
		}
		//set to opposite and redraw the chart
		barRenderer.setSeriesVisible(series, !visible, true);
		if(debug) {        
			log("DEBUG actionPerformed  series " + series + " set to " + (!visible));
		}   

	}

	/**
	 * Prints the visibility flags of series 0 to 6 to standard output, whether or not debug is
	 * set.
	 */
	public void showSeriesVisibility(){
		System.out.println("DEBUG series visibility follows ");
		for (int s = 0; s < 7; s++){
			System.out.print("" + s + "=" + barRenderer.isSeriesVisible(s) + "  ");
		}
		System.out.print("\r\n");
	} 

	/**
	 * The row constants are type codes and differ from series indices. For example, FAIL_ROW is 1
	 * while the fail series is 3. Type codes select the row in setCount and the report in
	 * valueButtonActionPerformed, while series indices select the chart series and colour.
	 */
	class DeviceTotalsPanel extends JPanel {

		static final int FAIL_ROW = 1;
		static final int DISCONNECT_ROW = 2;
		static final int CONNECT_ROW = 3;
		static final int MOVE_ROW = 4;
		static final int PING_ROW = 5;
		static final int BW_ROW = 6;
		static final int IP_MAC_ROW = 7;

		/**
		 * Field initialisers run in textual order, so nameDim must stay above the row fields;
		 * StatRowPanel's constructor reads it, and moving it lower would hand a null size to
		 * setMinimumSize.
		 */
		Dimension nameDim = new Dimension(150, 20);
		Dimension numberDim = new Dimension(30, 20);
		StatRowPanel connRow = new StatRowPanel(CONNECT_ROW, 0, ResourceMessageUtil.getResourceString(DashboardApplet.resourceMessages, "CONNECTIONS"), "0");
		StatRowPanel discRow = new StatRowPanel(DISCONNECT_ROW, 1, ResourceMessageUtil.getResourceString(DashboardApplet.resourceMessages, "DISCONNECTIONS"), "0");
		StatRowPanel pingRow = new StatRowPanel(PING_ROW, 2, ResourceMessageUtil.getResourceString(DashboardApplet.resourceMessages, "PING_OVER_THRESHOLDS"), "0");
		StatRowPanel failRow = new StatRowPanel(FAIL_ROW, 3, ResourceMessageUtil.getResourceString(DashboardApplet.resourceMessages, "PING_FAILURES"), "0");
		StatRowPanel bwRow = new StatRowPanel(BW_ROW, 4, ResourceMessageUtil.getResourceString(DashboardApplet.resourceMessages, "BW_OVER_THRESHOLDS"), "0");
		StatRowPanel moveRow = new StatRowPanel(MOVE_ROW, 5, ResourceMessageUtil.getResourceString(DashboardApplet.resourceMessages, "DEVICE_MOVES"), "0");
		StatRowPanel ipMacRow = new StatRowPanel(IP_MAC_ROW, 6, ResourceMessageUtil.getResourceString(DashboardApplet.resourceMessages, "IP/MAC_CHANGES"), "0");

		public DeviceTotalsPanel() {
			if (DashboardApplet.debugPainting) {
				log("DEBUG PAINTING DeviceTotalsPanel ctor");
			}
			setBackground(DashboardApplet.ivColor);
			setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
			add(Box.createRigidArea(new Dimension(10, 10)));

			//make the header row
			//rows 1 thru N are the statitistics rows

			JPanel headerPanel = new JPanel();
			headerPanel.setBackground(DashboardApplet.ivColor);
			JLabel header = new JLabel(ResourceMessageUtil.getResourceString(DashboardApplet.resourceMessages, "NUMBER_OF_DEVICES_IN_CATEGORY"), JLabel.LEFT);
			headerPanel.add(header);
			add(headerPanel);
			add(Box.createRigidArea(new Dimension(20, 20)));
			//now add the stat row panels
			add(connRow);
			add(Box.createVerticalGlue());
			add(discRow);
			add(Box.createVerticalGlue());
			add(pingRow);
			add(Box.createVerticalGlue());
			add(failRow);
			add(Box.createVerticalGlue());
			add(bwRow);
			add(Box.createVerticalGlue());
			add(moveRow);
			add(Box.createVerticalGlue());
			add(ipMacRow);
			add(Box.createVerticalGlue());

		}

		/**
		 * A null or empty count is shown as "0"; a row code that matches no case is ignored.
		 */
		public void setCount(int row, String c) {
			String count = "0";
			if (c != null && c.isEmpty() == false) {
				count = c;
			}
			switch (row) {
			case PING_ROW:
				pingRow.setValue(count);
				break;
			case FAIL_ROW:
				failRow.setValue(count);
				break;
			case BW_ROW:
				bwRow.setValue(count);
				break;
			case CONNECT_ROW:
				connRow.setValue(count);
				break;
			case DISCONNECT_ROW:
				discRow.setValue(count);
				break;
			case IP_MAC_ROW:
				ipMacRow.setValue(count);
				break;
			case MOVE_ROW:
				moveRow.setValue(count);
				break;
			}

		}

		/**
		 * One totals row, holding a checkbox that toggles its chart series, a colour swatch, a
		 * label and a button that opens the matching HTML report.
		 */
		class StatRowPanel extends JPanel implements ActionListener{
			JButton valueButton;
			int type;
			int series;

			public StatRowPanel(int type, int series, String name, String value) {
				this.type = type;
				this.series = series;
				setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
				setBackground(DashboardApplet.ivCompColor2);
				JLabel nameLabel = new JLabel(name, JLabel.LEFT);
				nameLabel.setMinimumSize(nameDim);
				JCheckBox cb = new JCheckBox("");
				cb.addActionListener(this);
				cb.setActionCommand("checked");
				cb.setBackground(DashboardApplet.ivCompColor2);
				// Starts checked to match the renderer's default of every series visible. Clicks
				// flip the series rather than read the box, so box and chart stay in step only
				// from this shared starting state.
				cb.setSelected(true);
				add(Box.createRigidArea(new Dimension(5, 5)));
				add(cb);
				add(Box.createRigidArea(new Dimension(5, 5)));
				JLabel colorLabel = makeColorLabel(series);
				add(colorLabel);
				add(Box.createRigidArea(new Dimension(5, 5)));

				add(Box.createHorizontalGlue());
				add(nameLabel);
				add(Box.createHorizontalGlue());
				add(Box.createRigidArea(new Dimension(5, 5)));
				valueButton = new JButton(value);
				valueButton.addActionListener(new java.awt.event.ActionListener() {
					public void actionPerformed(java.awt.event.ActionEvent evt) {
						valueButtonActionPerformed(evt);
					}
				});
				valueButton.setToolTipText(ResourceMessageUtil.getResourceString(DashboardApplet.resourceMessages, "SELECT_FOR_DEVICES_WITH") + " " + name);
				add(valueButton);
			}
			public void actionPerformed(ActionEvent e){
				// we have a toggle
				if (! e.getActionCommand().equals( "checked")){
					System.out.print("DEBUG action command not 'checked', its " + e.getActionCommand());
					return;
				}

				// The ceiling is recomputed after the toggle; for example, hiding a series that
				// peaks at 40 while the others peak at 7 rescales the axis to 0..10.
				toggleSeriesVisible(series);
				rangeAxis.setRange(0.0, getRangeMaxValue());


			}
			/**
			 * The button is enabled only for counts other than the exact string "0", so a report
			 * cannot be opened for an empty category.
			 */
			public void setValue(String value) {
				this.valueButton.setText(value);
				this.valueButton.setEnabled(false);
				if (!value.equals("0")) {
					valueButton.setEnabled(true);
				}
			}
			/**
			 * Builds the HTML report URL for this row's type. When networkId is -99, the report
			 * type is no_networks for every row. A type that matches no case leaves reportType
			 * empty.
			 */
			private void valueButtonActionPerformed(java.awt.event.ActionEvent evt) {
				StringBuilder sUrl = new StringBuilder();
				sUrl.append(DashboardApplet.getCodebase());
				sUrl.append("HandleReports?report=statistics");
				sUrl.append("&type=html");
				sUrl.append("&networkid=");
				sUrl.append(networkId);
				sUrl.append("&orderby=device");
				if (networkId == -99) {
					sUrl.append("&reportType=no_networks");
					if (debug) {
						log("updateReport for NO networks");
					}
				} else {
					//map PING... etc to request parameter names
					sUrl.append("&reportType=");
					switch (type){
					case PING_ROW:
						sUrl.append("pingstats");
						break;
					case FAIL_ROW:
						sUrl.append("failstats");
						break;
					case BW_ROW:
						sUrl.append("bwstats");
						break;
					case CONNECT_ROW:
						sUrl.append("connectstats");
						break;
					case DISCONNECT_ROW:
						sUrl.append("disconnectstats");
						break;
					case IP_MAC_ROW:
						sUrl.append("changestats");
						break;
					case MOVE_ROW:
						sUrl.append("movestats");  
						break;

					}

				}
				sUrl.append("&dummy=");
				sUrl.append(System.currentTimeMillis());

				if (debug) {
					log(" valueButtonActionPerformed: URL >>  " + sUrl.toString());
				}
				try {
					URL url = new URL(sUrl.toString());
					// Asks the applet context to open the report in a new browser window.
					DashboardApplet.getAppCtx().showDocument(url, "_blank");
				} catch (java.net.MalformedURLException e) {
					System.out.println(e.getMessage());
				}
			}

			/**
			 * Makes a 10x10 swatch whose colour matches the renderer's paint for the same series
			 * index. It must be opaque, because a JLabel does not paint its background otherwise.
			 */
			private JLabel makeColorLabel(int series){
				JLabel label = new JLabel("  ");
				label.setMaximumSize(new Dimension(10, 10));
				label.setPreferredSize(new Dimension(10, 10));
				label.setMinimumSize(new Dimension(10, 10));
				switch (series) {
				case 0:
					label.setBackground(Color.green);
					break;
				case 1:
					label.setBackground(Color.red);
					break;
				case 2:
					label.setBackground(Color.BLACK);
					break;
				case 3:
					label.setBackground(Color.magenta);
					break;
				case 4:
					label.setBackground(Color.pink);
					break;
				case 5:
					label.setBackground(Color.orange);
					break;
				case 6:
					label.setBackground(Color.blue);
					break;              
				default:
					System.out.println("No series 0 to 6, " + series);
				}
				label.setOpaque(true);
				return label;
			}

		}
	}

}
