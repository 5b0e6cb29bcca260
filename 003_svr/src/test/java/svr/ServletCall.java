/*
 * Fakes a servlet container for a single GET using Mockito. The mocked request returns the given
 * parameters and a session whose "ivDashboard" attribute is the given object, which may be null.
 * Calls to setAttribute are recorded into a map. The response's writer and output stream both feed
 * in-memory buffers. A test builds the call, may add stubs to the public mocks, calls run, and
 * then reads text, bytes or xml.
 */
package svr;

import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.w3c.dom.Document;

import util.XmlUtil;

/** One GET to a servlet, in a session that holds the given dashboard object (or none). */
public class ServletCall {

    public final HttpServletRequest request = mock(HttpServletRequest.class);
    public final HttpServletResponse response = mock(HttpServletResponse.class);
    public final ServletContext context = mock(ServletContext.class);
    /**
     * Filled by the servlet's request.setAttribute calls; a later call with the same name replaces
     * the earlier value.
     */
    public final HashMap<String, Object> attributes = new HashMap<String, Object>();
    private final StringWriter text = new StringWriter();
    private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();

    /**
     * nameValues alternate name and value, so an odd length throws ArrayIndexOutOfBoundsException.
     * Parameters not listed return null from the mock.
     */
    public ServletCall(Object ivDashboard, String... nameValues) throws Exception {
        HttpSession session = mock(HttpSession.class);
        when(session.getAttribute("ivDashboard")).thenReturn(ivDashboard);
        when(request.getSession()).thenReturn(session);
        when(request.getMethod()).thenReturn("GET");
        for (int i = 0; i < nameValues.length; i += 2) {
            when(request.getParameter(nameValues[i])).thenReturn(nameValues[i + 1]);
        }
        // Records every setAttribute call into attributes, so tests can inspect what was handed to
        // a JSP.
        org.mockito.Mockito.doAnswer(a -> attributes.put(a.getArgument(0), a.getArgument(1))).when(request).setAttribute(anyString(), org.mockito.ArgumentMatchers.any());
        when(response.getWriter()).thenReturn(new PrintWriter(text));
        // Each written byte goes into the bytes buffer. isReady always answers true and the write
        // listener is ignored, so only blocking writes are supported.
        when(response.getOutputStream()).thenReturn(new ServletOutputStream() {
            public void write(int b) {
                bytes.write(b);
            }
            public boolean isReady() {
                return true;
            }
            public void setWriteListener(WriteListener listener) {
            }
        });
    }

    /** Runs the servlet as the container does: init with its config, then the request. */
    public ServletCall run(HttpServlet servlet) throws Exception {
        ServletConfig config = mock(ServletConfig.class);
        when(config.getServletContext()).thenReturn(context);
        // A HandleDashboard is serviced without init. Any other servlet is initialised with a
        // config whose context is this call's context mock, so stubs set on context before run are
        // seen.
        if (!(servlet instanceof HandleDashboard)) {
            servlet.init(config);
        }
        servlet.service(request, response);
        return this;
    }

    public String text() {
        return text.toString();
    }

    public byte[] bytes() {
        return bytes.toByteArray();
    }

    public Document xml() {
        // Trims the reply first, so whitespace before or after the XML does not reach the parser.
        return XmlUtil.stringToDom(text().trim());
    }
}
