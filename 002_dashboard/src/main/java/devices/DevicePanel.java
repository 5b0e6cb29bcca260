/*
 * Builds the Devices tab: an options strip with sort and select buttons above a scrollable tree of
 * network devices. The DevicesPanel constructor loads the topology once from the HandleNetworks
 * servlet, and fillDevices rebuilds the tree from it using the outer sortBy field, which the sort
 * buttons set just before calling sortDevices. Selection is kept in two places, the tree and the
 * ChartSeriesController, so selectAll, selectNone and sortDevices update both. Creating a
 * DevicePanel blocks on the topology request, because DevicesPanel fetches it in its constructor.
 */
package devices;

import dashboard.applet.DashboardApplet;

import torsano.topology.TorsanoDeviceJTree;
import torsano.topology.TorsanoTopology;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.tree.TreeModel;

import jfree.ChartSeriesController;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import resource.ResourceMessageUtil;

import util.ErrorMessagePane;
import util.XmlUtil;

/**
 * "Devices" panel of the dashboard.
 *
 */
public class DevicePanel extends JPanel {

    DeviceOptionsPanel deviceOptionsPanel;
    DevicesPanel devicesPanel;
    ChartSeriesController csc;
    JScrollPane devicesScrollPane;
    /**
     * Sort order handed to the tree's addNetwork: "topo", "name" or "ip", written by the sort
     * buttons and read by fillDevices.
     */
    String sortBy = "topo";
    boolean debug = false;

    /**
     * Constructor
     *
     * @param csc Chart series controller, for tracking what's selected.
     * @param ivNetworkName Selected network name.
     * @param host host passed on to the device tree
     * @param topDescid network descid
     */
    public DevicePanel(ChartSeriesController csc, String ivNetworkName, String host, int topDescid) {

        this.csc = csc;

        setLayout(new BorderLayout());
        setBackground(DashboardApplet.grayColor);

        deviceOptionsPanel = new DeviceOptionsPanel(this);
        // BorderLayout's NORTH region takes its height from the preferred size, so the options
        // strip is 100 pixels tall.
        deviceOptionsPanel.setMinimumSize(new Dimension(300, 100));
        deviceOptionsPanel.setPreferredSize(new Dimension(300, 100));
        add(deviceOptionsPanel, BorderLayout.NORTH);

        // The topology request happens inside this constructor call.
        devicesPanel = new DevicesPanel(csc, host, topDescid, ivNetworkName);
        devicesScrollPane = new JScrollPane(devicesPanel);
        devicesScrollPane.setBackground(DashboardApplet.grayColor);
        // The tree is handed the scroll pane; if no tree was built, setScrollPane does nothing.
        devicesPanel.setScrollPane(devicesScrollPane);
        add(devicesScrollPane, BorderLayout.CENTER);
        this.setVisible(true);
    }

    /**
     * Rebuilds the tree using the current sortBy and repaints at once through getGraphics instead
     * of queueing a repaint.
     */
    public void sortDevices() {

        this.devicesPanel.fillDevices();
        // fillDevices creates a new tree instance, so the scroll pane has to be attached again.
        this.devicesPanel.setScrollPane(devicesScrollPane);
        this.devicesPanel.invalidate();
        this.devicesPanel.update(getGraphics());
        this.devicesPanel.paintAll(getGraphics());
        this.deviceOptionsPanel.paintAll(deviceOptionsPanel.getGraphics());
        // the rebuilt tree has every node selected, and so do the charts
        this.csc.selectAll();
    }

    /**
     * Tree selection and the series controller are updated separately and must be kept in step.
     * With no topology there is no tree, and only the controller is updated.
     */
    public void selectAll() {
        if (this.devicesPanel.ivJTree != null) {
            this.devicesPanel.ivJTree.expandAll(true);
            this.devicesPanel.ivJTree.selectAllNodes();
        }
        this.devicesPanel.paintAll(getGraphics());
        this.deviceOptionsPanel.paintAll(deviceOptionsPanel.getGraphics());
        this.csc.selectAll();
    }

    /**
     * Mirror of selectAll: expands the tree, clears every node's selection, then tells the series
     * controller to select nothing.
     */
    public void selectNone() {
        if (this.devicesPanel.ivJTree != null) {
            this.devicesPanel.ivJTree.expandAll(true);
            this.devicesPanel.ivJTree.unselectAllNodes();
        }
        this.devicesPanel.paintAll(getGraphics());
        this.deviceOptionsPanel.paintAll(deviceOptionsPanel.getGraphics());
        this.csc.selectNone();
    }

    /**
     * Stacks a 20-pixel spacer, the sort row, vertical glue, the select row and another spacer;
     * the glue takes any extra height between the two rows.
     */
    public class DeviceOptionsPanel extends JPanel {

        DevicePanel devicePanel;

        public DeviceOptionsPanel(DevicePanel devicePanel) {

            this.devicePanel = devicePanel;

            setBackground(DashboardApplet.ivColor);
            setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

            add(Box.createRigidArea(new Dimension(20, 20)));
            add(new SortOptionsPanel());
            add(Box.createVerticalGlue());

            add(new SelectOptionsPanel());
            add(Box.createRigidArea(new Dimension(20, 20)));


        }

        /**
         * The Select All and Select None buttons pass straight through to DevicePanel.selectAll
         * and selectNone, spaced by glue on both sides.
         */
        public class SelectOptionsPanel extends JPanel {

            public SelectOptionsPanel() {

                setBackground(DashboardApplet.ivColor);
                setLayout(new BoxLayout(this, BoxLayout.X_AXIS));

                JButton all = new JButton(
                        ResourceMessageUtil.getResourceString(DashboardApplet.resourceMessages, "SELECT_ALL"));
                all.addActionListener(new java.awt.event.ActionListener() {

                    @Override
                    public void actionPerformed(java.awt.event.ActionEvent evt) {
                        allActionPerformed(evt);
                    }
                });
                JButton none = new JButton(
                        ResourceMessageUtil.getResourceString(DashboardApplet.resourceMessages, "SELECT_NONE"));
                none.addActionListener(new java.awt.event.ActionListener() {

                    @Override
                    public void actionPerformed(java.awt.event.ActionEvent evt) {
                        noneActionPerformed(evt);
                    }
                });

                add(Box.createHorizontalGlue());
                add(all);
                add(Box.createHorizontalGlue());
                add(none);
                add(Box.createHorizontalGlue());
            }

            private void noneActionPerformed(java.awt.event.ActionEvent evt) {
                devicePanel.selectNone();
            }

            private void allActionPerformed(java.awt.event.ActionEvent evt) {
                devicePanel.selectAll();
            }
        }

        /**
         * Each sort button writes the enclosing DevicePanel's sortBy before calling sortDevices;
         * that order matters because fillDevices reads sortBy while building the tree.
         */
        public class SortOptionsPanel extends JPanel {

            public SortOptionsPanel() {
                setBackground(DashboardApplet.ivColor);
                setLayout(new BoxLayout(this, BoxLayout.X_AXIS));

                JButton topoButton = new JButton(
                        ResourceMessageUtil.getResourceString(DashboardApplet.resourceMessages, "TOPOLOGY_SORT"));
                topoButton.addActionListener(new java.awt.event.ActionListener() {

                    @Override
                    public void actionPerformed(java.awt.event.ActionEvent evt) {
                        topoButtonActionPerformed(evt);
                    }
                });
                add(topoButton);
                add(Box.createHorizontalGlue());

                JButton nameButton = new JButton(
                        ResourceMessageUtil.getResourceString(DashboardApplet.resourceMessages, "NAME_SORT"));
                nameButton.addActionListener(new java.awt.event.ActionListener() {

                    @Override
                    public void actionPerformed(java.awt.event.ActionEvent evt) {
                        nameButtonActionPerformed(evt);
                    }
                });
                add(nameButton);
                add(Box.createHorizontalGlue());

                JButton ipButton = new JButton(
                        ResourceMessageUtil.getResourceString(DashboardApplet.resourceMessages, "IP_SORT"));
                ipButton.addActionListener(new java.awt.event.ActionListener() {

                    @Override
                    public void actionPerformed(java.awt.event.ActionEvent evt) {
                        ipButtonActionPerformed(evt);
                    }
                });
                add(ipButton);
            }

            private void topoButtonActionPerformed(java.awt.event.ActionEvent evt) {
                sortBy = "topo";
                devicePanel.sortDevices();
            }

            private void ipButtonActionPerformed(java.awt.event.ActionEvent evt) {
                sortBy = "ip";
                devicePanel.sortDevices();
            }

            private void nameButtonActionPerformed(java.awt.event.ActionEvent evt) {
                sortBy = "name";
                devicePanel.sortDevices();
            }
        }
    }

    public class DevicesPanel extends JPanel {

        TorsanoDeviceJTree ivJTree = null;
        /**
         * The constructor replaces this placeholder with the localized "NETWORK" label, a colon
         * and the passed name.
         */
        String nwName = "to be defined";
        /**
         * Stays null when the response is missing or holds errors; fillDevices still passes it to
         * the tree when a sort button is pressed later.
         */
        TorsanoTopology ivTopo = null;
        String host;
        int topDescid;
        ChartSeriesController seriesController;

        public DevicesPanel(ChartSeriesController seriesController, String host, int topDescid, String nwName) {

            this.host = host;
            this.topDescid = topDescid;
            this.seriesController = seriesController;

            this.nwName = ResourceMessageUtil.getResourceString(DashboardApplet.resourceMessages, "NETWORK")
                    + ": " + nwName;

            this.setBackground(DashboardApplet.grayColor);
            this.setLayout(new BorderLayout());

            URL myURL = null;
            StringBuffer sb = new StringBuffer();

            sb.append("/ivDashboard/HandleNetworks?action=GETTOPOLOGY");
            try {

                myURL = new URL(DashboardApplet.getCodebase(), sb.toString());

                Document respDoc = XmlUtil.urlToDom(myURL);
                if (respDoc == null) {
                    System.out.println("getSystemInfoFromServlet doc is null");
                } else {
                    // Each error element gets its own dialog, and any error at all skips building
                    // the topology and the tree.
                    int errors = 0;
                    org.w3c.dom.Element el;
                    NodeList enl = respDoc.getElementsByTagName("error");
                    int l = enl.getLength();
                    for (int i = 0; i < l; i++) {
                        el = (org.w3c.dom.Element) enl.item(i);
                        System.out.println("DevicePanel:get topology error > " + el.getAttribute("error"));

                        ErrorMessagePane.showError(el.getAttribute("error"),
                                ResourceMessageUtil.getResourceString(DashboardApplet.resourceMessages, "ERROR_GETTING_DATA_FROM_SERVER"),
                                JOptionPane.ERROR_MESSAGE);
                        errors++;
                    }

                    if (errors == 0) {
                        ivTopo = new TorsanoTopology();
                        ivTopo.createTopologyFromXml(respDoc);

                        // Resets the shared sort order to topology so the first tree is always
                        // built in topology order.
                        sortBy = "topo";
                        fillDevices();
                    }
                }
            } catch (MalformedURLException ex) {

                DashboardApplet.logTime("DevicesPanel MalformedURLException > " + ex.getMessage());
            }

        }

        /**
         * Discards any existing tree and builds a new one from ivTopo with the network added in
         * sortBy order. Every node is left expanded and selected, which is why sortDevices follows
         * this with csc.selectAll.
         */
        public void fillDevices() {

            if (ivJTree != null) {
                this.remove(ivJTree);
                ivJTree = null;
            }
            ivJTree = new TorsanoDeviceJTree(seriesController, ivTopo, DashboardApplet.getContext(), DashboardApplet.getCodebase(), host);
            ivJTree.addNetwork(nwName, topDescid, sortBy);
            ivJTree.expandAll(true);
            ivJTree.selectAllNodes();
            ivJTree.mapIpsToRows();
            this.add(ivJTree, BorderLayout.CENTER);

            // Prints the tree as text to standard output, but only for topology order.
            System.out.print("TEST: !!!!! toText follows, " + sortBy);
            if(sortBy.equalsIgnoreCase("topo"))
            {
                System.out.print(toText(ivJTree.getModel()));
            }
        }
        
        /**
         * Renders the tree one node per line, starting with the root's "+-" prefix.
         */
        public String toText(final TreeModel model) {
            final StringBuffer result = new StringBuffer();
            final StringBuffer depth = new StringBuffer("+-");

            walk(result, model, model.getRoot(), false, depth);
            
            return result.toString();
        }
        
        /**
         * eld tells whether the node has later siblings. If it does, "| " is inserted before the
         * "+-" for its children so the branch line continues; otherwise two spaces are inserted.
         * The final delete removes those same two characters, so depth is back to what the caller
         * passed in. Example: root R with children A and B, where A has a child C, prints "+-R", "
         * +-A", "  | +-C", "  +-B".
         */
        private void walk (final StringBuffer result, final TreeModel model, final Object node, final boolean eld, final StringBuffer depth) {
            int childCount;

            result.append(depth).append(node).append('\n');

            depth.insert(depth.length() - 2, eld? "| " : "  ");

            childCount = model.getChildCount(node);

            for(int j= 0; j < childCount ; ++j) {
                walk(result, model, model.getChild(node, j), j + 1 < childCount, depth);
            }

            depth.delete(depth.length() - 4, depth.length() - 2);
        }

        /**
         * Safe to call before a tree exists; the scroll pane is only passed on once there is one.
         */
        public void setScrollPane(JScrollPane scrollPane) {

            if (ivJTree != null) {
                ivJTree.setScrollPane(scrollPane);
            }
        }
    }
}
