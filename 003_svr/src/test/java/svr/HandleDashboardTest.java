/*
 * Tests the HandleDashboard servlet, mostly by running it on a ServletCall built from name and
 * value pairs and parsing the XML it writes, and once through the embedded server over HTTP. All
 * tests but the first use the dashboard from BehindTheCheck.dashboard(), which is built once per
 * JVM, so a test that changes its locale or language files undoes that in a finally block. The
 * first test instead runs the servlet's own init and waits for its licence check.
 */
package svr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.verify;

import java.io.File;
import java.net.URL;
import java.util.Locale;
import java.util.Properties;

import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import dashboard.BehindTheCheck;
import dashboard.IvDashboard;
import torsano.threshold.ThresholdUtil;
import util.XmlUtil;
import standin.StandInDatabase;

/** Jobs S1, S3 to S6: HandleDashboard. */
public class HandleDashboardTest {

    /**
     * Returns null when the tag is absent, so a missing element shows as a NullPointerException in
     * the caller rather than as a failed assertion.
     */
    private Element first(Document doc, String tag) {
        return (Element) doc.getElementsByTagName(tag).item(0);
    }

    private Document get(IvDashboard ivd, String... params) throws Exception {
        // The servlet reads this static field, which the init test or the embedded server may have
        // pointed at another dashboard, so it is set again before each call.
        HandleDashboard.ivDashboard = ivd;
        return new ServletCall(null, params).run(new HandleDashboard()).xml();
    }

    @Test
    public void startRunsTheLicenceCheckAndStopsTheThread() throws Exception {
        // Lays out target/catalina and sets catalina.base before init builds its dashboard and
        // writes ivDashboard.properties there.
        BehindTheCheck.catalinaBase();
        HandleDashboard servlet = new HandleDashboard();
        servlet.init();
        IvDashboard ivd = HandleDashboard.getIvdashboard();
        assertTrue(new File(ivd.getDashboardFolder(), "ivDashboard.properties").exists());
        // Polls at most 100 times 100 ms, that is ten seconds, while the code is still -1, then
        // waits a further half second before reading the code and the thread state.
        for (int i = 0; i < 100 && ivd.getAuthorizationCode() == -1; i++) {
            Thread.sleep(100);
        }
        Thread.sleep(500);
        // no dashboard.dat: 101 where the authenticator runs, 108 where nothing answers
        int code = ivd.getAuthorizationCode();
        assertTrue("code " + code, code == 101 || code == 108);
        assertFalse(ivd.isThreadRunning());
        // With the check failed, the error attribute carries the dashboard's authorization
        // message.
        Element error = first(get(ivd, "action", "GET_APPLET_PROPERTIES"), "error");
        assertEquals(ivd.getAuthorizationMessage(), error.getAttribute("error"));
        servlet.destroy();
    }

    @Test
    public void appletPropertiesBehindTheCheck() throws Exception {
        IvDashboard ivd = BehindTheCheck.dashboard();
        HandleDashboard.ivDashboard = ivd;
        ServletCall call = new ServletCall(null, "action", "get_applet_properties").run(new HandleDashboard());
        // The session is a mock, so this proves the servlet stores the dashboard under
        // "ivDashboard"; the action here is lower-case and is still accepted.
        verify(call.request.getSession()).setAttribute("ivDashboard", ivd);
        Document doc = call.xml();
        assertEquals("ivdashboard_properties", doc.getDocumentElement().getTagName());
        assertEquals("en", first(doc, "locale").getAttribute("language"));
        // BehindTheCheck sets the code to DashboardAuthenticator.PRO, which the reply reports as
        // 4.
        assertEquals("4", first(doc, "authorization").getAttribute("auth.code"));
        assertEquals(0, doc.getElementsByTagName("error").getLength());
        assertTrue(doc.getElementsByTagName("p").getLength() >= 5);
    }

    @Test
    public void statusOfScannerAndDatabase() throws Exception {
        Element status = first(get(BehindTheCheck.dashboard(), "action", "GET_STATUS"), "status");
        int last = ThresholdUtil.getLastSampleno(StandInDatabase.torsano(), 1);
        assertEquals("" + last, status.getAttribute("lastSample"));
        assertEquals("1", status.getAttribute("database"));
        // Treats sample numbers as minutes since the epoch: with last = 1000 the scanner is "1" up
        // to minute 1003 and "0" from minute 1004.
        assertEquals(System.currentTimeMillis() / 60000 > last + 3 ? "0" : "1", status.getAttribute("scanner"));
    }

    @Test
    public void gcAndActionErrors() throws Exception {
        IvDashboard ivd = BehindTheCheck.dashboard();
        Document gc = get(ivd, "action", "RUNGC");
        assertEquals(3, gc.getElementsByTagName("error").getLength());
        assertEquals("6", first(gc, "error").getAttribute("code"));
        // A call with no parameters at all gives the missing-action error; an unknown action is
        // echoed upper-cased, as "foo" becomes FOO.
        assertEquals("no action parameter", first(get(ivd), "error").getAttribute("error"));
        assertEquals("unknown action parameter, FOO", first(get(ivd, "action", "foo"), "error").getAttribute("error"));
    }

    @Test
    public void languageNamesReadAsTheAppletReadsThem() throws Exception {
        // Goes over real HTTP so that the content type and the decoding are those the applet meets
        // through XmlUtil.urlToDom.
        EmbeddedServer.serve(BehindTheCheck.dashboard());
        URL url = new URL(EmbeddedServer.CODEBASE + "HandleDashboard?action=LANGUAGES&type=xml");
        // The UTF-8 charset is what lets the å in the Norwegian name arrive intact.
        assertEquals("text/xml;charset=UTF-8", url.openConnection().getContentType());
        Document info = XmlUtil.urlToDom(url);
        NodeList available = info.getElementsByTagName("available");
        String name = "";
        // Keeps the a attribute of the last entry whose b is "nb"; if none matches, the name stays
        // empty and the assertion fails.
        for (int i = 0; i < available.getLength(); i++) {
            if (((Element) available.item(i)).getAttribute("b").equals("nb")) {
                name = ((Element) available.item(i)).getAttribute("a");
            }
        }
        // in English "Norwegian Bokm\u00e5l"
        assertEquals(new Locale("nb").getDisplayName(), name);
    }

    /** The user language and its copies in the webapp. */
    private void deleteLanguage(IvDashboard ivd, String code) {
        // A bundle may sit in the user folder, the webapp root and WEB-INF/classes; deleting a
        // file that is not there just returns false.
        String webapp = ivd.catalinaBase + "/webapps/ivDashboard/";
        for (String file : new String[] { ivd.getDashboardFolder() + "/user_languages/", webapp, webapp + "WEB-INF/classes/" }) {
            new File(file + "ivdashboard_bundle_" + code + ".properties").delete();
            new File(file + "DashboardAuthenticator_bundle_" + code + ".properties").delete();
        }
    }

    @Test
    public void userLanguagesReachTheServer() throws Exception {
        IvDashboard ivd = BehindTheCheck.dashboard();
        File served = new File(ivd.catalinaBase, "webapps/ivDashboard/WEB-INF/classes/ivdashboard_bundle_eo.properties");
        deleteLanguage(ivd, "eo");
        try {
            // Files.copy refuses an existing target, which the deleteLanguage call above rules
            // out.
            java.nio.file.Files.copy(new File("src/main/resources/ivdashboard_bundle.properties").toPath(),
                    new File(ivd.getDashboardFolder(), "user_languages/ivdashboard_bundle_eo.properties").toPath());
            // at start, as HandleDashboard.init builds the dashboard
            new IvDashboard(ivd.catalinaBase);
            assertTrue(served.exists());
            // when the locale asks for it
            served.delete();
            new File(ivd.catalinaBase, "webapps/ivDashboard/ivdashboard_bundle_eo.properties").delete();
            // The bundle is served again once checkAvailableLocale has copied it back from the
            // user folder.
            assertTrue(DashboardLanguages.checkAvailableLocale(ivd.getDashboardFolder(), new Locale("eo")));
            assertTrue(served.exists());
        } finally {
            deleteLanguage(ivd, "eo");
        }
    }

    @Test
    public void languagesInfoCreateNewAndChange() throws Exception {
        IvDashboard ivd = BehindTheCheck.dashboard();
        File userBundle = new File(ivd.getDashboardFolder(), "user_languages/ivdashboard_bundle_eo.properties");
        deleteLanguage(ivd, "eo");
        try {
            Document info = get(ivd, "action", "LANGUAGES", "type", "xml");
            assertEquals("en", first(info, "current").getAttribute("b"));
            assertTrue(info.getElementsByTagName("installed").getLength() >= 1);

            assertEquals("success", first(get(ivd, "action", "LANGUAGES", "type", "xml", "task", "createNew", "new", "eo"), "results").getAttribute("result"));
            assertTrue(userBundle.exists());
            // The second createNew for the same code fails because the bundle now exists.
            assertEquals("Failed to change language",
                    first(get(ivd, "action", "LANGUAGES", "type", "xml", "task", "createNew", "new", "eo"), "error").getAttribute("error"));
            assertEquals("success", first(get(ivd, "action", "LANGUAGES", "type", "xml", "task", "changeLanguage", "new", "eo"), "results").getAttribute("result"));
            assertEquals("eo", ivd.getProperties().getProperty("locale"));
            assertEquals("eo", first(get(ivd, "action", "LANGUAGES", "type", "xml"), "current").getAttribute("b"));
        } finally {
            get(ivd, "action", "LANGUAGES", "type", "xml", "task", "changeLanguage", "new", "en");
            deleteLanguage(ivd, "eo");
        }
        // Reads the file on disk to show that the change of language was saved, not only held in
        // memory.
        Properties saved = new Properties();
        saved.load(new java.io.FileInputStream(new File(ivd.getDashboardFolder(), "ivDashboard.properties")));
        assertEquals("en", saved.getProperty("locale"));
    }
}
