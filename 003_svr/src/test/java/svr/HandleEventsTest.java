package svr;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import dashboard.BehindTheCheck;

/** Job S10: HandleEvents. */
public class HandleEventsTest {

    private Document get(String... params) throws Exception {
        return new ServletCall(BehindTheCheck.dashboard(), params).run(new HandleEvents()).xml();
    }

    private String count(Document doc) {
        return ((Element) doc.getElementsByTagName("count").item(0)).getAttribute("value");
    }

    @Test
    public void eventsOfOneNetworkAndOfAll() throws Exception {
        // the Office network holds five events, the oldest included
        Document office = get("ACTION", "GETEVENTS", "NETWORKID", "1");
        assertEquals("5", count(office));
        Element oldest = (Element) office.getElementsByTagName("event").item(0);
        assertEquals("10.1.0.20 New device office-pc found", oldest.getAttribute("ipAddress") + " " + oldest.getAttribute("description"));
        assertEquals("8", count(get("ACTION", "GETEVENTS", "NETWORKID", "-1")));
    }

    @Test
    public void networkWithoutEventsGetsThePlaceholder() throws Exception {
        Document doc = get("ACTION", "GETEVENTS", "NETWORKID", "7");
        assertEquals("0", count(doc));
        assertEquals("No events for network", ((Element) doc.getElementsByTagName("event").item(0)).getAttribute("description"));
    }

    @Test
    public void errors() throws Exception {
        assertEquals("", new ServletCall(null, "ACTION", "GETEVENTS", "NETWORKID", "1").run(new HandleEvents()).text());
        assertEquals(1, get("ACTION", "GETEVENTS").getElementsByTagName("error").getLength());
        assertEquals(1, get("ACTION", "foo").getElementsByTagName("error").getLength());
        assertEquals(1, get().getElementsByTagName("error").getLength());
    }
}
