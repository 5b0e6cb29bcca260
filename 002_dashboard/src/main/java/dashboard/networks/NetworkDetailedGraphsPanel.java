/*
 * Shows a detailed ping or bandwidth graph for the currently selected network, or an instruction
 * panel with graph buttons when no graph is chosen. Dashboard state events drive it. A network
 * change copies the host address, network name, descid and network id from DashboardApplet and
 * swaps in a fresh instruction panel. The two show-graph events set the header, footer and graph
 * name and then rebuild the graph panel. The shared field graphName ("cleared", "pingdetails" or
 * "bwdetails") decides the toggle button label, the servlet request type and which panel fills the
 * centre. The inner button panels and the toggle button all end in the same rebuild path, which
 * fetches XML from the servlet and lays out a device list beside the graph.
 */
package dashboard.networks;

import dashboard.applet.DashboardApplet;
import dashboard.applet.DashboardStateEvent;
import dashboard.applet.DashboardStateListener;

import devices.DevicePanel;

import graphs.GraphContainer;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;

import jfree.ChartSeriesController;
import jfree.ChartSeriesInfo;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import resource.ResourceMessageUtil;

import util.ErrorMessagePane;
import util.XmlUtil;

/**
 * Holds at most one centre component at a time, either a MainPanel with a graph or a UserInfoPanel
 * with instructions, plus the OptionsPanel fixed at the bottom; every swap removes both centre
 * candidates before adding the new one.
 */
public class  NetworkDetailedGraphsPanel extends JPanel implements DashboardStateListener
{
    /**
     * Stays null until the first graph is built; afterwards it keeps the last built panel even
     * while the info panel is showing, which is harmless because remove on a non-child does
     * nothing.
     */
    MainPanel mainPanel;
    OptionsPanel optionsPanel;
    UserInfoPanel userInfoPanel;
        
    public String headerText;
    public String footerText;
    public String graphName;
    
    /**
     * Passed to DevicePanel, while the request to the servlet uses topParentIp instead.
     */
    public String ivHostIp = "127.0.0.1";
    public String topParentIp;             //ip address of host
    public int topDeviceDescid;            //descid of host
    public int topDeviceNetworkId;         //current network id 
    public String nwName;
    
    /**
     * Sent to the servlet as the limit parameter: 6 * 60 = 360 minutes, six hours of samples.
     */
    int minutesToGetLimit = 6 * 60;
    int samplesToGet;
   
    boolean debugNDGP = false;
    
    /**
     * Field values are set before the child panels are created because updateToggleButton calls
     * equalsIgnoreCase on graphName and would fail on null, and UserInfoPanel reads
     * topDeviceNetworkId, where -1 selects the "no network" text and disables both graph buttons.
     * The listener is registered last, so no event can reach a half-built panel.
     */
    public NetworkDetailedGraphsPanel(NetworkTabbedPanel tabbedPanel)
    {
        //useful constructor items
        setLayout(new java.awt.BorderLayout());
        setPreferredSize(new java.awt.Dimension(tabbedPanel.width, tabbedPanel.height));
        samplesToGet = DashboardApplet.getDefaultGraphHours() * 60;
        setBackground(DashboardApplet.ivColor);
        
        //initial display request values
        topDeviceDescid = -1;
        topDeviceNetworkId = -1;
        topParentIp = "";
        nwName = ResourceMessageUtil.getResourceString(DashboardApplet.resourceMessages, "NO_NETWORK_SELECTED");     //no network selected
        mainPanel = null;
        graphName = "cleared";

        optionsPanel = new OptionsPanel();
        add(optionsPanel, BorderLayout.SOUTH);
        // graphName is "cleared" here, so the toggle button stays hidden.
        optionsPanel.updateToggleButton();
        
        userInfoPanel = new UserInfoPanel();
        // With no constraint BorderLayout places the panel in CENTER, the same slot MainPanel uses
        // later.
        add(userInfoPanel);
        
        DashboardApplet.stateController.addDashboardStateListener(this);
    }
    
    

    /**
     * Only the network-change event reads DashboardApplet's statics; the two show-graph events
     * reuse the values saved then, so a graph requested before any network change goes out with id
     * -1, descid -1 and an empty host address.
     */
    @Override
    public void dashboardStateChanged(DashboardStateEvent event)
    {
        //on network changed, clear display and save network state values
        if (event.type == DashboardStateEvent.TYPE_SELECTED_NETWORK_CHANGED)
        {
            if(DashboardApplet.debugPainting)
            {
                log("DEBUG PAINTING network changed, calling clearGraphPanel");
            }
            // Saved here so later graph requests and toggles use the network that was selected,
            // not whatever the statics hold at that time.
            topParentIp = DashboardApplet.topParentIp;
            nwName = DashboardApplet.nwName;
            topDeviceDescid = DashboardApplet.topDescid;
            topDeviceNetworkId = DashboardApplet.networkId;
            // topDeviceNetworkId was just assigned the same value, so clearGraphPanel's own
            // assignment changes nothing on this path.
            clearGraphPanel(topDeviceNetworkId);
        }
        //if the show ping graph event has been fired
        else if (event.type == DashboardStateEvent.TYPE_SHOW_DETAILED_PING_GRAPH)
        {
            //use currently stored network state values
            if(DashboardApplet.debugPainting)
            {
                log("DEBUG PAINTING show ping graph event, calling buildAndGetGraph");
            }
            // Must be set before buildAndGetGraph, because the MainPanel constructor reads
            // graphName, headerText and footerText to build its request and chart.
            graphName = "pingdetails";
            headerText = ResourceMessageUtil.getResourceString(DashboardApplet.resourceMessages, "PING_DETAILS_FOR") + " " + nwName;
            footerText = ResourceMessageUtil.getResourceString(DashboardApplet.resourceMessages, "HOST") + " " + topParentIp + " " + ResourceMessageUtil.getResourceString(DashboardApplet.resourceMessages, "NETWORK") + " " + nwName + " (" + ResourceMessageUtil.getResourceString(DashboardApplet.resourceMessages, "AND_OTHER_INFO") + " )";
            buildAndGetGraph();
        }
        //if the show bandwidth graph event has been fired
        else if (event.type == DashboardStateEvent.TYPE_SHOW_DETAILED_BW_GRAPH)
        {
            //use currently stored network state values
            if(DashboardApplet.debugPainting)
            {
                log("DEBUG PAINTING show bw graph event, calling buildAndGetGraph");
            }
            graphName = "bwdetails";
            headerText = ResourceMessageUtil.getResourceString(DashboardApplet.resourceMessages, "BANDWIDTH_DETAILS_FOR") + " " + nwName;
            footerText = ResourceMessageUtil.getResourceString(DashboardApplet.resourceMessages, "HOST") + " " + topParentIp + " " + ResourceMessageUtil.getResourceString(DashboardApplet.resourceMessages, "NETWORK") + " " + nwName + " (" + ResourceMessageUtil.getResourceString(DashboardApplet.resourceMessages, "AND_OTHER_INFO") + " )";
            buildAndGetGraph();
        }
    }
    
    /**
     * Returns the panel to its instruction state for the given network. Resetting graphName before
     * updateToggleButton hides the toggle. The new network id is stored before UserInfoPanel is
     * built so that its message and button states match the new network.
     */
    protected void clearGraphPanel(int newNetworkid)
    {
        if(debugNDGP)
        {
            log("clearGraphPanel called. old networkid = " + topDeviceNetworkId + ", newNetworkid " + newNetworkid );
        }

        topDeviceNetworkId = newNetworkid;
        if(mainPanel != null)
        {
            this.remove(mainPanel);
        }
        if(userInfoPanel != null)
        {
            this.remove(this.userInfoPanel);
        }
        graphName = "cleared";
        optionsPanel.updateToggleButton();
        userInfoPanel = new UserInfoPanel();
        this.add(userInfoPanel);
        // revalidate queues a layout pass because children changed, and repaint asks for the new
        // info panel to be drawn.
        revalidate();
        repaint();

        
        if(debugNDGP)
        {
            log("clearGraphPanel done");
        }
    }
    
    /**
     * Replaces whatever fills the centre with a newly fetched graph. The MainPanel constructor
     * does the HTTP request and XML parsing on the calling thread, which is the Swing event thread
     * when a button triggers it, so the UI waits until the servlet answers. Callers must set
     * graphName, headerText and footerText first.
     */
    private void buildAndGetGraph()
    {
        if(debugNDGP)
        {
            log("buildAndGetGraph start");
        }
        if(this.mainPanel != null)
        {
            this.remove(this.mainPanel);
        }
        if(userInfoPanel != null)
        {
            this.remove(this.userInfoPanel);
        }
        // If the constructor throws, for example on a non-numeric device index, the exception
        // leaves this method before the add, so the centre stays empty after the removals above.
        mainPanel = new MainPanel();   //read in new info
        if(debugNDGP)
        {
            log("buildAndGetGraph called. " + headerText + ", " + footerText + ", " + graphName);
        }
        if(debugNDGP)
        {
            log("buildAndGetGraph called. " + nwName + ", " + nwName + ", " + topParentIp);
        }
        this.add(mainPanel, BorderLayout.CENTER);
        // Called after graphName has changed so the toggle label names the other graph type.
        optionsPanel.updateToggleButton();
        // Lays out the new panel, then paints the whole tree at once instead of waiting for the
        // queued repaint.
        validate();
        paintAll(getGraphics());
        
        if(debugNDGP)
        {
            log("buildAndGetGraph done");
        }
    }
    
    /**
     * Prefixes every message with the class name before passing it to the applet's timed logger.
     */
    private void log(String msg)
    {
        DashboardApplet.logTime("NetworkDetailedGraphsPanel > " + msg);
    }
    
  /**
   * Bottom strip that holds only the toggle button, centred by horizontal glue on both sides, with
   * a 25x25 rigid area that keeps the strip at least that tall even while the button is hidden.
   */
  public class OptionsPanel extends JPanel
  {
    JButton toggleButton;
    
    public OptionsPanel()
    {
      super();
      setBackground(DashboardApplet.ivColor);
      setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
      
      toggleButton = new JButton();
      toggleButton.addActionListener(new java.awt.event.ActionListener()
      {
          @Override
          public void actionPerformed(ActionEvent evt)
          {
              toggleActionPerformed(evt);
          }
      });

      add(Box.createHorizontalGlue());
      add(toggleButton);
      add(Box.createHorizontalGlue());

      add( javax.swing.Box.createRigidArea(new java.awt.Dimension(25, 25)) );
      toggleButton.setVisible(false);
      
    }
    
    /**
     * Labels the button with the opposite graph type, so from the ping graph it offers bandwidth
     * and from the bandwidth graph it offers ping. For "cleared" or any other name it hides the
     * button.
     */
    public void updateToggleButton()
    {
        if(graphName.equalsIgnoreCase("pingdetails"))
        {
          toggleButton.setVisible(true);
          toggleButton.setText(ResourceMessageUtil.getResourceString(DashboardApplet.resourceMessages, "SHOW_BANDWIDTH_DETAILS_BY_DEVICE"));
        }
        else if(graphName.equalsIgnoreCase("bwdetails"))
        {
            toggleButton.setVisible(true);
            toggleButton.setText(ResourceMessageUtil.getResourceString(DashboardApplet.resourceMessages, "SHOW_PING_DETAILS_BY_DEVICE"));
            
        }
        else
        {
            //hide the button if we are not looking at a real graph
            toggleButton.setVisible(false);
        }
    }

    /**
     * The footer is rebuilt first because it is the same text for both graph types; then the
     * header and graphName switch to the other type before rebuilding. With graphName "cleared"
     * neither branch runs, though the button is hidden in that state anyway.
     */
    private void toggleActionPerformed(ActionEvent evt)
    {        
        footerText = ResourceMessageUtil.getResourceString(DashboardApplet.resourceMessages, "HOST") + " " + topParentIp + " " + ResourceMessageUtil.getResourceString(DashboardApplet.resourceMessages, "NETWORK") + " " + nwName + " (" + ResourceMessageUtil.getResourceString(DashboardApplet.resourceMessages, "AND_OTHER_INFO") + " )";

        if(graphName.equalsIgnoreCase("pingdetails"))
        {
            headerText = ResourceMessageUtil.getResourceString(DashboardApplet.resourceMessages, "BANDWIDTH_DETAILS_FOR") + " " + nwName;
            graphName = "bwdetails"; 
            buildAndGetGraph();
        }
        else if(graphName.equalsIgnoreCase("bwdetails"))
        {
            headerText = ResourceMessageUtil.getResourceString(DashboardApplet.resourceMessages, "PING_DETAILS_FOR") + " " + nwName;
            graphName = "pingdetails";
            buildAndGetGraph();
        }
    }
        
  }



    /**
     * Builds its whole content in the constructor: it requests the graph data, parses the device
     * list, and places a DevicePanel and a GraphContainer in a split pane. On any early return the
     * panel stays empty but is still added by buildAndGetGraph.
     */
    public class
MainPanel extends JPanel
    {

        DevicePanel devicePanel;
        GraphContainer graphContainer;

        /**
         * Both are sent as request parameters; nothing in this class changes them, so each request
         * sends lastsample=0 and devices=0.
         */
        int lastSampleno = 0;
        int maxDevices = 0;

        public
            MainPanel()
        {
            super();
            this.setLayout(new BorderLayout());

            URL myURL = null;

            StringBuffer sb = new StringBuffer();
            boolean debug = false;

            // Only the two detail graph types get query parameters; "devicestats" falls through
            // with an empty request string.
            if (graphName.equalsIgnoreCase("pingdetails") || graphName.equalsIgnoreCase("bwdetails"))
            {
                sb.append("/ivDashboard/HandleThresholds?action=get_data");
                sb.append("&ivhost=" + topParentIp);
                sb.append("&type=" + graphName);
                sb.append("&nw=" + topDeviceNetworkId);
                sb.append("&descid=" + topDeviceDescid);
                sb.append("&limit=" + minutesToGetLimit);
                sb.append("&lastsample=" + lastSampleno);
                sb.append("&devices=" + maxDevices);
                
                if(debugNDGP)
                {
                    StringBuilder sbdb = new StringBuilder();
                    sbdb.append("ivhost=" + topParentIp);
                    sbdb.append("\r\n");
                    sbdb.append("type=" + graphName);
                    sbdb.append("\r\n");
                    sbdb.append("nw=" + topDeviceNetworkId);
                    sbdb.append("\r\n");
                    sbdb.append("descid=" + topDeviceDescid);
                    sbdb.append("\r\n");
                    sbdb.append("limit=" + minutesToGetLimit);
                    sbdb.append("\r\n");
                    sbdb.append("lastsample=" + lastSampleno);
                    sbdb.append("\r\n");
                    sbdb.append("devices=" + maxDevices);
                    sbdb.append("\r\n");
                    log(sbdb.toString());
                }
            }
            else if (graphName.equalsIgnoreCase("devicestats"))
            {
                //no request parameters are built for device stats
            }
            else
            {
                // Any other name, including "cleared", leaves the panel empty and skips the fetch.
                log("MainPanel: unknown graph " + graphName);
                return;
            }
            try
            {
                myURL = new URL(DashboardApplet.getCodebase(), sb.toString());

                if (debug)
                {
                    log("url " + sb.toString());
                }
                // XmlUtil.urlToDom is treated as returning null on failure, in which case the
                // panel stays empty.
                Document detailsDoc = XmlUtil.urlToDom(myURL);

                if ( detailsDoc == null)
                {
                    log("getSystemInfoFromServlet doc is null");
                    return;
                }


                // The servlet reports failures as an error element; only the first one is used,
                // its error attribute is logged and shown in a dialog, and no chart is built.
                NodeList nl = detailsDoc.getElementsByTagName("error");
                if (nl.getLength() > 0)
                {
                    Element el = (Element) nl.item(0);
                    log("Error getting " +
                            graphName + " : " + el.getAttribute("error"));
                    ErrorMessagePane.showError(el.getAttribute("error"), ResourceMessageUtil.getResourceString(DashboardApplet.resourceMessages, "ERROR_GETTING") + " " + graphName, JOptionPane.ERROR_MESSAGE );
                    return;
                }



                // Keyed by device ip, so if two device elements share an ip, the later one
                // replaces the earlier one and only one series remains for that address.
                Hashtable<String, ChartSeriesInfo> thrDevicesTable = new Hashtable<>();

                NodeList nldevice = detailsDoc.getElementsByTagName("device");
                if(debugNDGP)
                {
                    log("graph node count = " + nldevice.getLength());
                }
                for (int i = 0; i < nldevice.getLength(); i++)
                {
                    Element eDevice = (Element)nldevice.item(i);
                    String ip = eDevice.getAttribute("ip");
                    // Integer.parseInt throws NumberFormatException on a missing or non-numeric
                    // index; the catch below handles only MalformedURLException, so that exception
                    // leaves the constructor.
                    int index = Integer.parseInt(eDevice.getAttribute("index"));
                    ChartSeriesInfo info = new ChartSeriesInfo(ip, index);
                    thrDevicesTable.put(ip, info);
                }

                ChartSeriesController seriesController = new ChartSeriesController(thrDevicesTable);
                seriesController.setDebug(false);
                seriesController.selectAll();

                // The device list and the graph share one series controller, built from the same
                // table of devices.
                devicePanel = new DevicePanel(seriesController, nwName, ivHostIp, topDeviceDescid);

                // Fixed 500 by 500 size handed to GraphContainer together with the parsed
                // document.
                int h = 500;
                int w = 500;

                graphContainer = new GraphContainer(seriesController, detailsDoc, headerText, footerText, topDeviceDescid, topDeviceNetworkId, topParentIp, graphName, h, w);

                // Device list on the left and graph on the right; the divider starts 300 pixels
                // from the left and can be collapsed with the one-touch arrows.
                JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, devicePanel, graphContainer);
                splitPane.setOneTouchExpandable(true);
                splitPane.setDividerLocation(300);

                this.add(splitPane, BorderLayout.CENTER);
            }
            catch (MalformedURLException ex)
            {
                log(" MalformedURLException > " + ex.getMessage());
            }

            this.setVisible(true);
            repaint();
            if(debugNDGP)
            {
                log("MainPanel done");
            }
        }//end MainPanel ctor
    }

    /**
     * Instruction view shown when no graph is displayed: a message area on top, then a ping button
     * row and a bandwidth button row, separated by 50x50 spacers in a vertical BoxLayout.
     */
    public class UserInfoPanel extends JPanel
    {
        public UserInfoPanel()
        {
            super();
            setBackground(DashboardApplet.ivColor);
            setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

            //get the resource strings.
            StringBuilder message = new StringBuilder();

            // The -1 value, set in the constructor and before any network event, selects the "no
            // single network selected" text; any other id selects the "pick a graph" text.
            if (topDeviceNetworkId == -1)
            {
                message.append("\r\n\r\n");
                message.append("    ");
                message.append(ResourceMessageUtil.getResourceString(DashboardApplet.resourceMessages, "A_NETWORK_IS_NOT_SELECTED_OR_ALL_NETWORKS_IS_SELECTED."));
                message.append("\r\n\r\n");
                message.append("    ");
                message.append(ResourceMessageUtil.getResourceString(DashboardApplet.resourceMessages, "DETAIL_GRAPHS_ARE_ONLY_AVAILABLE_WHEN_A_SINGLE_TORSANO_NETWORK_IS_SELECTED."));

            }
            else
            {
                message.append("\r\n\r\n");
                message.append("    ");
                message.append(ResourceMessageUtil.getResourceString(DashboardApplet.resourceMessages, "A_DETAILED_GRAPH_IS_NOT_CURRENTLY_SELECTED."));
                message.append("\r\n\r\n");
                message.append("    ");
                message.append(ResourceMessageUtil.getResourceString(DashboardApplet.resourceMessages, "USE_ICON_TO_SELECT_GRAPH."));
            }

            // The maximum size caps the area at 150 pixels high so the vertical BoxLayout does not
            // stretch it over the button rows.
            JTextArea userInfo = new JTextArea(message.toString(), 7, 1);
            userInfo.setBackground(DashboardApplet.ivAltColor);
            userInfo.setMaximumSize(new Dimension(2000, 150));
            userInfo.setFont(new Font("Arial", Font.BOLD, 12));
            add(userInfo);
            add(Box.createRigidArea(new Dimension(50, 50)));


            PingInfoPanel ping = new PingInfoPanel();
            add(ping);
            add(Box.createRigidArea(new Dimension(50, 50)));


            BwInfoPanel bw = new BwInfoPanel();
            add(bw);
        }


        /**
         * Row with the ping graph button and its instruction label; its click handler builds the
         * ping details graph.
         */
        public class
                PingInfoPanel extends JPanel
        {

            JButton pingDetailsButton;

            public PingInfoPanel()
            {
                super();
                try
                {
                    setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
                    setBackground(DashboardApplet.ivColor);

                    setMaximumSize(new Dimension(2000, 100));
                    // The icon path is root-relative like the servlet path, so it resolves against
                    // the codebase host root. A malformed URL jumps to the catch, which logs it
                    // and leaves the row without button or label.
                    pingDetailsButton = new JButton(new ImageIcon(new URL(DashboardApplet.getCodebase(), "/ivDashboard/pingbutton.gif")));
                    pingDetailsButton.addActionListener(new java.awt.event.ActionListener()
                    {

                        @Override
                        public void actionPerformed(ActionEvent evt)
                        {
                            pingButtonActionPerformed(evt);
                        }

                    });

                    // Disabled for id -1 because detail graphs need one specific network.
                    if (topDeviceNetworkId == -1)
                    { //we can't do details for all
                        pingDetailsButton.setEnabled(false);
                    }


                    add(pingDetailsButton);

                    add(javax.swing.Box.createRigidArea(new java.awt.Dimension(25, 25)));

                    String message = ResourceMessageUtil.getResourceString(DashboardApplet.resourceMessages, "USE_PING_BUTTON.");

                    JLabel info = new JLabel(message.toString());

                    info.setBackground(DashboardApplet.ivAltColor);
                    info.setMaximumSize(new Dimension(2000, 50));
                    info.setFont(new Font("Arial", Font.PLAIN, 12));

                    add(info);
                }
                catch (MalformedURLException ex)
                {
                    Logger.getLogger(NetworkDetailedGraphsPanel.class.getName()).log(Level.SEVERE, null, ex);
                }
            }

            /**
             * Guards against id -1 again, showing an information dialog instead of requesting a
             * graph.
             */
            private void pingButtonActionPerformed(ActionEvent evt)
            {

                if (topDeviceNetworkId == -1)
                {
                    //pop up the information pane telling them
                    //details are not available for all networks.
                    ErrorMessagePane.showError(ResourceMessageUtil.getResourceString(DashboardApplet.resourceMessages, "PING_DETAILS_CAN_NOT_BE_GRAPHED_FOR_'ALL_NETWORKS'"), ResourceMessageUtil.getResourceString(DashboardApplet.resourceMessages, "INFORMATION"), JOptionPane.INFORMATION_MESSAGE);
                }
                else
                {
                    // Sets the shared header, footer and graph name that the MainPanel constructor
                    // reads, then replaces this whole info panel with the graph.
                    headerText = ResourceMessageUtil.getResourceString(DashboardApplet.resourceMessages, "PING_DETAILS_FOR") + " " + nwName;
                    footerText = ResourceMessageUtil.getResourceString(DashboardApplet.resourceMessages, "HOST") + " " + topParentIp + " " + ResourceMessageUtil.getResourceString(DashboardApplet.resourceMessages, "NETWORK") + " " + nwName + " (" + ResourceMessageUtil.getResourceString(DashboardApplet.resourceMessages, "AND_OTHER_INFO") + " )";
                    graphName = "pingdetails";
                    if(debugNDGP)
                    {
                        log("PingInfoPanel setting new. " + headerText + ", " + footerText + ", " + graphName);
                    }
                     
                    buildAndGetGraph();
                }
            }
        }

        /**
         * Bandwidth twin of PingInfoPanel: same layout, icon loading and -1 handling, but it
         * requests the "bwdetails" graph.
         */
        public class
                BwInfoPanel extends JPanel
        {

            JButton bwDetailsButton;

            public BwInfoPanel()
            {
                super();
                try
                {
                    setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
                    setBackground(DashboardApplet.ivColor);

                    setMaximumSize(new Dimension(2000, 100));
                    bwDetailsButton = new JButton(new ImageIcon(new URL(DashboardApplet.getCodebase(), "/ivDashboard/bwbutton.gif")));
                    bwDetailsButton.addActionListener(new java.awt.event.ActionListener()
                    {

                        @Override
                        public void actionPerformed(ActionEvent evt)
                        {
                            bwButtonActionPerformed(evt);
                        }

                    });

                    // The button is disabled for id -1, as in the ping row, because bandwidth
                    // details also need a single network.
                    if (topDeviceNetworkId == -1)
                    { //we can't do details for all
                        bwDetailsButton.setEnabled(false);
                    }


                    add(bwDetailsButton);

                    add(javax.swing.Box.createRigidArea(new java.awt.Dimension(25, 25)));

                    String message = ResourceMessageUtil.getResourceString(DashboardApplet.resourceMessages, "USE_BANDWIDTH_BUTTON");

                    JLabel info = new JLabel(message);

                    info.setBackground(DashboardApplet.ivAltColor);
                    info.setMaximumSize(new Dimension(2000, 50));
                    info.setFont(new Font("Arial", Font.PLAIN, 12));

                    add(info);
                }
                catch (MalformedURLException ex)
                {
                    Logger.getLogger(NetworkDetailedGraphsPanel.class.getName()).log(Level.SEVERE, null, ex);
                }
            }

            /**
             * Shows an information dialog for id -1; otherwise it sets the bandwidth header, the
             * shared footer and graphName before rebuilding.
             */
            private void bwButtonActionPerformed(ActionEvent evt)
            {
                if (topDeviceNetworkId == -1)
                {
                    //pop up the information pane telling them
                    //details are not available for all networks.
                    ErrorMessagePane.showError(ResourceMessageUtil.getResourceString(DashboardApplet.resourceMessages, "BANDWIDTH_DETAILS_CAN_NOT_BE_GRAPHED_FOR_'ALL_NETWORKS'"), ResourceMessageUtil.getResourceString(DashboardApplet.resourceMessages, "INFORMATION"), JOptionPane.INFORMATION_MESSAGE);
                }
                else
                {
                    headerText = ResourceMessageUtil.getResourceString(DashboardApplet.resourceMessages, "BANDWIDTH_DETAILS_FOR") + " " + nwName;
                    footerText = ResourceMessageUtil.getResourceString(DashboardApplet.resourceMessages, "HOST") + " " + topParentIp + " " + ResourceMessageUtil.getResourceString(DashboardApplet.resourceMessages, "NETWORK") + " " + nwName + " (" + ResourceMessageUtil.getResourceString(DashboardApplet.resourceMessages, "AND_OTHER_INFO") + " )";
                    graphName = "bwdetails";
                    if(debugNDGP)
                    {
                        log("BwInfoPanel setting new. " + headerText + ", " + footerText + ", " + graphName);
                    }
                    // Runs on the event thread, so the servlet request inside MainPanel blocks the
                    // UI until it completes.
                    buildAndGetGraph();
                }
            }
        }
    }//end UserInfoPanel
        
}
