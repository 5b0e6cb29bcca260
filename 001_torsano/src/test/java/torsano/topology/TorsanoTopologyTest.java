/*
 * Scans one database into a single shared topology and checks its networks, devices, interfaces
 * and descid lookups, then writes it to XML, reads it into a second topology as the applet does
 * and compares the two. The shared topology is filled once before all tests and only read by them.
 */
package torsano.topology;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Collections;

import mysql.MysqlConnection;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import torsano.ChildInfo;
import util.XmlUtil;

/** The topology scanned from the stand-in database (stubs/torsano.sql), and its XML read back as the applet does. */
public class TorsanoTopologyTest {

    private static MysqlConnection conn;
    private static TorsanoTopology topo = new TorsanoTopology();

    @BeforeClass
    public static void scan() throws Exception {
        conn = new MysqlConnection("torsano", "netvue", "DB_PASSWORD_PLACEHOLDER");
        assertTrue(conn.getConnection("127.0.0.1"));
        // scanTopology logs an SQLException instead of throwing, so a failed scan only shows up as
        // failing assertions below.
        topo.scanTopology(conn);
    }

    @AfterClass
    public static void close() {
        conn.close();
    }

    /**
     * Sorts in place; device ids come back in Hashtable order, which is not fixed.
     */
    private static ArrayList<Integer> sorted(ArrayList<Integer> list) {
        Collections.sort(list);
        return list;
    }

    @Test
    public void scanFindsNetworksTopDevicesAndInterfaces() {
        assertEquals(2, topo.getNetworkCount());
        TorsanoNetworkInfo office = topo.getNetworkInfoFromNetworkId(1);
        assertEquals("Office", office.name);
        assertEquals(10, office.descid);
        assertEquals("10.1.0.1", office.topParent);
        assertEquals(50, topo.getNetworkInfoFromNetworkId(2).descid);
        assertNull(topo.getNetworkInfoFromNetworkId(9));
        assertEquals("[10, 20, 30, 40]", sorted(topo.getDevidsForNetwork(1)).toString());
        assertEquals("[50, 60, 70]", sorted(topo.getDevidsForNetwork(2)).toString());
        // Device 30's IP comes from its lowest-numbered interface.
        assertEquals("10.1.0.30", topo.getParentInfoTable().get(30).ip);
        // Three devices of network 2 have an interface, one for each of its devices 50, 60 and 70.
        assertEquals(3, topo.getParentInfoTableForNetwork(2).size());
        ChildInfo port = topo.getChildInfoTable().get(12);
        // Descriptor 12 is the uplink port under device 10.
        assertTrue(port.iType == ChildInfo.TYPE_PORT && port.isUplinkPort && port.parent == 10);
    }

    @Test
    public void descidLooksUpItsNetwork() {
        assertEquals(1, topo.getNetworkidForDescid(31));
        assertEquals(2, topo.getNetworkidForDescid(53));
        // Descid 2 is not in the topology, so the lookup gives -1.
        assertEquals(-1, topo.getNetworkidForDescid(2));
    }

    @Test
    public void xmlReadBackGivesTheSameTopology() {
        TorsanoTopology client = new TorsanoTopology();
        // Goes through a string, as the applet receives the document.
        client.createTopologyFromXml(XmlUtil.stringToDom(XmlUtil.domToString(topo.toXml())));
        assertEquals(topo.getLastUpdate(), client.getLastUpdate());
        // Compared by toString, since TorsanoNetworkInfo does not override equals.
        assertEquals(topo.getTorsanoNetworks().toString(), client.getTorsanoNetworks().toString());
        assertEquals(topo.getChildInfoTable().size(), client.getChildInfoTable().size());
        for (ChildInfo ci : topo.getChildInfoTable().values()) {
            assertEquals(ci.toString(), client.getChildInfoTable().get(ci.descid).toString());
        }
        assertEquals(sorted(topo.getDevidsForNetwork(2)), sorted(client.getDevidsForNetwork(2)));
        // A non-empty topology carries no error element, and an empty one carries exactly one.
        assertEquals(0, topo.toXml().getElementsByTagName("error").getLength());
        assertEquals(1, new TorsanoTopology().toXml().getElementsByTagName("error").getLength());
    }
}
