/*
 * Builds a bordered Swing panel with a yellow header label, a JFreeChart panel in the center and a
 * footer label. It picks a ping-details or bandwidth-details threshold chart from the graph name.
 * The constructor stores its arguments and builds the header, then calls createChart, which uses
 * the header text as the chart title and turns the response XML into the chart's series. Both the
 * chart helper and this container register with the shared ChartSeriesController. A click on a
 * plotted point maps its series to an IP and passes it to the controller, and controller events of
 * type 7 write the event IP into the footer.
 */
package graphs;

import dashboard.applet.DashboardApplet;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

import jfree.ChartSeriesController;
import jfree.ChartSeriesControllerEvent;
import jfree.ChartSeriesControllerListener;
import jfree.ThresholdBwDetailsChart;
import jfree.ThresholdPingDetailsChart;

import org.jfree.chart.ChartMouseEvent;
import org.jfree.chart.ChartMouseListener;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.entity.ChartEntity;
import org.jfree.chart.entity.PlotEntity;
import org.jfree.chart.entity.XYItemEntity;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import resource.ResourceMessageUtil;

import util.ErrorMessagePane;
import util.TimeUtil;

public class GraphContainer extends JPanel implements ActionListener, ChartSeriesControllerListener {

    /**
     * Replaced inside createChart once a chart is built; it stays the chartless placeholder when
     * the document is null, carries an error or the graph name is unknown.
     */
    ChartPanel chartPanel;
    JLabel header;
    JLabel footer;
    int descid;
    int networkid;
    String ivhostIp;
    /**
     * Compared case-insensitively with "pingdetails" and "bwdetails", both in createChart and
     * again in the click handler; any other value yields no chart.
     */
    String graphName;
    
    /**
     * At most one of these two is set, matching graphName; the other stays null, so the click
     * handler only reads the one that was created.
     */
    ThresholdPingDetailsChart pingDetailsChart;
    ThresholdBwDetailsChart bwDetailsChart;

    public GraphContainer(ChartSeriesController seriesController, Document xmlDoc, String headerText, String footerText, int descid, int networkId, String ivhostIp, String graphName, int height, int width) {
        this.descid = descid;
        this.networkid = networkId;
        this.ivhostIp = ivhostIp;
        this.graphName = graphName;
        
        setLayout(new BorderLayout());
        setBorder(BorderFactory.createLineBorder(Color.black));
        header = new JLabel(headerText);

        // preferred height of the label is 15
        header.setPreferredSize(new Dimension(Integer.MAX_VALUE, 15));
        header.setOpaque(true);
        header.setBackground(Color.yellow);
        add(header, BorderLayout.NORTH);

        // create chartPanel
        createChart(xmlDoc, seriesController);   
        add(chartPanel, BorderLayout.CENTER);

        footer = new JLabel(footerText);

        // preferred height of the label is 15
        footer.setPreferredSize(new Dimension(Integer.MAX_VALUE, 15));
        header.setOpaque(true);
        add(footer, BorderLayout.SOUTH);

        setVisible(true);
    }

    /**
     * Repaints the chart and updates the header and footer texts.
     */
    public void updateGraphContainer(ChartPanel newGraphPanel, String hText, String fText) {
        // Only repaints the current chartPanel, then sets the new texts; the pink header sets an
        // updated container apart from the initial yellow one.
        chartPanel.repaint();

        header.setText(hText);
        header.setBackground(Color.pink);

        footer.setText(fText);

        repaint();
    }

    /*
     * Create the ChartPanel
     */
    public void createChart(Document respDoc, ChartSeriesController csc) {
        boolean debug = false;

        ChartSeriesController seriesController = csc;
        JFreeChart chart = null;
        // Placeholder panel holding no chart, so the constructor always has a panel to add, even
        // when this method returns early below.
        chartPanel = new ChartPanel(chart);

        JPopupMenu menu = chartPanel.getPopupMenu();

        // Remove much of the menu that is not necessary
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

        URL myURL = null;

        StringBuffer url = new StringBuffer();

        if (respDoc == null) {
            System.out.println("getSystemInfoFromServlet doc is null");
            return;
        }

        // if document contains error message then create no chart. Call ErrorMessagePane in awt to display the error.
        NodeList nl = respDoc.getElementsByTagName("error");
        // Only the first error element is used: its "error" attribute is logged and shown in a
        // dialog, and no chart is built.
        if (nl.getLength() > 0) {
            Element el = (Element) nl.item(0);
            log("Error Creating Chart: " + el.getAttribute("error"));
            ErrorMessagePane.showError(el.getAttribute("error"), ResourceMessageUtil.getResourceString(DashboardApplet.resourceMessages, "ERROR_CREATING_CHART"), JOptionPane.ERROR_MESSAGE);
            return;
        }

        if ( this.graphName.equalsIgnoreCase("pingdetails") ) {
            pingDetailsChart = new ThresholdPingDetailsChart();
            pingDetailsChart.setLegends(false);
            pingDetailsChart.setTooltips(true);
            pingDetailsChart.setURLs(false);
            pingDetailsChart.createPingDetailsTimeSeriesCollection(respDoc);
            // The chart helper joins the controller's listeners here, before this container does
            // further down.
            seriesController.addChartSeriesControllerListener(pingDetailsChart);
            chart = pingDetailsChart.createChart(header.getText());
        } else if ( this.graphName.equalsIgnoreCase("bwdetails") ) {
            bwDetailsChart = new ThresholdBwDetailsChart();
            bwDetailsChart.setLegends(false);
            bwDetailsChart.setTooltips(true);
            bwDetailsChart.setURLs(false);
            bwDetailsChart.createBwDetailsTimeSeriesCollection(respDoc);
            seriesController.addChartSeriesControllerListener(bwDetailsChart);
            chart = bwDetailsChart.createChart(header.getText());
        } else {
            log ("GraphContainer:createGraph: unknown graph "+this.graphName);
            return;
        }
        
        // register the GraphContainer (this) so it can listen to ChartSeriesControllerEvents
        seriesController.addChartSeriesControllerListener(this);

        if (debug) {
            log("After chart " + chart.toString());
        }

        // Replaces the placeholder; the constructor adds this new panel, which gets no popup menu
        // at all.
        chartPanel = new ChartPanel(chart);
        chartPanel.setPopupMenu(null);

        // make this chartPanel listen to chartMouseEvents
        chartPanel.addChartMouseListener(new ChartMouseListener() {

            public void chartMouseClicked(ChartMouseEvent event) {
                ChartEntity entity = event.getEntity();
                // Only clicks on a plotted item act; clicks on the plot background and on any
                // other entity do nothing.
                if ((entity instanceof PlotEntity)) {
                    // clicks on the plot area itself are ignored
                } else if (entity instanceof XYItemEntity) {
                    XYItemEntity xyEntity = (XYItemEntity) entity;
                    int seriesIndex = xyEntity.getSeriesIndex();
                    
                    // ip stays null when the chart helper has no IP for the clicked series index,
                    // and then nothing is sent to the controller.
                    String ip = null;
                        
                    if (graphName.equalsIgnoreCase("pingdetails")) {
                        ip = pingDetailsChart.getIpForSeries(seriesIndex);
                    } else if (graphName.equalsIgnoreCase("bwdetails")) {
                        ip = bwDetailsChart.getIpForSeries(seriesIndex);
                    }
                    if (ip != null) { 
                        seriesController.setClickOnChartSeries(ip);
                    }
                }
            }

            public void chartMouseMoved(ChartMouseEvent event) {
            }
        });

    }

    /**
     * Only logs the action event.
     */
    @Override
    public void actionPerformed(ActionEvent evt) {
        log("actionPerformed called, doing nothing? > " + evt.toString());
    }

    /**
     * Shows the ip of the selected series in the footer.
     */
    public void selectionChanged(ChartSeriesControllerEvent event) {
        // Only events of type 7 change the footer, replacing its text with the event's IP; every
        // other type leaves it as it is.
        switch (event.getType()) {
            case 7: {
                    footer.setText(event.getIp());
                    break;
                }
        }
    }

    public void highlightSeries() {
        int series = 0;
    }

    /**
     * Private logging method
     */
    private void log(String msg) {
        // Prefixes every message with a timestamp and the class name and writes it to standard
        // output.
        System.out.println(TimeUtil.getTimeStamp() + "  GraphContainer > " + msg);
    }

    // Test class for ChartPanel
    class TestChartPanel extends JPanel {

        /**
         * Fills a green background with a single "Test Me" button that has no listener attached.
         */
        public TestChartPanel() {
            setLayout(new BorderLayout());
            setBackground(Color.green);
            JButton button = new JButton("Test Me");
            add(button, BorderLayout.CENTER);
        }
    }
}
