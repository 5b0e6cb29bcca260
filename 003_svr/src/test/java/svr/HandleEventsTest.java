/*
 * Tests the HandleEvents servlet by sending GETEVENTS requests through ServletCall, using the
 * dashboard from BehindTheCheck. Each test parses the XML reply and reads its count element and
 * its event elements. A NETWORKID of -1 asks for every network, and a positive id asks for one
 * network. One test reaches into a fresh dashboard by reflection to check how many held events it
 * keeps and in what order. The remaining tests check that each bad request produces exactly one
 * error element.
 */
package svr;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;

import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import dashboard.BehindTheCheck;
import dashboard.DashboardNetworkEvents;
import dashboard.IvDashboard;
import standin.StandInDatabase;
import torsano.db.IvEvent;
import util.TimeUtil;

/** Job S10: HandleEvents. */
public class HandleEventsTest {

    /**
     * Puts the shared dashboard in the session, runs the servlet and parses the text it wrote as
     * XML.
     */
    private Document get(String... params) throws Exception {
        return new ServletCall(BehindTheCheck.dashboard(), params).run(new HandleEvents()).xml();
    }

    /**
     * Reads the value attribute of the first count element. If the reply has no count element,
     * item(0) is null and the cast call fails.
     */
    private String count(Document doc) {
        return ((Element) doc.getElementsByTagName("count").item(0)).getAttribute("value");
    }

    @Test
    public void eventsOfOneNetworkAndOfAll() throws Exception {
        // the Office network holds five events, newest first, the oldest included
        Document office = get("ACTION", "GETEVENTS", "NETWORKID", "1");
        assertEquals("5", count(office));
        // Events come newest first, so with five events item(4) is the oldest.
        Element oldest = (Element) office.getElementsByTagName("event").item(4);
        assertEquals("10.1.0.20 New device office-pc found", oldest.getAttribute("ipAddress") + " " + oldest.getAttribute("description"));
        // With -1 the count covers every network: eight in all, three of them outside Office.
        assertEquals("8", count(get("ACTION", "GETEVENTS", "NETWORKID", "-1")));
    }

    @Test
    public void heldEventsKeepTheNewestNewestFirst() throws Exception {
        // Office's five events loaded as DashboardThread loads them, then seven newer ones past the limit of 10
        IvDashboard ivd = new IvDashboard(BehindTheCheck.catalinaBase());
        // The held-events object sits in a private field, so reflection is used to reach it, and
        // the field name must match exactly.
        Field f = IvDashboard.class.getDeclaredField("nwEvents");
        f.setAccessible(true);
        DashboardNetworkEvents held = (DashboardNetworkEvents) f.get(ivd);
        held.getLastEvents(StandInDatabase.torsano(), 1);
        // Adds seven events with ids 100 to 106, making 12 in all. With a limit of 10, the two
        // oldest held events fall out.
        for (int id = 100; id <= 106; id++) {
            held.addEvent(1, new IvEvent(id, 20, TimeUtil.getNowAsTimestamp(), "10.1.0.20", "event " + id, 0, 0));
        }
        NodeList events = new ServletCall(ivd, "ACTION", "GETEVENTS", "NETWORKID", "1").run(new HandleEvents()).xml().getElementsByTagName("event");
        StringBuilder ids = new StringBuilder();
        for (int i = 0; i < events.getLength(); i++) {
            ids.append(((Element) events.item(i)).getAttribute("id")).append(' ');
        }
        // The newest event added (106) comes first, and of the original five only 9, 8 and 7
        // survive.
        assertEquals("106 105 104 103 102 101 100 9 8 7", ids.toString().trim());
    }

    @Test
    public void networkWithoutEventsGetsThePlaceholder() throws Exception {
        // A network with no events reports a count of 0 but still sends one placeholder event.
        Document doc = get("ACTION", "GETEVENTS", "NETWORKID", "7");
        assertEquals("0", count(doc));
        assertEquals("No events for network", ((Element) doc.getElementsByTagName("event").item(0)).getAttribute("description"));
    }

    @Test
    public void errors() throws Exception {
        // Checks four bad requests: no dashboard in the session, a missing NETWORKID, an unknown
        // ACTION and no parameters at all. Each must yield exactly one error element.
        assertEquals(1, new ServletCall(null, "ACTION", "GETEVENTS", "NETWORKID", "1").run(new HandleEvents()).xml().getElementsByTagName("error").getLength());
        assertEquals(1, get("ACTION", "GETEVENTS").getElementsByTagName("error").getLength());
        assertEquals(1, get("ACTION", "foo").getElementsByTagName("error").getLength());
        assertEquals(1, get().getElementsByTagName("error").getLength());
    }
}
