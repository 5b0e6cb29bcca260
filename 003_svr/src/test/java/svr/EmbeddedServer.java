package svr;


import javax.servlet.http.HttpServlet;

import org.apache.catalina.Context;
import org.apache.catalina.servlets.DefaultServlet;
import org.apache.catalina.startup.Tomcat;

import dashboard.BehindTheCheck;
import dashboard.IvDashboard;

/**
 * The servlets of /ivDashboard as web.xml maps them, and the /iv2 stand-in, in an embedded Tomcat
 * on 127.0.0.1:18765, apart from a running server's 8765. The
 * dashboard object that HandleDashboard serves is the one given to serve.
 */
public class EmbeddedServer {

    public static final String CODEBASE = "http://127.0.0.1:18765/ivDashboard/";
    private static Tomcat tomcat;

    private static Context context(String path, String docBase) {
        Context ctx = tomcat.addContext(path, docBase);
        Tomcat.addServlet(ctx, "default", new DefaultServlet());
        ctx.addServletMappingDecoded("/", "default");
        ctx.addMimeMapping("html", "text/html");
        ctx.addMimeMapping("gif", "image/gif");
        return ctx;
    }

    public static synchronized void serve(IvDashboard ivd) throws Exception {
        HandleDashboard.ivDashboard = ivd;
        if (tomcat != null) {
            return;
        }
        String base = BehindTheCheck.catalinaBase();
        tomcat = new Tomcat();
        tomcat.setBaseDir(base);
        tomcat.setHostname("127.0.0.1");
        tomcat.setPort(18765);
        tomcat.getConnector().setProperty("address", "127.0.0.1");
        Context ctx = context("/ivDashboard", base + "/webapps/ivDashboard");
        // HandleDashboard's own init would build another dashboard object and start its thread
        HttpServlet[] servlets = { new HandleDashboard() {
            public void init() {
            }
        }, new HandleNetworks(), new HandleEvents(), new HandleThresholds(), new HandleReports() };
        String[] names = { "HandleDashboard", "HandleNetworks", "HandleEvents", "HandleThresholds", "HandleReports" };
        for (int i = 0; i < names.length; i++) {
            Tomcat.addServlet(ctx, names[i], servlets[i]);
            ctx.addServletMappingDecoded("/" + names[i], names[i]);
        }
        context("/iv2", base + "/webapps/iv2");
        tomcat.start();
    }
}
