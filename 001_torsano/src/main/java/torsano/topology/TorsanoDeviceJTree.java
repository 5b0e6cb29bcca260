package torsano.topology;

import java.applet.AppletContext;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Hashtable;

import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import jfree.ChartSeriesController;
import jfree.ChartSeriesControllerEvent;
import jfree.ChartSeriesControllerListener;

import torsano.ChildInfo;
import torsano.ParentInfo;

/**
 * The devices of one network as a tree of "ip - name" nodes: in topology order (each device under
 * the device whose port it hangs on), or as a list sorted by IP or by name. Selecting a node shows
 * its series in the detail chart, pointing at it makes the series bold, and a click on a chart line
 * selects the device's row and shows it in the chart's footer.
 */
public class TorsanoDeviceJTree extends JTree implements ChartSeriesControllerListener {

    private ChartSeriesController csc;
    private TorsanoTopology topo;
    private HashMap<String, Integer> ipRows = new HashMap<String, Integer>();
    private boolean changingAll = false;   // select all/none informs the controller itself

    public TorsanoDeviceJTree(ChartSeriesController csc, TorsanoTopology topo, AppletContext context, URL codebase, String host) {
        super(new DefaultTreeModel(new DefaultMutableTreeNode("")));
        this.csc = csc;
        this.topo = topo;
        if (csc != null) {
            csc.addChartSeriesControllerListener(this);
            addTreeSelectionListener(new TreeSelectionListener() {
                public void valueChanged(TreeSelectionEvent e) {
                    if (!changingAll) {
                        for (TreePath path : e.getPaths()) {
                            csc.setSelectionState(getIp(path), e.isAddedPath(path));
                        }
                    }
                }
            });
            addMouseMotionListener(new MouseAdapter() {
                public void mouseMoved(MouseEvent e) {
                    TreePath path = getPathForLocation(e.getX(), e.getY());
                    if (path != null) {
                        csc.setMouseOverSeries(getIp(path));
                    }
                }
            });
        }
    }

    /** A device node: its label is "ip - name", or the name of a device without an interface. */
    private static class DeviceNode extends DefaultMutableTreeNode {
        String ip;
        String name;

        DeviceNode(String ip, String name) {
            super(ip == null ? name : ip + " - " + name);
            this.ip = ip;
            this.name = name;
        }
    }

    private String getIp(TreePath path) {
        Object node = path.getLastPathComponent();
        return node instanceof DeviceNode ? ((DeviceNode) node).ip : null;
    }

    /**
     * Builds the tree anew under a root with the network's label, in the order of sortBy: "topo",
     * "ip" or "name".
     */
    public void addNetwork(String networkLabel, int topDescid, String sortBy) {
        DefaultMutableTreeNode root = new DefaultMutableTreeNode(networkLabel);
        if (topo != null) {
            Hashtable<Integer, ChildInfo> children = topo.getChildInfoTable();
            Hashtable<Integer, ParentInfo> parents = topo.getParentInfoTable();
            HashMap<Integer, ArrayList<ChildInfo>> byParent = new HashMap<Integer, ArrayList<ChildInfo>>();
            for (ChildInfo ci : children.values()) {
                ArrayList<ChildInfo> list = byParent.get(ci.parent);
                if (list == null) {
                    list = new ArrayList<ChildInfo>();
                    byParent.put(ci.parent, list);
                }
                list.add(ci);
            }
            ArrayList<DeviceNode> devices = new ArrayList<DeviceNode>();
            for (ChildInfo ci : topo.getDevicesInNetwork(topo.getNetworkidForDescid(topDescid))) {
                devices.add(deviceNode(ci, parents));
            }
            if (sortBy.equals("topo") && children.containsKey(topDescid)) {
                root.add(topologyNode(children.get(topDescid), parents, byParent));
            } else {
                Comparator<String> order = sortBy.equals("ip") ? new IpDescriptionComparator() : String.CASE_INSENSITIVE_ORDER;
                Collections.sort(devices, new Comparator<DeviceNode>() {
                    public int compare(DeviceNode a, DeviceNode b) {
                        return sortBy.equals("ip") ? order.compare(a.toString(), b.toString()) : order.compare(a.name, b.name);
                    }
                });
                for (DeviceNode node : devices) {
                    root.add(node);
                }
            }
        }
        setModel(new DefaultTreeModel(root));
    }

    private DeviceNode deviceNode(ChildInfo device, Hashtable<Integer, ParentInfo> parents) {
        ParentInfo pi = parents == null ? null : parents.get(device.descid);
        return new DeviceNode(pi == null ? null : pi.ip, device.name);
    }

    /** The device with the devices that hang on its ports below it. */
    private DeviceNode topologyNode(ChildInfo device, Hashtable<Integer, ParentInfo> parents, HashMap<Integer, ArrayList<ChildInfo>> byParent) {
        DeviceNode node = deviceNode(device, parents);
        ArrayList<ChildInfo> ports = new ArrayList<ChildInfo>(byParent.getOrDefault(device.descid, new ArrayList<ChildInfo>()));
        Collections.sort(ports, new Comparator<ChildInfo>() {
            public int compare(ChildInfo a, ChildInfo b) {
                return a.port - b.port;
            }
        });
        for (ChildInfo port : ports) {
            for (ChildInfo child : byParent.getOrDefault(port.descid, new ArrayList<ChildInfo>())) {
                if (child.iType == ChildInfo.TYPE_DEVICE) {
                    node.add(topologyNode(child, parents, byParent));
                }
            }
        }
        return node;
    }

    public void expandAll(boolean expand) {
        for (int row = 0; row < getRowCount(); row++) {
            if (expand) {
                expandRow(row);
            } else {
                collapseRow(row);
            }
        }
    }

    public void selectAllNodes() {
        changingAll = true;
        setSelectionInterval(0, getRowCount() - 1);
        changingAll = false;
    }

    public void unselectAllNodes() {
        changingAll = true;
        clearSelection();
        changingAll = false;
    }

    /** Maps each device's IP to its row; call it after expandAll. */
    public void mapIpsToRows() {
        ipRows.clear();
        for (int row = 0; row < getRowCount(); row++) {
            String ip = getIp(getPathForRow(row));
            if (ip != null) {
                ipRows.put(ip, row);
            }
        }
    }

    /**
     * Nothing to keep: scrollRowToVisible finds the enclosing scroll pane itself.
     */
    public void setScrollPane(JScrollPane scrollPane) {
    }

    /**
     * A click on a chart line: the device's row is selected and scrolled to, its series drawn bold
     * and its label shown in the chart's footer.
     */
    public void selectionChanged(ChartSeriesControllerEvent event) {
        if (event.getType() == event.type_SET_CHARTCLICK && ipRows.containsKey(event.getIp())) {
            int row = ipRows.get(event.getIp());
            addSelectionRow(row);
            scrollRowToVisible(row);
            csc.setMouseOverSeries(event.getIp());
            csc.setGraphPanelFooterText(getPathForRow(row).getLastPathComponent().toString());
        }
    }
}
