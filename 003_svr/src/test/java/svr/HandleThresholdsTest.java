/*
 * Tests the HandleThresholds servlet's GET_DATA and GET_IMAGE actions through ServletCall. It also
 * calls two dataset builders directly: ThrSampleBwDatasets.createBwDetailsDatasets against the
 * dashboard's in-memory minute data, and ThrSamplePingDatasets.getXmlMeanMinMax against the
 * database. For GET_DATA, the type picks either per-device details (pingdetails, bwdetails) or
 * network maxima (pingmax, bwmax), and descid picks the network part, with -1 meaning all. One
 * test inserts thrsample rows and empties the table afterwards.
 */
package svr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import java.util.HashMap;

import org.w3c.dom.NodeList;

import dashboard.BehindTheCheck;
import dashboard.IvDashboard;
import db.torsano.ThrSampleBwDatasets;
import db.torsano.ThrSamplePingDatasets;
import mysql.MysqlConnection;
import standin.StandInDatabase;
import torsano.threshold.ThresholdUtil;
import util.XmlUtil;

/** Jobs S11 and S12: HandleThresholds. */
public class HandleThresholdsTest {

    private ServletCall call(String... params) throws Exception {
        return new ServletCall(BehindTheCheck.dashboard(), params).run(new HandleThresholds());
    }

    /**
     * Only type and descid vary between calls; every other parameter is fixed, including 360 for
     * limit and samples.
     */
    private Document data(String type, String descid) throws Exception {
        return call("action", "GET_DATA", "type", type, "descid", descid, "limit", "360", "samples", "360", "lastSample", "0", "devices", "0").xml();
    }

    @Test
    public void detailsPerDevice() throws Exception {
        Document ping = data("pingdetails", "10");
        // descid 10 gives four ping devices with 360 data points each, while descid 50 gives two
        // bandwidth devices whose data carries xmit.
        assertEquals(4, ping.getElementsByTagName("device").getLength());
        Element device = (Element) ping.getElementsByTagName("device").item(0);
        assertEquals(360, device.getElementsByTagName("data").getLength());
        Document bw = data("bwdetails", "50");
        assertEquals(2, bw.getElementsByTagName("device").getLength());
        assertTrue(((Element) ((Element) bw.getElementsByTagName("device").item(0)).getElementsByTagName("data").item(0)).hasAttribute("xmit"));
    }

    @Test
    public void maximaOfTheNetworkFromMemory() throws Exception {
        Document ping = data("pingmax", "10");
        assertEquals(360, ping.getElementsByTagName("data").getLength());
        double max = 0;
        for (int i = 0; i < 360; i++) {
            // Scans every data element for its max attribute. The largest ping across the network
            // is 41.0, checked within 0.01.
            max = Math.max(max, Double.parseDouble(((Element) ping.getElementsByTagName("data").item(i)).getAttribute("max")));
        }
        assertEquals(41.0, max, 0.01);
        Document bw = data("bwmax", "-1");
        assertEquals(360, bw.getElementsByTagName("data").getLength());
        assertTrue(((Element) bw.getElementsByTagName("data").item(0)).hasAttribute("recv"));
    }

    @Test
    public void bandwidthDetailsFromMemorySkipDevicesWithoutAddress() throws Exception {
        IvDashboard ivd = BehindTheCheck.dashboard();
        // Copies the dashboard's id-to-IP table so that the extra entry below does not change the
        // dashboard itself.
        HashMap<Integer, String> table = new HashMap<Integer, String>(ivd.getBwIdIpTable(-1));
        // Id 9999 is given the string "null" as its address. The builder must skip it, so the
        // device count is the table size minus one.
        table.put(9999, "null");
        MysqlConnection conn = StandInDatabase.torsano();
        Document doc = XmlUtil.stringToDom("<data/>");
        // Builds 60 samples up to network 1's last sample number, reading from the dashboard's
        // in-memory minute data manager.
        ThrSampleBwDatasets.createBwDetailsDatasets(doc, ivd.getThresholdMinuteDataManager(), table, ThresholdUtil.getLastSampleno(conn, 1), 60, 0, "bwdetails");
        conn.close();
        assertEquals(table.size() - 1, doc.getElementsByTagName("device").getLength());
    }

    @Test
    public void failuresPerSampleStampedWithTheirOwnMinute() throws Exception {
        MysqlConnection root = StandInDatabase.connect("torsano", "root", "");
        // Two failure rows for threshid 7, at sample numbers 1000 and 1001, with third column 2000
        // and 3000.
        root.createStatement().executeUpdate("INSERT INTO thrsample VALUES (7, 1000, 2000, 0.5), (7, 1001, 3000, 0)");
        try {
            Document doc = XmlUtil.stringToDom("<data/>");
            ThrSamplePingDatasets.getXmlMeanMinMax(doc, root, null, "", ThrSamplePingDatasets.TYPE_PING_FAILURE);
            NodeList stats = doc.getElementsByTagName("stats");
            StringBuilder seen = new StringBuilder();
            for (int i = 0; i < stats.getLength(); i++) {
                seen.append(((Element) stats.item(i)).getAttribute("time")).append('=').append(((Element) stats.item(i)).getAttribute("max")).append(' ');
            }
            // Each time is the row's own sample number times 60000 ms: 1000 gives 60000000 and
            // 1001 gives 60060000.
            assertEquals("60000000=1 60060000=0", seen.toString().trim());
        } finally {
            // Empties thrsample entirely, even if the assertion failed.
            root.createStatement().executeUpdate("DELETE FROM thrsample");
            root.close();
        }
    }

    @Test
    public void chartImage() throws Exception {
        byte[] jpeg = call("action", "GET_IMAGE", "type", "pingmax", "descid", "10", "samples", "60", "title", "Max ping").bytes();
        assertTrue(jpeg.length > 1000);
        // Every JPEG begins with the bytes 0xFF 0xD8. The mask with 0xFF turns Java's signed byte
        // into 0 to 255 before comparing.
        assertEquals(0xFF, jpeg[0] & 0xFF);
        assertEquals(0xD8, jpeg[1] & 0xFF);
    }

    @Test
    public void errors() throws Exception {
        // No parameters, a GET_DATA without a type, and a missing dashboard must each give one
        // error element.
        assertEquals(1, call().xml().getElementsByTagName("error").getLength());
        assertEquals(1, call("action", "GET_DATA", "descid", "10").xml().getElementsByTagName("error").getLength());
        assertEquals(1, new ServletCall(null, "action", "GET_DATA").run(new HandleThresholds()).xml().getElementsByTagName("error").getLength());
    }
}
