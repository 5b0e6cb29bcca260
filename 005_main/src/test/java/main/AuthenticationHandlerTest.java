/*
 * Drives the licence servlet's doGet with a mocked request and response, captures what it writes
 * and parses that as XML. Each call points catalina.base at a fresh empty folder, so VALIDATE
 * finds no licence file. The tests check that VALIDATE answers code 101, that an unknown action is
 * echoed upper-cased in an error message, and that a missing action gives exactly one error and no
 * validation element.
 */
package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.file.Files;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import util.XmlUtil;

/** Job A1: the licence servlet's VALIDATE action and its unknown-action error. */
public class AuthenticationHandlerTest {

    private Document get(String action) throws Exception {
        // catalina.base without webapps/DashboardAuthenticator/WEB-INF/dashboard.dat
        System.setProperty("catalina.base", Files.createTempDirectory("catalina").toString());
        HttpServletRequest request = mock(HttpServletRequest.class);
        HttpServletResponse response = mock(HttpServletResponse.class);
        StringWriter body = new StringWriter();
        when(request.getParameter("action")).thenReturn(action);
        when(response.getWriter()).thenReturn(new PrintWriter(body));
        new AuthenticationHandler().doGet(request, response);
        // stringToDom returns null for a reply that is not XML, so a malformed body shows up as a
        // NullPointerException in the test rather than a failed assertion.
        return XmlUtil.stringToDom(body.toString());
    }

    @Test
    public void validateWithoutDatFileAnswersFileNotExist() throws Exception {
        Element el = (Element) get("validate").getElementsByTagName("validation").item(0);
        assertEquals("101", el.getAttribute("code"));
        assertEquals("The licence file dashboard.dat does not exist", el.getAttribute("message"));
    }

    @Test
    public void unknownOrMissingActionAnswersError() throws Exception {
        Element el = (Element) get("foo").getElementsByTagName("error").item(0);
        assertEquals("unknown action, FOO", el.getAttribute("message"));
        // A null action must still produce an error element, not a validation.
        Document doc = get(null);
        assertEquals(1, doc.getElementsByTagName("error").getLength());
        assertTrue(doc.getElementsByTagName("validation").getLength() == 0);
    }
}
