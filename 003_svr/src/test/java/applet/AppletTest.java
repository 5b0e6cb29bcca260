/*
 * Starts one applet for the whole class against the embedded server and drives it through its
 * Swing components. Components are found by their class's simple name, every read or action on
 * them goes through onEdt on the event dispatch thread, and asynchronous updates are polled with
 * waitFor and a timeout. Documents the applet opens are recorded on a.host; a test notes the count
 * before a click and reads the next one with nextDocument. Since all tests share the applet, a
 * test that changes the network or the tab selects Office or the Dashboard tab again before it
 * ends.
 */
package applet;

import static applet.AppletUnderTest.call;
import static applet.AppletUnderTest.find;
import static applet.AppletUnderTest.named;
import static applet.AppletUnderTest.onEdt;
import static applet.AppletUnderTest.texts;
import static applet.AppletUnderTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.util.List;

import javax.swing.JEditorPane;
import javax.swing.JList;
import javax.swing.JTabbedPane;
import javax.swing.JTree;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import dashboard.BehindTheCheck;
import svr.EmbeddedServer;

/**
 * Jobs C1 to C11: the applet in the plug-in's stand-in, against the servlets, with a dashboard
 * set up behind the licence check.
 */
public class AppletTest {

    private static AppletUnderTest a;

    @BeforeClass
    public static void start() throws Exception {
        EmbeddedServer.serve(BehindTheCheck.dashboard());
        a = AppletUnderTest.start();
        // Office's name appearing shows the first network has loaded; up to 30 seconds.
        assertTrue(waitFor(() -> texts(a.applet).contains("Network name: Office"), 30000));
    }

    @AfterClass
    public static void stop() throws Exception {
        // Stops and destroys the applet, then disposes its window on the event dispatch thread.
        a.applet.stop();
        a.applet.destroy();
        onEdt(() -> {
            javax.swing.SwingUtilities.getWindowAncestor(a.applet).dispose();
            return null;
        });
    }

    /**
     * The only JList inside NetworksListPanel; index 0 is Office, 1 is Lab and 2 is All networks.
     */
    private static JList<?> networks() throws Exception {
        return onEdt(() -> (JList<?>) find(find(a.applet, named("NetworksListPanel")).get(0), c -> c instanceof JList).get(0));
    }

    private static JTabbedPane tabs() throws Exception {
        return onEdt(() -> (JTabbedPane) find(a.applet, named("NetworkTabbedPanel")).get(0));
    }

    /**
     * The selection loads the network asynchronously, so the test waits for the name to show
     * before going on.
     */
    private static void selectNetwork(int index, String name) throws Exception {
        onEdt(() -> {
            networks().setSelectedIndex(index);
            return null;
        });
        assertTrue(waitFor(() -> texts(a.applet).contains("Network name: " + name), 20000));
    }

    private static Component panel(String simpleName) throws Exception {
        // get(0) throws if no component of that name exists, which fails the test at that point.
        return onEdt(() -> find(a.applet, named(simpleName)).get(0));
    }

    private static void selectTab(String title) throws Exception {
        onEdt(() -> {
            tabs().setSelectedIndex(tabs().indexOfTab(title));
            return null;
        });
    }

    @Test
    public void c01StartsWithPropertiesLanguageAndAuthorization() throws Exception {
        // The product title is the first text of the top panel.
        assertEquals("i v D a s h b o a r d   -  Pro", texts(panel("TopPanel")).get(0));
        assertEquals(5, (int) onEdt(() -> tabs().getTabCount()));
        assertEquals("Device reports", onEdt(() -> tabs().getTitleAt(2)));
        // A clean start opens no dialog.
        assertEquals(0, AppletUnderTest.dialogs().size());
    }

    @Test
    public void c02TopBarStatusBrowseAndHelp() throws Exception {
        // the status is asked for every 15 seconds
        assertTrue(waitFor(() -> !texts(panel("TopPanel")).contains("Initializing"), 30000));
        // Read only once Initializing has gone, so both status lines are in their final form.
        List<String> top = texts(panel("TopPanel"));
        // Running while the stand-in's last sample is at most 3 minutes old
        assertTrue(top.toString(), top.stream().anyMatch(t -> t.matches("Scanner status: (Running|Not current for \\d+ ?Minutes)"))
                && top.stream().anyMatch(t -> t.matches("Database status: Online Start = \\d{4}-\\d\\d-\\d\\d")));
        // The count before the click; nextDocument(before) waits for the document opened after it.
        int before = a.host.documents.size();
        selectNetwork(1, "Lab");
        onEdt(() -> {
            a.button("Browse network").doClick();
            return null;
        });
        assertTrue(a.nextDocument(before).contains("Stand-in for the scanner's network view"));
        // The n parameter is the web view's number of the selected network, Lab here.
        assertEquals("http://127.0.0.1:18765/iv2/ivue.jsp?n=2", a.host.urls.get(before).toString());
        before = a.host.documents.size();
        onEdt(() -> {
            a.button("Help").doClick();
            return null;
        });
        assertTrue(a.nextDocument(before).contains("<h1>ivDashboard help</h1>"));
        selectNetwork(0, "Office");
        // the host's last sample goes back: one dialog, and the host's number is kept from then on
        java.lang.reflect.Field last = a.applet.getClass().getField("lastScannerSample");
        last.setInt(null, Integer.MAX_VALUE);
        assertTrue(waitFor(() -> AppletUnderTest.dialogs().size() == 1, 30000));
        AppletUnderTest.closeDialogs();
        // The applet replaces the value with the host's, which ends the wait.
        assertTrue(waitFor(() -> last.getInt(null) < Integer.MAX_VALUE, 5000));
    }

    @Test
    public void c03NetworksListAndSelection() throws Exception {
        // Two networks plus the All networks entry.
        assertEquals(3, (int) onEdt(() -> networks().getModel().getSize()));
        Component cell = panel("NetworkCellPanel");
        String header = texts(cell).get(0);
        // Calls update through reflection to set a new header and footer, then puts the original
        // header back with an empty footer.
        onEdt(() -> call(cell, "update", "Updated", "Footer"));
        assertTrue(texts(cell).contains("Footer"));
        onEdt(() -> call(cell, "update", header, ""));
        selectNetwork(2, "All networks");
        // Each row is a label and three counts, the third being the sum of the first two; All
        // networks adds Office's rows (1, 1, 2 and 1, 1, 2) to Lab's, so connected 1+2, 1+1, 2+3
        // gives 3, 2, 5 and total 2+2, 2+1, 4+3 gives 4, 3, 7.
        assertTrue(waitFor(() -> texts(panel("ConnectionsSummaryPanel2")).subList(5, 17).toString()
                .equals("[Connected, 3, 2, 5, Disconnected, 1, 1, 2, Total, 4, 3, 7]"), 20000));
        selectNetwork(0, "Office");
    }

    @Test
    public void c04ConnectionSummaryAndDisconnectedReport() throws Exception {
        assertTrue(waitFor(() -> texts(panel("ConnectionsSummaryPanel2")).subList(5, 17).toString()
                .equals("[Connected, 1, 1, 2, Disconnected, 1, 1, 2, Total, 2, 2, 4]"), 20000));
        int before = a.host.documents.size();
        onEdt(() -> {
            a.button("Disconnected report").doClick();
            return null;
        });
        String report = a.nextDocument(before);
        // The report is the page the button opens; both the IP and the device name must be in its
        // cells.
        assertTrue(report, report.contains("<td>10.1.0.30</td>") && report.contains("<td>laptop</td>"));
    }

    @Test
    public void c05EventList() throws Exception {
        JList<?> events = onEdt(() -> (JList<?>) find(panel("NetworkEventsPanel"), c -> c instanceof JList).get(0));
        // Waits until all five events of Office are in the list.
        assertTrue(waitFor(() -> events.getModel().getSize() == 5, 20000));
        String rows = onEdt(() -> {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < events.getModel().getSize(); i++) {
                // Each list entry's toString is called through reflection and joined one per line.
                sb.append(call(events.getModel().getElementAt(i), "toString")).append('\n');
            }
            return sb.toString();
        });
        assertTrue(rows, rows.contains("10.1.0.40  Device laptop disconnected") && rows.contains("New device office-pc found"));
    }

    @Test
    public void c06MaxPingAndBandwidthChartsAndDetailButtons() throws Exception {
        List<Component> charts = onEdt(() -> find(panel("NetworkThresholdsGraphsPanel"), named("ChartPanel")));
        assertEquals(2, charts.size());
        for (Component chart : charts) {
            Object dataset = call(call(call(chart, "getChart"), "getXYPlot"), "getDataset");
            // Item count of series 0 in each chart's dataset; above 300 means the full history
            // arrived.
            assertTrue((Integer) call(dataset, "getItemCount", 0) > 300);
        }
        onEdt(() -> {
            ((javax.swing.AbstractButton) find(panel("NetworkThresholdsGraphsPanel"), c -> c instanceof javax.swing.JButton).get(0)).doClick();
            return null;
        });
        assertTrue(waitFor(() -> tabs().getSelectedIndex() == 1 && !find(panel("NetworkDetailedGraphsPanel"), named("GraphContainer")).isEmpty(), 20000));
        assertTrue(texts(panel("GraphContainer")).contains("Ping details for Office"));
        selectTab("Dashboard");
    }

    @Test
    public void c07StatisticsChartTotalsAndCategoryReports() throws Exception {
        Component totals = panel("DeviceTotalsPanel");
        // Values follow their labels in the text order, so indexOf plus one reads a label's value.
        assertTrue(waitFor(() -> texts(totals).get(texts(totals).indexOf("Disconnections") + 1).equals("1"), 20000));
        List<String> rows = texts(totals);
        assertEquals("0", rows.get(rows.indexOf("Connections") + 1));
        assertEquals("2", rows.get(rows.indexOf("Ping failures") + 1));
        assertEquals("1", rows.get(rows.indexOf("IP/MAC changes") + 1));
        Object chart = call(onEdt(() -> find(panel("Network3DStatisticsGraphPanel"), named("ChartPanel")).get(0)), "getChart");
        // The statistics chart's dataset has 36 categories.
        assertEquals(36, (int) (Integer) call(call(call(chart, "getCategoryPlot"), "getDataset"), "getColumnCount"));
        int before = a.host.documents.size();
        onEdt(() -> {
            // The fourth button of the totals panel opens a category report that lists printer and
            // laptop.
            javax.swing.AbstractButton b = (javax.swing.AbstractButton) find(totals, c -> c instanceof javax.swing.JButton).get(3);
            b.doClick();
            return null;
        });
        String report = a.nextDocument(before);
        assertTrue(report, report.contains("<td>printer</td>") && report.contains("<td>laptop</td>"));
        // charts built on each network change let go of the shared renderer
        selectNetwork(1, "Lab");
        selectNetwork(0, "Office");
        Object renderer = onEdt(() -> {
            // barRenderer is private, so it is read through reflection.
            java.lang.reflect.Field f = panel("Network3DStatisticsGraphPanel").getClass().getDeclaredField("barRenderer");
            f.setAccessible(true);
            return f.get(panel("Network3DStatisticsGraphPanel"));
        });
        Class<?> c = renderer.getClass();
        // listenerList is declared in JFreeChart's AbstractRenderer, so the class chain is walked
        // up to it.
        while (!c.getSimpleName().equals("AbstractRenderer")) {
            c = c.getSuperclass();
        }
        java.lang.reflect.Field listeners = c.getDeclaredField("listenerList");
        listeners.setAccessible(true);
        // Exactly one listener after two network changes means each rebuilt chart dropped its hold
        // on the renderer.
        assertEquals(1, ((javax.swing.event.EventListenerList) listeners.get(renderer)).getListenerCount());
    }

    @Test
    public void c08DetailedGraphsDeviceTreeSortSelectAndHighlight() throws Exception {
        selectTab("Detailed graphs");
        onEdt(() -> {
            // Clicking every button of the ping info panel builds the device tree.
            find(panel("PingInfoPanel"), c -> c instanceof javax.swing.JButton).forEach(b -> ((javax.swing.JButton) b).doClick());
            return null;
        });
        assertTrue(waitFor(() -> !find(panel("NetworkDetailedGraphsPanel"), c -> c instanceof JTree).isEmpty(), 20000));
        JTree tree = onEdt(() -> (JTree) find(panel("NetworkDetailedGraphsPanel"), c -> c instanceof JTree).get(0));
        // The network node first, then its devices, in IP order at first.
        assertEquals("[Network: Office, 10.1.0.1 - core-switch, 10.1.0.20 - office-pc, 10.1.0.30 - printer, 10.1.0.40 - laptop]", rows(tree));
        // Five selected rows: the network node and its four devices.
        assertEquals(5, (int) onEdt(() -> tree.getSelectionCount()));
        onEdt(() -> {
            a.button("Name sort").doClick();
            return null;
        });
        // Looked up again, since the sort builds a new tree.
        JTree byName = onEdt(() -> (JTree) find(panel("NetworkDetailedGraphsPanel"), c -> c instanceof JTree).get(0));
        // Name order: core-switch, laptop, office-pc, printer.
        assertEquals("[Network: Office, 10.1.0.1 - core-switch, 10.1.0.40 - laptop, 10.1.0.20 - office-pc, 10.1.0.30 - printer]", rows(byName));
        onEdt(() -> {
            a.button("Select none").doClick();
            return null;
        });
        assertEquals(0, (int) onEdt(() -> byName.getSelectionCount()));
        Object csc = onEdt(() -> {
            // csc is private to DevicePanel, so it is read through reflection.
            java.lang.reflect.Field f = panel("DevicePanel").getClass().getDeclaredField("csc");
            f.setAccessible(true);
            return f.get(panel("DevicePanel"));
        });
        // a re-sort selects every device, in the tree and in the charts
        onEdt(() -> {
            a.button("Name sort").doClick();
            return null;
        });
        assertEquals(Boolean.TRUE, onEdt(() -> call(csc, "isIpSelected", "10.1.0.30")));
        onEdt(() -> {
            a.button("Select all").doClick();
            // Selects all, then clicks the printer's series in the charts; the graph container
            // must then show its label.
            return call(csc, "setClickOnChartSeries", "10.1.0.30");
        });
        assertTrue(texts(panel("GraphContainer")).contains("10.1.0.30 - printer"));
        selectTab("Dashboard");
    }

    /**
     * Row strings in display order, read on the event dispatch thread.
     */
    private static String rows(JTree tree) throws Exception {
        return onEdt(() -> {
            java.util.ArrayList<String> list = new java.util.ArrayList<String>();
            for (int r = 0; r < tree.getRowCount(); r++) {
                list.add(tree.getPathForRow(r).getLastPathComponent().toString());
            }
            return list.toString();
        });
    }

    @Test
    public void c09DeviceReportsAndExports() throws Exception {
        selectTab("Device reports");
        JEditorPane report = onEdt(() -> (JEditorPane) find(panel("NetworkReportsPanel"), c -> c instanceof JEditorPane).get(0));
        assertTrue(waitFor(() -> report.getText().contains("printer"), 20000));
        String[] exports = { "Export statistics by time", "Export statistics by device", "Export ping and bandwidth details by device" };
        // The expected header line of each export, in the order of the buttons above.
        String[] firstLines = { "period,time,time2", "Type, IP ,name", "IP,Type,Threshold,Time" };
        for (int i = 0; i < exports.length; i++) {
            int before = a.host.documents.size();
            String label = exports[i];
            onEdt(() -> {
                a.button(label).doClick();
                return null;
            });
            assertTrue(label, a.nextDocument(before).startsWith(firstLines[i]));
        }
        selectTab("Dashboard");
    }

    /**
     * Deletes both bundle files of the language from each folder, so Create new starts with none
     * and the test leaves none behind.
     */
    private static void deleteLanguage(String code) throws Exception {
        String webapp = BehindTheCheck.dashboard().catalinaBase + "/webapps/ivDashboard/";
        for (String folder : new String[] { "/opt/torsano/ivDashboard/user_languages/", webapp, webapp + "WEB-INF/classes/" }) {
            new java.io.File(folder + "ivdashboard_bundle_" + code + ".properties").delete();
            new java.io.File(folder + "DashboardAuthenticator_bundle_" + code + ".properties").delete();
        }
    }

    /** Clicks, then closes the dialog that the click opens. @return its title and message */
    private static String[] clickToDialog(Component root, String button) throws Exception {
        // The click is queued and the test waits up to 20 seconds for exactly one dialog, then
        // closes it and returns its title and message.
        AppletUnderTest.clickLater(AppletUnderTest.button(root, button));
        assertTrue(waitFor(() -> AppletUnderTest.dialogs().size() == 1, 20000));
        String[] dialog = AppletUnderTest.dialogs().get(0);
        AppletUnderTest.closeDialogs();
        return dialog;
    }

    @Test
    public void c10ToolsLanguages() throws Exception {
        selectTab("Tools");
        Component tools = panel("ToolsPanel");
        // The value follows its label in the panel's texts.
        assertEquals("English", texts(tools).get(texts(tools).indexOf("Current language") + 1));
        int before = a.host.documents.size();
        onEdt(() -> {
            AppletUnderTest.button(tools, "Help").doClick();
            return null;
        });
        assertTrue(a.nextDocument(before).contains("<h1>Languages</h1>"));

        // Removed first, so a file left by an earlier failed run cannot change the result.
        deleteLanguage("eo");
        try {
            List<Component> combos = onEdt(() -> find(tools, c -> c instanceof javax.swing.JComboBox));
            onEdt(() -> {
                ((javax.swing.JComboBox<?>) combos.get(1)).setSelectedItem("Esperanto");
                AppletUnderTest.button(tools, "Create new").doClick();
                return null;
            });
            javax.swing.JComboBox<?> user = onEdt(() -> (javax.swing.JComboBox<?>) find(tools, c -> c instanceof javax.swing.JComboBox).get(0));
            onEdt(() -> {
                user.setSelectedItem("Esperanto");
                return null;
            });
            assertEquals("Esperanto", onEdt(() -> user.getSelectedItem()));
            // The edit dialog names the file of the new bundle.
            assertTrue(clickToDialog(tools, "Edit language")[1].endsWith("/ivdashboard_bundle_eo.properties"));
            assertEquals("The language has been changed. Close the dashboard and open it again to use it.", clickToDialog(tools, "Make current")[1]);
            assertEquals("Esperanto", texts(tools).get(texts(tools).indexOf("Current language") + 1));
            // Making a language current stores its code as locale in the dashboard's properties;
            // the test switches back to English and checks for en.
            assertEquals("eo", BehindTheCheck.dashboard().getProperties().getProperty("locale"));
            onEdt(() -> {
                user.setSelectedItem("English");
                return null;
            });
            clickToDialog(tools, "Make current");
            assertEquals("en", BehindTheCheck.dashboard().getProperties().getProperty("locale"));
        } finally {
            // Runs even when an assertion fails, so the Esperanto files do not outlast the test.
            deleteLanguage("eo");
        }
        selectTab("Dashboard");
    }

    @Test
    public void c11AboutShowsTheSplashPage() throws Exception {
        selectTab("About");
        JEditorPane about = onEdt(() -> (JEditorPane) find(panel("AboutPanel"), c -> c instanceof JEditorPane).get(0));
        // The About page loads asynchronously; the test waits for its version text.
        assertTrue(waitFor(() -> about.getText().contains("1.0.2"), 20000));
        selectTab("Dashboard");
    }
}
