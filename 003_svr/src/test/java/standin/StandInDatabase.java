package standin;

import static org.junit.Assert.assertTrue;

import db.dashboard.DashboardDatabaseFactory;

import mysql.MysqlConnection;

/** Connections to the stand-in database (stubs/setup-db.sh), as DashboardThread opens them. */
public class StandInDatabase {

    public static final String USER = "netvue";
    public static final String PASSWORD = "DB_PASSWORD_PLACEHOLDER";

    public static MysqlConnection connect(String db, String user, String pw) throws Exception {
        MysqlConnection conn = new MysqlConnection(db, user, pw);
        assertTrue("connect to " + db + " as " + user, conn.getConnection("127.0.0.1"));
        return conn;
    }

    public static MysqlConnection torsano() throws Exception {
        return connect("torsano", USER, PASSWORD);
    }

    /** The ivdashboard database, created as root where it is missing, with a new devicestats table. */
    public static MysqlConnection ivdashboard() throws Exception {
        MysqlConnection root = connect("mysql", "root", "");
        if (!DashboardDatabaseFactory.doesIvdashboardExist(root)) {
            assertTrue(DashboardDatabaseFactory.createNewDatabase(root));
        }
        root.close();
        MysqlConnection conn = connect("ivdashboard", USER, PASSWORD);
        assertTrue(DashboardDatabaseFactory.createTables(conn, false));
        return conn;
    }
}
