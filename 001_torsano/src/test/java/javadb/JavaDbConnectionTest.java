/*
 * Checks, against an in-memory Derby database, that JavaDbConnection.executeUpdate returns the
 * count of changed rows and lets an SQLException from a failed statement reach the caller.
 */
package javadb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.sql.SQLException;

import org.junit.Test;

/** The embedded Derby database: a failed update reaches its caller. */
public class JavaDbConnectionTest {

    @Test
    public void failedUpdateIsThrown() throws Exception {
        // Sends Derby's log file to target rather than to the working directory.
        System.setProperty("derby.stream.error.file", "target/derby.log");
        JavaDbConnection conn = new JavaDbConnection("memory:ivtest");
        assertTrue(conn.getConnection(true));
        conn.executeUpdate("CREATE TABLE t (a INT PRIMARY KEY)");
        assertEquals(1, conn.executeUpdate("INSERT INTO t VALUES (1)"));
        try {
            // Same primary key as the row just inserted, so Derby must refuse it.
            conn.executeUpdate("INSERT INTO t VALUES (1)");
            fail("duplicate key accepted");
        } catch (SQLException expected) {
        } finally {
            // Closed in finally, so a failed assertion still releases the connection.
            conn.close();
        }
    }
}
