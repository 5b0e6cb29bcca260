/*
 * Starts the HandleDashboard servlet without the setup that passes the licence check, waits until
 * its check has produced a code and its thread has stopped, and serves that dashboard through the
 * embedded server. The applet is then started on a separate thread while the test waits for its
 * failure dialog, checks the dialog's title and message, and checks that no network tabs were
 * built. The finally block puts back the dashboard that passes the check.
 */
package applet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import dashboard.BehindTheCheck;
import dashboard.IvDashboard;
import svr.EmbeddedServer;
import svr.HandleDashboard;

/** Job C1's refusal: against the server as it starts (the licence check refuses), the applet shows its failure dialog. */
public class AppletRefusalTest {

    @Test
    public void refusedServerGivesTheFailureDialog() throws Exception {
        BehindTheCheck.catalinaBase();
        HandleDashboard servlet = new HandleDashboard();
        servlet.init();
        IvDashboard refused = HandleDashboard.getIvdashboard();
        try {
            // Waits up to 20 seconds until the code is no longer -1 and the dashboard's thread has
            // ended, so the refusal is settled before the applet asks.
            assertTrue(AppletUnderTest.waitFor(() -> refused.getAuthorizationCode() != -1 && !refused.isThreadRunning(), 20000));
            EmbeddedServer.serve(refused);
            AppletUnderTest[] started = new AppletUnderTest[1];
            // Started on its own thread so the test can watch for the dialog meanwhile; an
            // exception from start is thrown on that thread only.
            Thread start = new Thread(() -> {
                try {
                    started[0] = AppletUnderTest.start();
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            });
            start.start();
            // three tries, two seconds apart, then the dialog
            assertTrue(AppletUnderTest.waitFor(() -> AppletUnderTest.dialogs().size() == 1, 30000));
            String[] dialog = AppletUnderTest.dialogs().get(0);
            assertEquals("APPLET_FAILED_TO_INITIALIZE", dialog[0]);
            // The message is the dashboard's own refusal text, a blank line, and the key of the
            // closing sentence.
            assertEquals(refused.getAuthorizationMessage() + "\r\n\r\nIVDASHBOARD_DID_NOT_START.", dialog[1]);
            AppletUnderTest.closeDialogs();
            // The applet's start can finish only after its dialog has been closed.
            start.join(20000);
            // No NetworkTabbedPanel means the applet never built its network view.
            assertTrue(AppletUnderTest.onEdt(() -> AppletUnderTest.find(started[0].applet, AppletUnderTest.named("NetworkTabbedPanel")).isEmpty()));
            started[0].applet.destroy();
            AppletUnderTest.onEdt(() -> {
                javax.swing.SwingUtilities.getWindowAncestor(started[0].applet).dispose();
                return null;
            });
        } finally {
            // Restores the served dashboard even when an assertion fails, so later tests in the
            // same run meet the dashboard that passes the check.
            servlet.destroy();
            EmbeddedServer.serve(BehindTheCheck.dashboard());
        }
    }
}
