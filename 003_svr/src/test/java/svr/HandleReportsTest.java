package svr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import java.util.ArrayList;

import javax.servlet.RequestDispatcher;

import org.junit.Test;

import dashboard.BehindTheCheck;
import mysql.MysqlConnection;
import standin.StandInDatabase;

/** Jobs S13 to S16: HandleReports. */
public class HandleReportsTest {

    /**
     * Returns the ServletCall itself, so each caller can choose to read text, bytes or XML.
     */
    private ServletCall call(String... params) throws Exception {
        return new ServletCall(BehindTheCheck.dashboard(), params).run(new HandleReports());
    }

    private String csv(String... params) throws Exception {
        // CSV is written to the output stream, so the bytes are decoded with ISO-8859-1, which
        // maps each byte to one char.
        return new String(call(params).bytes(), "ISO-8859-1");
    }

    @Test
    public void disconnectedInEveryType() throws Exception {
        String html = call("report", "disconnected", "type", "html", "networkid", "1", "nwName", "Office").text();
        assertTrue(html.contains("<h2>All disconnected devices</h2>") && html.contains("<td>10.1.0.30</td>") && html.contains("<td>laptop</td>"));
        assertTrue(csv("report", "disconnected", "type", "csv", "networkid", "-1").startsWith("IP Address, Name, Time Disconnected, Disconnected Days"));
        String xml = call("report", "disconnected", "type", "xml", "networkid", "-1").text();
        // Splitting on "<device " gives one more piece than there are devices, so this checks for
        // two disconnected devices across all networks.
        assertEquals(2, xml.split("<device ").length - 1);

        ServletCall jsp = new ServletCall(BehindTheCheck.dashboard(), "report", "disconnected", "type", "jsp", "networkid", "1", "nwName", "Office");
        RequestDispatcher dispatcher = mock(RequestDispatcher.class);
        // The stub must be in place before run, because the servlet gets its dispatcher from the
        // context that run passes in through the config.
        when(jsp.context.getRequestDispatcher("/disconnected.jsp")).thenReturn(dispatcher);
        jsp.run(new HandleReports());
        // The JSP must be included with the same request and response objects the servlet
        // received.
        verify(dispatcher).include(jsp.request, jsp.response);
        assertEquals(2, ((ArrayList<?>) jsp.attributes.get("devices")).size());
        assertEquals("Office", jsp.attributes.get("networkName"));
    }

    @Test
    public void disconnectedXmlKeepsMarkupInNames() throws Exception {
        MysqlConnection root = StandInDatabase.connect("torsano", "root", "");
        // Writes a name containing an ampersand and double quotes through its own root connection,
        // to check that the XML output escapes both.
        root.createStatement().executeUpdate("UPDATE devicedesc SET name='laptop & \"dock\"' WHERE name='laptop'");
        try {
            String xml = call("report", "disconnected", "type", "xml", "networkid", "-1").text();
            assertTrue(xml, xml.contains("name=\"laptop &amp; &quot;dock&quot;\""));
        } finally {
            // Runs even if the assertion fails, matching the changed name with LIKE and setting it
            // back to laptop.
            root.createStatement().executeUpdate("UPDATE devicedesc SET name='laptop' WHERE name LIKE 'laptop &%'");
            root.close();
        }
    }

    @Test
    public void thresholdsCsv() throws Exception {
        String[] lines = csv("report", "thresholds", "type", "csv", "networkid", "2").split("\r\n");
        // One header line plus 360 lines for each of network 2's five threshold series. With -1
        // there are 11 series.
        assertEquals(1 + 5 * 360, lines.length);
        assertEquals(1 + 11 * 360, csv("report", "thresholds", "type", "csv", "networkid", "-1").split("\r\n").length);
    }

    @Test
    public void statistics() throws Exception {
        String byTime = call("report", "statistics", "type", "xml", "networkid", "1", "reportType", "TypeSummaryByTime", "maxSamples", "360").text();
        // 360 samples are reported as 36 stat elements.
        assertEquals(36, byTime.split("<stat ").length - 1);
        String counts = call("report", "statistics", "type", "xml", "networkid", "1", "reportType", "deviceCounts").text();
        assertTrue(counts, counts.contains("fail=\"2\"") && counts.contains("disc=\"1\"") && counts.contains("change=\"1\""));
        assertTrue(csv("report", "statistics", "type", "csv", "networkid", "-1", "reportType", "allstats").contains("10.2.0.70,lab-sensor"));
        String allstats = call("report", "statistics", "type", "html", "networkid", "1", "reportType", "allstats").text();
        // The generated page ends with "</html></body>", in that order, and the check relies on
        // it.
        assertTrue(allstats.contains("<td>printer</td>") && allstats.endsWith("</html></body>") && allstats.contains("10.1.0.40"));
        assertTrue(call("report", "statistics", "type", "html", "networkid", "2", "reportType", "movestats").text().contains("<td>lab-sensor</td>"));
        // The no_networks report type returns exactly this text and nothing else.
        assertEquals("No networks is selected", call("report", "statistics", "type", "html", "networkid", "-1", "reportType", "no_networks").text());
    }

    @Test
    public void splashAndHelp() throws Exception {
        assertTrue(call("report", "splash", "type", "html", "networkid", "-1").text().contains("1.0.2"));
        assertTrue(call("report", "help", "networkid", "-1").text().contains("<h1>ivDashboard</h1>"));
    }

    @Test
    public void errors() throws Exception {
        assertTrue(new ServletCall(null, "report", "help").run(new HandleReports()).text().contains("ivDashboard is null"));
        // A missing networkid, an unknown report name and a network id with no network behind it
        // (99) are each reported as text.
        assertTrue(call("report", "disconnected", "type", "html").text().contains("Request did not contain a networkid"));
        assertTrue(call("report", "foo", "networkid", "1").text().contains("unknown report parameter, foo"));
        assertTrue(call("report", "thresholds", "type", "csv", "networkid", "99").text().contains("Could not get valid network from networkid = 99"));
        String badNumber = call("report", "statistics", "type", "html", "networkid", "1", "maxSamples", "<b>").text();
        // A maxSamples value that is not a number must name NumberFormatException without echoing
        // the raw "<b>" markup back.
        assertTrue(badNumber, badNumber.contains("NumberFormatException") && !badNumber.contains("<b>"));
    }
}
