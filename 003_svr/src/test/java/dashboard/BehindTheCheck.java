package dashboard;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

import authentication.DashboardAuthenticator;

import mysql.MysqlConnection;

import standin.StandInDatabase;

/**
 * Builds the IvDashboard as HandleDashboard.init does, in a catalina.base laid out like the
 * deployed webapps, then does in test code what DashboardThread does once the licence check has
 * passed: the state that the servlets read (authorization code, the thread's run flag) is set
 * here only.
 */
public class BehindTheCheck {

    private static IvDashboard ivd;

    private static void copyTree(Path from, Path to) throws Exception {
        try (Stream<Path> files = Files.walk(from)) {
            for (Path p : (Iterable<Path>) files::iterator) {
                Path target = to.resolve(from.relativize(p).toString());
                if (Files.isDirectory(p)) {
                    Files.createDirectories(target);
                } else {
                    Files.copy(p, target, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }

    /** target/catalina with webapps/ivDashboard (the webapp and its bundles) and webapps/iv2 (the stand-in). */
    public static String catalinaBase() throws Exception {
        Path base = Paths.get("target", "catalina").toAbsolutePath();
        Path webapp = base.resolve("webapps/ivDashboard");
        copyTree(Paths.get("src/main/webapp"), webapp);
        copyTree(Paths.get("../stubs/iv2"), base.resolve("webapps/iv2"));
        Files.copy(Paths.get("src/main/resources/ivdashboard_bundle.properties"), webapp.resolve("ivdashboard_bundle.properties"), StandardCopyOption.REPLACE_EXISTING);
        Files.copy(Paths.get("../001_torsano/src/main/resources/DashboardAuthenticator_bundle.properties"),
                webapp.resolve("DashboardAuthenticator_bundle.properties"), StandardCopyOption.REPLACE_EXISTING);
        Files.createDirectories(webapp.resolve("WEB-INF/classes"));
        new File("/opt/torsano/ivDashboard/user_languages").mkdirs();
        System.setProperty("catalina.base", base.toString());
        return base.toString();
    }

    private static void step(DashboardThread thread, String name, MysqlConnection ivConn) throws Exception {
        Method m = DashboardThread.class.getDeclaredMethod(name, MysqlConnection.class, MysqlConnection.class);
        m.setAccessible(true);
        m.invoke(thread, ivConn, thread.dashboardConn);
    }

    /** The dashboard with its topology, events, thresholds and statistics from the stand-in database. */
    public static synchronized IvDashboard dashboard() throws Exception {
        if (ivd == null) {
            ivd = new IvDashboard(catalinaBase());
            ivd.initProperties();
            ivd.authorizationCode = DashboardAuthenticator.PRO;
            DashboardThread thread = new DashboardThread(ivd, ivd.getProperties(), ivd.getDashboardFolder() + "/ivDashboard.properties");
            Field f = IvDashboard.class.getDeclaredField("dashboardThread");
            f.setAccessible(true);
            f.set(ivd, thread);
            MysqlConnection ivConn = StandInDatabase.torsano();
            thread.dashboardConn = StandInDatabase.ivdashboard();
            step(thread, "handleDatabaseRestoreOrClean", ivConn);
            step(thread, "initializeMinuteThresholds", ivConn);
            thread.runFlag = true;
        }
        return ivd;
    }
}
