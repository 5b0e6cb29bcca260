/*
 * Tests the copy of the scanner's tables to a host database and the ifdesc lookups by IP and MAC.
 * Each test opens two connections to the same server; a MySQL temporary table is visible only on
 * the connection that made it and hides the permanent table of the same name there, so each
 * connection can be given its own empty or hand-filled tables.
 */
package torsano.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.sql.ResultSet;
import java.sql.Statement;

import mysql.MysqlConnection;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The scanner's tables copied to a host database and read by address. Temporary tables of the
 * same names stand for the host's tables, or for scanner rows the stand-in does not hold.
 */
public class HostTablesTest {

    private MysqlConnection ivConn;
    private MysqlConnection hostConn;

    /**
     * Fails the test at once if no connection can be made to the local server.
     */
    private static MysqlConnection connect() throws Exception {
        MysqlConnection conn = new MysqlConnection("torsano", "netvue", "DB_PASSWORD_PLACEHOLDER");
        assertTrue(conn.getConnection("127.0.0.1"));
        return conn;
    }

    @Before
    public void open() throws Exception {
        ivConn = connect();
        hostConn = connect();
    }

    /**
     * Closing each connection also drops the temporary tables made on it.
     */
    @After
    public void close() {
        ivConn.close();
        hostConn.close();
    }

    @Test
    public void copyGoesPastAnEmptyTable() throws Exception {
        Statement host = hostConn.createStatement();
        for (String table : new String[] { "desclink", "descriptor", "devicedesc", "network", "portdesc", "scanrange", "threshold" }) {
            // WHERE 0 copies a table's columns with no rows, so the host side starts empty.
            host.executeUpdate("CREATE TEMPORARY TABLE " + table + " SELECT * FROM torsano." + table + " WHERE 0");
        }
        // the host's ifdesc has the columns that the copy inserts
        host.executeUpdate("CREATE TEMPORARY TABLE ifdesc SELECT ifid, descid, ipaddress, macaddress, ifwaspinged FROM torsano.ifdesc WHERE 0");
        // An empty portdesc on the scanner's connection, so the copy meets an empty source table
        // and must carry on past it.
        ivConn.createStatement().executeUpdate("CREATE TEMPORARY TABLE portdesc SELECT * FROM torsano.portdesc WHERE 0");
        assertTrue(IvDatabase.getDeviceDataFromHost(hostConn, ivConn));
        ResultSet rs = host.executeQuery("SELECT COUNT(*) FROM threshold");
        rs.next();
        // The threshold table still receives its 11 rows even though a source table before it was
        // empty.
        assertEquals(11, rs.getInt(1));
    }

    @Test
    public void pingedRowsWithoutAddressAreSkipped() throws Exception {
        Statement st = ivConn.createStatement();
        // Only three rows, each pinged, to check the rows missing an IP or a MAC.
        st.executeUpdate("CREATE TEMPORARY TABLE ifdesc (descid INT, ipaddress VARCHAR(16), macaddress VARCHAR(20), ifwaspinged INT)");
        st.executeUpdate("INSERT INTO ifdesc VALUES (1, '10.0.0.1', NULL, 1), (2, NULL, '00:02', 1), (3, '10.0.0.3', '00:03', 1)");
        // Only descid 3 has both an IP and a MAC; rows 1 and 2, each missing one of them, are left
        // out of both maps.
        assertEquals("{10.0.0.3=00:03}", IfDescTable.getMacsFromHostByIp(ivConn, null).toString());
        assertEquals("{00:03=10.0.0.3}", IfDescTable.getIpsFromHostByMac(ivConn, null).toString());
        // getIfdescTable keeps two of the three rows, unlike the maps above.
        assertEquals(2, IfDescTable.getIfdescTable(ivConn, null).size());
    }
}
