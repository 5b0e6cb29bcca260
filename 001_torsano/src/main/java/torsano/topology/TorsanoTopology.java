/*
 * Loads the scanner's networks and descriptors from the torsano database into tables keyed by
 * descid, writes them to an XML document and rebuilds them from that document. scanTopology and
 * createTopologyFromXml both fill local tables and pass them to the synchronized setTables in one
 * step; every getter that reads the fields is synchronized too. The parent table is always derived
 * from the child table by buildParentInfoTable, on both the database path and the XML path. A
 * lastUpdate of 0 marks a topology that was never loaded or was cleared, and the parent-table
 * getters return null in that state.
 */
package torsano.topology;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Hashtable;

import mysql.MysqlConnection;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import torsano.ChildInfo;
import torsano.ParentInfo;
import util.TimeUtil;
import util.XmlUtil;

/**
 * The scanner's networks and their descriptors (devices, interfaces and ports, linked child to
 * parent). The server scans it from the torsano database; the applet reads it back from the XML
 * that toXml writes. A scan builds new tables and swaps them in, so readers always see one whole
 * topology.
 */
public class TorsanoTopology {

    /**
     * Order is by networkid after a scan, or document order after createTopologyFromXml.
     */
    private ArrayList<TorsanoNetworkInfo> networks = new ArrayList<TorsanoNetworkInfo>();
    private Hashtable<Integer, ChildInfo> childInfoTable = new Hashtable<Integer, ChildInfo>();   // descid ==> child
    private Hashtable<Integer, ParentInfo> parentInfoTable = new Hashtable<Integer, ParentInfo>(); // device descid ==> device and its interface
    /**
     * Milliseconds since the epoch of the load, or the value carried in the XML; 0 until the first
     * load and after clearData.
     */
    private long lastUpdate = 0;

    public TorsanoTopology() {
    }

    /**
     * Reads the networks, descriptors, links, devices, interfaces and ports. On SQLException the
     * topology read before stays.
     */
    public void scanTopology(MysqlConnection conn) {
        // Built locally and swapped in only at the end, so a query that fails halfway leaves the
        // fields untouched.
        Hashtable<Integer, ChildInfo> children = new Hashtable<Integer, ChildInfo>();
        ArrayList<TorsanoNetworkInfo> nwList = new ArrayList<TorsanoNetworkInfo>();
        try {
            Statement stmt = conn.createStatement();
            ResultSet rs = stmt.executeQuery("SELECT descid, networkid, desctype FROM descriptor");
            while (rs.next()) {
                // The parent starts at 0 and is filled by the desclink pass; a repeated descid
                // replaces the earlier entry.
                children.put(rs.getInt(1), new ChildInfo(rs.getInt(1), 0, rs.getString(3), rs.getInt(2)));
            }
            rs.close();
            // Links whose child is not in descriptor are skipped; if a child has several link
            // rows, the last row read sets its parent.
            rs = stmt.executeQuery("SELECT parent, child FROM desclink");
            while (rs.next()) {
                ChildInfo ci = children.get(rs.getInt(2));
                if (ci != null) {
                    ci.parent = rs.getInt(1);
                }
            }
            rs.close();
            rs = stmt.executeQuery("SELECT descid, name FROM devicedesc");
            while (rs.next()) {
                ChildInfo ci = children.get(rs.getInt(1));
                if (ci != null) {
                    ci.setName(rs.getString(2));
                }
            }
            rs.close();
            rs = stmt.executeQuery("SELECT descid, ipaddress FROM ifdesc");
            while (rs.next()) {
                ChildInfo ci = children.get(rs.getInt(1));
                if (ci != null) {
                    ci.setIfInfo(rs.getString(2));
                }
            }
            rs.close();
            // isUplinkport counts as uplink only when it equals 1; any other value gives false.
            rs = stmt.executeQuery("SELECT descid, isUplinkport, portno FROM portdesc");
            while (rs.next()) {
                ChildInfo ci = children.get(rs.getInt(1));
                if (ci != null) {
                    ci.setPortInfo(rs.getInt(2) == 1, rs.getInt(3));
                }
            }
            rs.close();
            // Runs after the ifdesc pass because it needs each interface's IP and each
            // descriptor's parent.
            Hashtable<Integer, ParentInfo> parents = buildParentInfoTable(children);
            // The inner join drops a network with no scanrange row and lists it once per row when
            // it has several; nwid becomes showNumber.
            rs = stmt.executeQuery("SELECT n.nwid, n.networkid, n.name, s.TopParent FROM network as n, scanrange as s WHERE n.networkid=s.NetworkId ORDER BY n.networkid");
            while (rs.next()) {
                String topParent = rs.getString(4);
                int descid = -99;   // no device holds the top parent's IP
                for (ParentInfo pi : parents.values()) {
                    if (pi.ip.equals(topParent) && pi.nwid == rs.getInt(2)) {
                        descid = pi.descid;
                    }
                }
                nwList.add(new TorsanoNetworkInfo(rs.getString(3), descid, rs.getInt(2), topParent, rs.getInt(1)));
            }
            rs.close();
            stmt.close();
            // Reached only when every query succeeded; the scan time becomes lastUpdate.
            setTables(nwList, children, parents, System.currentTimeMillis());
        } catch (SQLException se) {
            // The previous tables and lastUpdate are kept, so readers go on seeing the last good
            // scan.
            log("scanTopology: SQLException: " + se.getMessage());
        }
    }

    /**
     * A device's first interface gives its IP; devices with no interface have no entry.
     */
    private static Hashtable<Integer, ParentInfo> buildParentInfoTable(Hashtable<Integer, ChildInfo> children) {
        // For each interface whose parent is a device, the interface with the lowest descid wins
        // whatever the iteration order: device 10 with interfaces 13 and 11 ends with 11's IP. A
        // descriptor never linked has parent 0, which matches a device only if descid 0 exists.
        Hashtable<Integer, ParentInfo> parents = new Hashtable<Integer, ParentInfo>();
        for (ChildInfo ci : children.values()) {
            ChildInfo device = children.get(ci.parent);
            if (ci.iType == ChildInfo.TYPE_IF && device != null && device.iType == ChildInfo.TYPE_DEVICE
                    && (!parents.containsKey(device.descid) || parents.get(device.descid).childid > ci.descid)) {
                // Holds the device descid, the chosen interface's descid as childid, the device
                // name, the interface IP and the device's network id.
                parents.put(device.descid, new ParentInfo(device.descid, ci.descid, device.name, ci.ip, device.networkid));
            }
        }
        return parents;
    }

    /**
     * Synchronized with the getters, so a reader sees either all four old values or all four new
     * ones.
     */
    private synchronized void setTables(ArrayList<TorsanoNetworkInfo> nwList, Hashtable<Integer, ChildInfo> children,
            Hashtable<Integer, ParentInfo> parents, long update) {
        networks = nwList;
        childInfoTable = children;
        parentInfoTable = parents;
        lastUpdate = update;
    }

    /**
     * The document that GETTOPOLOGY sends: the networks and every descriptor. An empty topology
     * also carries an error element.
     */
    public synchronized Document toXml() {
        Document doc = XmlUtil.stringToDom("<topology/>");
        Element root = doc.getDocumentElement();
        // Written as decimal milliseconds; createTopologyFromXml reads it back with
        // Long.parseLong.
        root.setAttribute("lastUpdate", "" + lastUpdate);
        Element nwE = doc.createElement("networks");
        for (TorsanoNetworkInfo nwInfo : networks) {
            Element e = doc.createElement("nwInfo");
            nwInfo.toXmlElement(e);
            nwE.appendChild(e);
        }
        root.appendChild(nwE);
        Element childrenE = doc.createElement("children");
        for (ChildInfo ci : childInfoTable.values()) {
            Element e = doc.createElement("childInfo");
            ci.toXmlElement(e);
            childrenE.appendChild(e);
        }
        root.appendChild(childrenE);
        // Empty means no descriptors, even when networks exist; the error element is added after
        // both lists, so the document still carries them.
        if (childInfoTable.isEmpty()) {
            XmlUtil.createErrorElement(doc, XmlUtil.SERVLET_ERROR, "The topology is empty");
        }
        return doc;
    }

    /**
     * Reads the document that toXml wrote.
     */
    public void createTopologyFromXml(Document doc) {
        ArrayList<TorsanoNetworkInfo> nwList = new ArrayList<TorsanoNetworkInfo>();
        // getElementsByTagName searches the whole document, so nesting under networks or children
        // is not checked.
        NodeList nl = doc.getElementsByTagName("nwInfo");
        for (int i = 0; i < nl.getLength(); i++) {
            nwList.add(new TorsanoNetworkInfo((Element) nl.item(i)));
        }
        Hashtable<Integer, ChildInfo> children = new Hashtable<Integer, ChildInfo>();
        nl = doc.getElementsByTagName("childInfo");
        for (int i = 0; i < nl.getLength(); i++) {
            Element e = (Element) nl.item(i);
            // Each numeric attribute goes through Integer.parseInt, so a missing or non-numeric
            // one throws NumberFormatException and no tables are replaced.
            ChildInfo ci = new ChildInfo(Integer.parseInt(e.getAttribute("descid")), Integer.parseInt(e.getAttribute("parent")),
                    Integer.parseInt(e.getAttribute("type")), Integer.parseInt(e.getAttribute("nw")));
            // Only the attributes of the descriptor's own type are read; the others are ignored.
            if (ci.iType == ChildInfo.TYPE_DEVICE) {
                ci.setName(e.getAttribute("name"));
            } else if (ci.iType == ChildInfo.TYPE_IF) {
                ci.setIfInfo(e.getAttribute("ip"));
            } else if (ci.iType == ChildInfo.TYPE_PORT) {
                ci.setPortInfo(e.getAttribute("isUplink").equals("1"), Integer.parseInt(e.getAttribute("port")));
            }
            children.put(ci.descid, ci);
        }
        // The parent table is not sent in the XML; it is rebuilt here by the same rule as in a
        // scan.
        setTables(nwList, children, buildParentInfoTable(children), Long.parseLong(doc.getDocumentElement().getAttribute("lastUpdate")));
    }

    /**
     * Returns the live list; a later load swaps in a new list and leaves this one as it was.
     */
    public synchronized ArrayList<TorsanoNetworkInfo> getTorsanoNetworks() {
        return networks;
    }

    public synchronized int getNetworkCount() {
        return networks.size();
    }

    /**
     * @return the network, or null if no network has this id
     */
    public synchronized TorsanoNetworkInfo getNetworkInfoFromNetworkId(int networkId) {
        for (TorsanoNetworkInfo nwInfo : networks) {
            if (nwInfo.networkId == networkId) {
                return nwInfo;
            }
        }
        return null;
    }

    /**
     * @return the network id of the descriptor, or -1 for a descid that the topology does not hold
     */
    public synchronized int getNetworkidForDescid(int descid) {
        ChildInfo ci = childInfoTable.get(descid);
        // -1 also for every descid after clearData, since the table is then empty.
        return ci == null ? -1 : ci.networkid;
    }

    public synchronized Hashtable<Integer, ChildInfo> getChildInfoTable() {
        return childInfoTable;
    }

    /**
     * A new list on each call, in the Hashtable's iteration order, which is why the tests sort the
     * result.
     */
    public synchronized ArrayList<ChildInfo> getDevicesInNetwork(int networkId) {
        ArrayList<ChildInfo> devices = new ArrayList<ChildInfo>();
        for (ChildInfo ci : childInfoTable.values()) {
            if (ci.iType == ChildInfo.TYPE_DEVICE && ci.networkid == networkId) {
                devices.add(ci);
            }
        }
        return devices;
    }

    /**
     * Not synchronized itself, but reads the tables only through one synchronized call, so the ids
     * all come from one topology.
     */
    public ArrayList<Integer> getDevidsForNetwork(int networkId) {
        ArrayList<Integer> devids = new ArrayList<Integer>();
        for (ChildInfo ci : getDevicesInNetwork(networkId)) {
            devids.add(ci.descid);
        }
        return devids;
    }

    /**
     * @return the devices that have an interface, by device descid; null before the first scan
     */
    public synchronized Hashtable<Integer, ParentInfo> getParentInfoTable() {
        // Null rather than an empty table when lastUpdate is 0, which includes after clearData and
        // after reading an XML whose lastUpdate is 0.
        return lastUpdate == 0 ? null : parentInfoTable;
    }

    public synchronized Hashtable<Integer, ParentInfo> getParentInfoTableForNetwork(int networkId) {
        if (lastUpdate == 0) {
            return null;
        }
        // A new table per call, holding the shared ParentInfo objects of that network only.
        Hashtable<Integer, ParentInfo> table = new Hashtable<Integer, ParentInfo>();
        for (ParentInfo pi : parentInfoTable.values()) {
            if (pi.nwid == networkId) {
                table.put(pi.descid, pi);
            }
        }
        return table;
    }

    public synchronized long getLastUpdate() {
        return lastUpdate;
    }

    public synchronized String getInfo() {
        return "TorsanoTopology: " + networks.size() + " networks, " + childInfoTable.size() + " descriptors, "
                + parentInfoTable.size() + " devices with an interface, last update " + TimeUtil.getTimeStampFromLong(lastUpdate);
    }

    /**
     * Resets lastUpdate to 0, so the parent-table getters return null again until the next load.
     */
    public void clearData() {
        setTables(new ArrayList<TorsanoNetworkInfo>(), new Hashtable<Integer, ChildInfo>(), new Hashtable<Integer, ParentInfo>(), 0);
    }

    private void log(String msg) {
        // Written to standard output with a timestamp prefix.
        System.out.println(TimeUtil.getTimeStamp() + " TorsanoTopology: " + msg);
    }
}
