/*
 * Tests the HandleNetworks servlet through ServletCall with three requests: getnetworks,
 * GETTOPOLOGY and GET_CONNECTION_STATUS, using lowercase parameter names. The topology reply is
 * parsed back into a TorsanoTopology, as the applet side does, so both ends must agree on the
 * format. Connection counts are compared as a single joined string, and error cases must produce
 * one error element.
 */
package svr;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import dashboard.BehindTheCheck;
import torsano.topology.TorsanoTopology;

/** Jobs S7 to S9: HandleNetworks. */
public class HandleNetworksTest {

    private Document get(String... params) throws Exception {
        return new ServletCall(BehindTheCheck.dashboard(), params).run(new HandleNetworks()).xml();
    }

    /**
     * Joins the five attributes of the first connections element in a fixed order, so one
     * assertEquals checks every count at once.
     */
    private String counts(Document doc) {
        Element c = (Element) doc.getElementsByTagName("connections").item(0);
        return c.getAttribute("unConn") + " " + c.getAttribute("unDisconn") + " " + c.getAttribute("verConn") + " "
                + c.getAttribute("verDisconn") + " " + c.getAttribute("total");
    }

    @Test
    public void networks() throws Exception {
        Document doc = get("action", "getnetworks");
        assertEquals(2, doc.getElementsByTagName("nwInfo").getLength());
        Element office = (Element) doc.getElementsByTagName("nwInfo").item(0);
        assertEquals("Office 10.1.0.1 10 1", office.getAttribute("name") + " " + office.getAttribute("topParent") + " "
                + office.getAttribute("descid") + " " + office.getAttribute("networkId"));
    }

    @Test
    public void topologyReadsBackOnTheAppletSide() throws Exception {
        TorsanoTopology topo = new TorsanoTopology();
        // Feeds the servlet's XML straight to the topology reader. The reader should find two
        // networks, with three devices in network 2.
        topo.createTopologyFromXml(get("action", "GETTOPOLOGY"));
        assertEquals(2, topo.getNetworkCount());
        assertEquals(3, topo.getDevicesInNetwork(2).size());
    }

    @Test
    public void connectionStatusPerNetworkAndForAll() throws Exception {
        // unverified connected, unverified disconnected, verified connected, verified disconnected, total
        assertEquals("1 1 1 1 4", counts(get("action", "GET_CONNECTION_STATUS", "networkid", "1", "descid", "10")));
        // With -1 the counts are summed over both networks: 2+1+3+1 gives a total of 7.
        assertEquals("2 1 3 1 7", counts(get("action", "GET_CONNECTION_STATUS", "networkid", "-1")));
    }

    @Test
    public void errors() throws Exception {
        Document noSession = new ServletCall(null, "action", "GETNETWORKS").run(new HandleNetworks()).xml();
        // Without a session dashboard the servlet returns this exact message in the error
        // attribute.
        assertEquals("ivDashboard is null, returning without action!", ((Element) noSession.getElementsByTagName("error").item(0)).getAttribute("error"));
        // A connection-status request without a networkid is refused.
        assertEquals(1, get("action", "GET_CONNECTION_STATUS").getElementsByTagName("error").getLength());
        assertEquals(1, get().getElementsByTagName("error").getLength());
        assertEquals(1, get("action", "foo").getElementsByTagName("error").getLength());
    }
}
