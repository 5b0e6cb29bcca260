/*
 * Shows two summary charts, maximum ping times and maximum bandwidth, side by side in a toolbar,
 * and rebuilds them whenever the shared dashboard state reports new samples or a network change.
 * On each such event the panel copies the selected network's fields from DashboardApplet statics,
 * replaces the toolbar, and createPanels asks createSummaryChart for each chart; that method
 * fetches XML from the HandleThresholds servlet and turns it into a JFreeChart. When versionCode
 * is 3 or 4, image buttons beside the charts switch the tabbed panel to the graph details tab and
 * broadcast a detailed-graph event. The constructor only registers the listener and adds an empty
 * toolbar, so no chart appears until the first qualifying event arrives.
 */
package dashboard.networks;

import dashboard.applet.DashboardApplet;
import dashboard.applet.DashboardStateEvent;
import dashboard.applet.DashboardStateListener;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JToolBar;
import javax.swing.SwingWorker;

import jfree.ThresholdSummaryChart;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import resource.ResourceMessageUtil;

import util.ErrorMessagePane;
import util.XmlUtil;

public class NetworkThresholdsGraphsPanel extends JPanel implements DashboardStateListener {

    int topDescid;
    int networkId;
    String topParentIp;
    String nwName;
    private JToolBar graphsBar;
    JButton pingDetailsButton;
    JButton bwDetailsButton;
    private ChartPanel pingChartPanel;
    private ChartPanel bwChartPanel;
    int graphWidth = 420;
    int graphHeight = 150;
    /**
     * Sent as both the samples and limit parameters of the data request; the constructor
     * overwrites this initial value.
     */
    int samplesToGet = 360;
    NetworkDashboardPanel dashboardPanel;
    boolean debug = false;

    public NetworkThresholdsGraphsPanel(NetworkDashboardPanel dashboardPanel) {
        if (debug) {
            log("ctor start");
        }

        this.dashboardPanel = dashboardPanel;
        setBackground(DashboardApplet.ivColor);

        // Default graph hours times 60; for example, 6 hours gives 360, the same as the
        // initializer.
        samplesToGet = DashboardApplet.getDefaultGraphHours() * 60;
        long startTime = System.currentTimeMillis();

        setLayout(new BoxLayout(this, BoxLayout.X_AXIS));

        graphsBar = new JToolBar();
        graphsBar.setBackground(DashboardApplet.ivColor);
        this.add(graphsBar);

        // Registering here is what lets dashboardStateChanged build the charts later; until an
        // event arrives the toolbar stays empty.
        DashboardApplet.stateController.addDashboardStateListener(this);
        this.setVisible(true);
    }

    @Override
    public void dashboardStateChanged(DashboardStateEvent event) {
        // Only these three event types rebuild the charts; every other event type is ignored.
        if ((event.type == DashboardStateEvent.TYPE_NEW_SAMPLES) ||
                (event.type == DashboardStateEvent.TYPE_SELECTED_NETWORK_CHANGED) ||
                (event.type == DashboardStateEvent.TYPE_NETWORKS_CHANGED)) {
            if (DashboardApplet.debugPainting) {
                log("DEBUG PAINTING new samples or new network");
            }

            // Copied before createPanels because createSummaryChart puts topDescid in the request
            // and the buttons test networkId.
            topParentIp = DashboardApplet.topParentIp;
            nwName = DashboardApplet.nwName;
            topDescid = DashboardApplet.topDescid;
            networkId = DashboardApplet.networkId;
            // createPanels always appends to graphsBar, so the old toolbar is dropped and a fresh
            // one added; reusing it would stack new charts beside the old ones.
            if (graphsBar != null) {
                this.remove(graphsBar);
            }

            graphsBar = new JToolBar();
            graphsBar.setBackground(DashboardApplet.ivColor);
            this.add(graphsBar);

// re-create the whole graph each time
            createPanels();
            // revalidate is needed after swapping children so the layout picks up the new toolbar;
            // repaint then redraws it.
            revalidate();
            repaint();
        }

    }

    /**
     * Setting minimum, maximum and preferred to the same size stops BoxLayout from stretching or
     * shrinking the component.
     */
    private void forceSize(Component c, Dimension d) {
        c.setMinimumSize(d);
        c.setMaximumSize(d);
        c.setPreferredSize(d);
    }

    /**
     * A networkId of -1 gets an information dialog instead, because its message says ping details
     * cannot be graphed for all networks.
     */
    private void pingButtonActionPerformed(java.awt.event.ActionEvent evt) {
        if (networkId == -1) {
            ErrorMessagePane.showError(
                    ResourceMessageUtil.getResourceString(DashboardApplet.resourceMessages, "PING_DETAILS_CAN_NOT_BE_GRAPHED_FOR_'ALL_NETWORKS'"),
                    ResourceMessageUtil.getResourceString(DashboardApplet.resourceMessages, "INFORMATION"),
                    JOptionPane.INFORMATION_MESSAGE);
        } else {
            // Selects the graph details tab, then broadcasts TYPE_SHOW_DETAILED_PING_GRAPH so
            // listeners draw the detailed ping graph.
            dashboardPanel.tabbedPanel.setSelectedIndex(NetworkTabbedPanel.graphDetailsIndex);
            DashboardApplet.stateController.createEvent(this, DashboardStateEvent.TYPE_SHOW_DETAILED_PING_GRAPH);
        }
    }

    /**
     * Same flow as the ping button, but the broadcast is TYPE_SHOW_DETAILED_BW_GRAPH.
     */
    private void bwButtonActionPerformed(java.awt.event.ActionEvent evt) {
        if (networkId == -1) {
            ErrorMessagePane.showError(
                    ResourceMessageUtil.getResourceString(DashboardApplet.resourceMessages, "BANDWIDTH_DETAILS_CAN_NOT_BE_GRAPHED_FOR_'ALL_NETWORKS'"),
                    ResourceMessageUtil.getResourceString(DashboardApplet.resourceMessages, "INFORMATION"),
                    JOptionPane.INFORMATION_MESSAGE);
        } else {
            dashboardPanel.tabbedPanel.setSelectedIndex(NetworkTabbedPanel.graphDetailsIndex);
            DashboardApplet.stateController.createEvent(this, DashboardStateEvent.TYPE_SHOW_DETAILED_BW_GRAPH);
        }
    }

    private void log(String msg) {
        DashboardApplet.logTime("NetworkThresholdsGraphsPanel: " + msg);
    }

    private SwingWorker<Void, Void> loadGraphs = new SwingWorker<Void, Void>() {
        @Override
        protected Void doInBackground() throws Exception {
            createPanels();
            return null;
        }
    };

    /**
     * Both charts are fetched one after the other on the calling thread, so this blocks until both
     * server responses are handled. A chart that fails to load still gets an empty ChartPanel, so
     * the layout stays the same.
     */
    private void createPanels() {
        try {
            boolean recordTimes = false;

// ping summary chart
            JFreeChart pingChart = createSummaryChart("pingmax", 
                    ResourceMessageUtil.getResourceString(DashboardApplet.resourceMessages, "MAX_PING_TIMES"));

            // A failed request gives no chart, and the panel stays empty.
            if (pingChart != null)
                pingChart.setBackgroundPaint(DashboardApplet.ivColor);

            pingChartPanel = new ChartPanel(pingChart, true);
            JPopupMenu menu = pingChartPanel.getPopupMenu();
            // Removing from the highest index down keeps the lower indices valid; of the first
            // eleven entries only the one at index 5 survives, and a menu with fewer than eleven
            // entries would throw here.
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
            pingChartPanel.setPopupMenu(menu);

            if (pingChartPanel.isRangeZoomable()) {
                pingChartPanel.setRangeZoomable(true);
            }
            if (pingChartPanel.isDomainZoomable()) {
                pingChartPanel.setDomainZoomable(true);
            }

// bw summary chart
            JFreeChart bwChart = createSummaryChart("bwmax",
                    ResourceMessageUtil.getResourceString(DashboardApplet.resourceMessages, "MAX_BANDWIDTH"));

            if (bwChart != null)
                bwChart.setBackgroundPaint(DashboardApplet.ivColor);

            // Same popup trimming as the ping panel, applied to the bandwidth chart.
            bwChartPanel = new ChartPanel(bwChart, true);
            JPopupMenu menu2 = bwChartPanel.getPopupMenu();
            menu2.remove(10);
            menu2.remove(9);
            menu2.remove(8);
            menu2.remove(7);
            menu2.remove(6);
            menu2.remove(4);
            menu2.remove(3);
            menu2.remove(2);
            menu2.remove(1);
            menu2.remove(0);
            bwChartPanel.setPopupMenu(menu2);

            if (bwChartPanel.isRangeZoomable()) {
                bwChartPanel.setRangeZoomable(true);
            }
            if (bwChartPanel.isDomainZoomable()) {
                bwChartPanel.setDomainZoomable(true);
            }

            // The buttons exist only for versionCode 3 or 4; the same test guards adding them
            // below, and the two must stay in step or a null button would be added.
            if ((DashboardApplet.versionCode == 4) ||
                    (DashboardApplet.versionCode == 3)) {
                // The leading slash makes the icon path resolve from the codebase host's root, not
                // from the codebase directory.
                pingDetailsButton = new JButton(
                        new ImageIcon(new URL(DashboardApplet.getCodebase(), "/ivDashboard/pingbutton.gif")));
                pingDetailsButton.addActionListener(new java.awt.event.ActionListener() {

                    @Override
                    public void actionPerformed(java.awt.event.ActionEvent evt) {
                        pingButtonActionPerformed(evt);
                    }
                });
                pingDetailsButton.setToolTipText(
                        ResourceMessageUtil.getResourceString(DashboardApplet.resourceMessages, "SELECT_TO_SEE_PING_DETAILS_FOR_ALL_DEVICES."));

                bwDetailsButton = new JButton(
                        new ImageIcon(new URL(DashboardApplet.getCodebase(), "/ivDashboard/bwbutton.gif")));
                bwDetailsButton.addActionListener(new java.awt.event.ActionListener() {

                    @Override
                    public void actionPerformed(java.awt.event.ActionEvent evt) {
                        bwButtonActionPerformed(evt);
                    }
                });
                bwDetailsButton.setToolTipText(ResourceMessageUtil.getResourceString(
                        DashboardApplet.resourceMessages, "SELECT_TO_SEE_BANDWIDTH_DETAILS_FOR_ALL_DEVICES."));
            }

            // Resulting order: glue, optional ping button, ping chart, glue, optional 10-pixel
            // spacer and bandwidth button, then bandwidth chart.
            graphsBar.add(Box.createHorizontalGlue());

            if ((DashboardApplet.versionCode == 4) ||
                    (DashboardApplet.versionCode == 3)) {
                graphsBar.add(pingDetailsButton);
            }
            graphsBar.add(pingChartPanel);
            graphsBar.add(Box.createHorizontalGlue());
            if ((DashboardApplet.versionCode == 4) ||
                    (DashboardApplet.versionCode == 3)) {
                graphsBar.add(Box.createRigidArea(new Dimension(10, 0)));
                graphsBar.add(bwDetailsButton);
            }
            graphsBar.add(bwChartPanel);
            // A non-floatable toolbar cannot be dragged out of the panel.
            graphsBar.setFloatable(false);

        } catch (MalformedURLException ex) {
            // Only the icon URLs can raise this here, and they are built after both charts, so a
            // failure leaves the charts built but never added to the toolbar.
            Logger.getLogger(NetworkThresholdsGraphsPanel.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Returns null when the server gives no document, when the response holds an error element, or
     * when any exception is thrown. The first two cases also show a dialog; exceptions are only
     * printed to standard output.
     */
    private JFreeChart createSummaryChart(String chartType, String title) {
        JFreeChart chart = null;

        if (DashboardApplet.debugPainting) {
            log("DEBUG PAINTING createSummaryChart " + chartType);
        }

        Document respDoc = null;
        URL url;

        // The current time in the query makes every request URL differ from the one before.
        long testTime = System.currentTimeMillis();

        // Example with topDescid 7 and 360 samples:
        // /ivDashboard/HandleThresholds?action=GET_DATA&type=pingmax&lastSample=0&samples=360&limit=360&devices=0&descid=7&testTime=<millis>.
        StringBuilder sbUrl = new StringBuilder();
        sbUrl.append("/ivDashboard/HandleThresholds?action=GET_DATA");
        sbUrl.append("&type=");
        sbUrl.append(chartType);
        sbUrl.append("&lastSample=");
        sbUrl.append(0);
        sbUrl.append("&samples=");
        sbUrl.append(samplesToGet);
        sbUrl.append("&limit=");
        sbUrl.append(samplesToGet);
        sbUrl.append("&devices=");
        sbUrl.append(0);
        sbUrl.append("&descid=" + topDescid);
        sbUrl.append("&testTime=" + testTime);
          
        try {

            url = new URL(DashboardApplet.getCodebase(), sbUrl.toString());

            if (debug) {
                log(" createSummaryChart url > " + url.toString());
            }

            respDoc = XmlUtil.urlToDom(url);

            if (respDoc == null) {
                String message = ResourceMessageUtil.getResourceString(DashboardApplet.resourceMessages, "RESPONSE_FROM_SERVER_FOR") +
                        " " + chartType + " " + ResourceMessageUtil.getResourceString(DashboardApplet.resourceMessages, "DATA_WAS_NULL");
                log(message);
                ErrorMessagePane.showError(
                        message,
                        "ivDashboard",
                        JOptionPane.WARNING_MESSAGE);

            } else {
                // Only the first error element is reported, even if the response holds several.
                NodeList nl = respDoc.getElementsByTagName("error");
                if (nl.getLength() > 0) {
                    org.w3c.dom.Element el;
                    el = (org.w3c.dom.Element) nl.item(0);
                    String message = ResourceMessageUtil.getResourceString(DashboardApplet.resourceMessages, "ERROR_GETTING") +
                            " " + chartType + " " + ResourceMessageUtil.getResourceString(DashboardApplet.resourceMessages, "DATA_FROM_SERVER") +
                            ": " + el.getAttribute("error");
                    log(message);
                    ErrorMessagePane.showError(
                            message,
                            ResourceMessageUtil.getResourceString(DashboardApplet.resourceMessages, "ERROR_GETTING_DATA_FROM_SERVER"),
                            JOptionPane.ERROR_MESSAGE);

                } else {
                    ThresholdSummaryChart summary = new ThresholdSummaryChart();

                    summary.setLegends(false);
                    summary.setTooltips(false);
                    summary.setURLs(false);
                    summary.setDomainLabel(false);
                    summary.setRangeLabel(false);
                    // Any chart type other than "pingmax" is built as bandwidth data.
                    if (chartType.equals("pingmax")) {
                        summary.createPingMaxTimeSeriesCollections(respDoc);
                    } else {
                        summary.createBwMaxTimeSeriesCollections(respDoc);
                    }

                    // This is the only place chart is assigned, so every other path returns null.
                    chart = summary.createChart(title);
                }
            }

        } catch (MalformedURLException ex) {
            System.out.println("createSummaryChart MalformedURLException > " + ex.getMessage());
        } catch (Exception e) {
            System.out.println("createSummaryChart Exception > " + e.getMessage());
        }


        return chart;
    }
}
