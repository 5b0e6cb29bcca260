/*
 * Builds JFreeChart time-series charts of system-wide ping and bandwidth summaries read from XML
 * response documents. A caller first runs one of the create...TimeSeriesCollections methods. These
 * fill tsCollection (and, for ping with failures, failuresCollection) and set type. createChart
 * then reads both to choose axis labels, series colors and an optional second bar axis. Each data
 * element's time attribute, in epoch milliseconds, is bucketed into a JFreeChart Minute.
 */
package jfree;

import java.awt.Color;
import java.awt.Font;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.StandardChartTheme;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.labels.StandardXYToolTipGenerator;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.StandardXYBarPainter;
import org.jfree.chart.renderer.xy.XYBarRenderer;
import org.jfree.chart.renderer.xy.XYItemRenderer;
import org.jfree.data.time.Minute;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

//
//  ThresholdChart variant for system-wide summary data (ping and bandwidth)
//
public class ThresholdSummaryChart extends ThresholdChart implements ChartSeriesControllerListener
{
    /*
    * PRIVATE MEMBER VARIABLES
    */

	// kind of chart, set by the create...TimeSeriesCollections methods
   	private int type = 1;
   	/**
   	 * Chart kind codes compared against type; type starts at 1, so createChart with no prior
   	 * create call styles the chart as ping max.
   	 */
   	private int PING_MAX = 1;
    private int PING_AVG = 2;
    private int BW_MAX = 3;
    private int BW_AVG = 4;
    private int PING_MAX_AND_FAILURES = 5;
    
    boolean showTiming = false;
    
    /**
     * Failure counts are kept apart so createChart can attach them as a second dataset with its
     * own axis.
     */
    TimeSeriesCollection failuresCollection = null;
    
   	
    public ThresholdSummaryChart()
    {
    	super();
    }
    
    
    /* 
     * PUBLIC METHODs
     */

    
	public void setShowTiming(boolean state)
	{
		showTiming = state;
	}
    
    /**
     * Read only by createChart for PING_MAX_AND_FAILURES; when false the failures are parsed but
     * not drawn.
     */
    boolean bShowFailures = true;
    public void showFailures(boolean state)
    {
    	bShowFailures = state;
    }
    
    /**
     * TimeSeries.add throws SeriesException if two data elements fall in the same minute. A
     * missing or non-numeric attribute throws NumberFormatException.
     */
    public void createBwMaxTimeSeriesCollections(Document respDoc)
   	{
   		type = BW_MAX;
   		
   		this.tsCollection = new TimeSeriesCollection();
   		
   		TimeSeries recvSeries = new TimeSeries("Receive");
   		TimeSeries xmitSeries = new TimeSeries("Transmit");
   		
   		
   		NodeList nl = respDoc.getElementsByTagName("data");
   		for (int i = 0; i < nl.getLength(); i++) 
   		{
   			Element eData = (Element)nl.item(i);
   			
   			long millisecs = (new Long(eData.getAttribute("time"))).longValue();
   			Date d = new Date(millisecs);
   			Minute minute = new Minute(d);
   			
   			double xmit = (new Double(eData.getAttribute("xmit"))).doubleValue();
   			double recv = (new Double(eData.getAttribute("recv"))).doubleValue();
   			
   			recvSeries.add(minute, recv);
	        xmitSeries.add(minute, xmit);
   		}
   		
   		// Transmit is added first, so it is series 0 and Receive is series 1; createChart's BW_MAX
   		// branch therefore paints Transmit blue and Receive green.
   		tsCollection.addSeries(xmitSeries);
        tsCollection.addSeries(recvSeries);
        
        
   	}
    
    
    public void createPingMaxTimeSeriesCollections(Document respDoc)
	{
		type = PING_MAX;
		
		this.tsCollection = new TimeSeriesCollection();
		
		TimeSeries pingMaxSeries = new TimeSeries("Max Response");
		
		NodeList nl = respDoc.getElementsByTagName("data");
		for (int i = 0; i < nl.getLength(); i++) 
		{
			Element eData = (Element)nl.item(i);
			
			long millisecs = (new Long(eData.getAttribute("time"))).longValue();
			Date d = new Date(millisecs);
			Minute minute = new Minute(d);
			
			double max = (new Double(eData.getAttribute("max"))).doubleValue();
			
			pingMaxSeries.add(minute, max);
		}
		
		tsCollection.addSeries(pingMaxSeries);
	}
    
    /**
     * Each data element yields a max-response point and a fails count at the same minute, kept in
     * separate collections so the counts can be scaled on their own axis.
     */
    public void createPingMaxAndFailuresTimeSeriesCollections(Document respDoc)
	{
		type = PING_MAX_AND_FAILURES;
		
		this.tsCollection = new TimeSeriesCollection();
		this.failuresCollection = new TimeSeriesCollection();
		
		TimeSeries pingMaxSeries = new TimeSeries("Max Response");
		TimeSeries failureSeries = new TimeSeries("Ping Failures");
		
		NodeList nl = respDoc.getElementsByTagName("data");
		for (int i = 0; i < nl.getLength(); i++) 
		{
			Element eData = (Element)nl.item(i);
			
			long millisecs = (new Long(eData.getAttribute("time"))).longValue();
			Date d = new Date(millisecs);
			Minute minute = new Minute(d);
			
			double max = (new Double(eData.getAttribute("max"))).doubleValue();
			int fails = (new Integer(eData.getAttribute("fails"))).intValue();
			
			pingMaxSeries.add(minute, max);
			failureSeries.add(minute, fails);
		}
		
		tsCollection = new TimeSeriesCollection(pingMaxSeries);
		failuresCollection = new TimeSeriesCollection(failureSeries);
	}
	
	
    

    /*
     * ThresholdChart overrides
     */
    
    // construct a chart with the dataset we've prepared already
  	public JFreeChart createChart(String title)
  	{
  		// Needs a prior create...TimeSeriesCollections call to have set tsCollection and type.
  		long t1 = System.currentTimeMillis();
  		
  		/**
  		 * set labels based on type of chart
  		 */
  		String rangeAxisLabel = "";
  		// The first label goes to createTimeSeriesChart in the time-axis position and the second
  		// in the value-axis position, so "Time" labels the horizontal axis.
  		if ( showRangeLabel )
  		{
  			rangeAxisLabel = "Time";
  		}
  		String domainAxisLabel = "";
  		if ( showDomainLabel )
  		{
  			// sense legend from type
  	  		if ( type == PING_MAX || type == PING_MAX_AND_FAILURES)
  	  		{
  	  			domainAxisLabel = "Response";
  	  		}
  	  		else if ( type == PING_AVG )
  	  		{
  	  			domainAxisLabel = "Response";
  	  		}
  	  		else if ( type == BW_MAX )
  	  		{
  	  			domainAxisLabel = "Utilization";
  	  		}
  	  		else
  	  		{
  	  			// Any type not matched above, BW_AVG included, gets these labels, with the type
  	  			// number shown on the time axis.
  	  			domainAxisLabel = "ERROR";
  	  			rangeAxisLabel = "unknown type " + type;
  	  		}
  		}
  		
  		
  		long t2 = System.currentTimeMillis();
  		if ( showTiming ){System.out.println("Time to get datasets = " + (t2 - t1));}
  		
        /**
        * create the chart
        */
  		Font chartFont = new Font("Arial", Font.BOLD, 12);
  		// The theme is set on ChartFactory globally, so later charts created through ChartFactory
  		// also use it.
  		StandardChartTheme chartTheme = new StandardChartTheme("arial"); 
		try
		{
			chartTheme.setExtraLargeFont(chartFont);
			chartTheme.setLargeFont(chartFont);
			chartTheme.setRegularFont(chartFont);
		}
		catch (Exception e)
		{
			// simply ignore -- not crucial that font is set
		}
		ChartFactory.setChartTheme(chartTheme);
				
        JFreeChart chart = ChartFactory.createTimeSeriesChart(
            title, // title
            rangeAxisLabel,
            domainAxisLabel,
            tsCollection,             // data
            bUseLegends,            // create legend?
            bUseTooltips,               // generate tooltips?
            bUseURLs                // generate URLs?
        );
                
        // set range axis 
        XYPlot plot = (XYPlot) chart.getPlot();
        NumberAxis rangeAxis1 = 
        		(NumberAxis) plot.getRangeAxis();
        // A 0.4 lower margin adds space below the lowest value equal to 40% of the data range. For
        // example, maxima from 10 to 60 leave about 20 units under 10, lifting the line above the
        // failure bars.
        rangeAxis1.setLowerMargin(0.4);
        
        DecimalFormat format = new DecimalFormat("0.00"); 
        rangeAxis1.setNumberFormatOverride(format);
        
        XYItemRenderer renderer1 = plot.getRenderer();
        if (bUseTooltips)
        {
	        // Tooltips show series name, time as hours and minutes, and value to one decimal, e.g.
	        // "Max Response: (14:05, 23.4)".
	        renderer1.setBaseToolTipGenerator(
	            new StandardXYToolTipGenerator("{0}: ({1}, {2})", 
	                    new SimpleDateFormat("HH:mm"), new DecimalFormat("0.0")));
        }
        
        if ( type == PING_MAX )
        {
        	renderer1.setSeriesPaint(0, Color.red);
        }
        else if ( type == PING_MAX_AND_FAILURES )
        {
        	renderer1.setSeriesPaint(0, Color.green);
        	renderer1.setSeriesPaint(1, Color.red);
        }
        else if ( type == PING_AVG )
        {
        	renderer1.setSeriesPaint(0, Color.green);
        }
        else if ( type == BW_MAX )
        {
        	renderer1.setSeriesPaint(0, Color.blue);
        	renderer1.setSeriesPaint(1, Color.green);
        }
        
        // for ping and failures, plot the failures as bars on a second range axis
        if ( type == PING_MAX_AND_FAILURES && bShowFailures )
        {
        	NumberAxis rangeAxis2 = new NumberAxis("Failures");
        	// An upper margin of 1.0 extends the axis above the top count by the full data range.
        	// With counts 0 to 4 the axis reaches about 8, keeping the bars in the lower half.
        	rangeAxis2.setUpperMargin(1.0);
        	plot.setRangeAxis(1, rangeAxis2);
        	
        	plot.setDataset(1, failuresCollection);
        	plot.setRangeAxis(1, rangeAxis2);
        	// Without this mapping the failure counts would be scaled on the ping axis.
        	plot.mapDatasetToRangeAxis(1, 1); 
        	
        	// create the XYBarRenderer for the second range axis
        	XYBarRenderer renderer2 = new XYBarRenderer(0.2); 
            if (bUseTooltips) 
            {
                renderer2.setBaseToolTipGenerator(
                    new StandardXYToolTipGenerator("{0}: ({1}, {2})", 
                            new SimpleDateFormat("HH:mm"), new DecimalFormat("0")));
            } 
            // Dataset 1 needs its own renderer. The 0.2 margin trims each one-minute bar by 20% of
            // its width, and the standard painter with shadows off draws flat bars.
            plot.setRenderer(1, renderer2); 
            renderer2.setBarPainter(new StandardXYBarPainter());
            renderer2.setShadowVisible(false); 
        }
           
        long t3 = System.currentTimeMillis();
  		if ( showTiming ){System.out.println("Time to complete chart is = " + (t3 - t2));}
  		
        return chart;
  	}

    
	/*
     * ChartSeriesControllerListener interface
     */
    
    public void selectionChanged(ChartSeriesControllerEvent event)
    {
    	// Selection events are only logged; the chart is not changed.
    	System.out.println("selectionChanged > " + event.toString());
    }

}
